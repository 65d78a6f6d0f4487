/*
 * Holds one department entry as a name and a record number, both strings. deptname is public and
 * recno is package-private.
 */
package in.telberia.data;

public class QikwellSpecialityModel {
    public String deptname;
    String recno;

    public String getDeptname() {
        return deptname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public String getRecno() {
        return recno;
    }

    public void setRecno(String recno) {
        this.recno = recno;
    }
}
