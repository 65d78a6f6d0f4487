/*
 * Holds one location's record number and name as strings. locationname is public, so it can also
 * be set without its setter.
 */
package in.telberia.data;

public class LocModel {
    public String locationname;
    String recno;

    public String getRecno() {
        return recno;
    }

    public void setRecno(String recno) {
        this.recno = recno;
    }

    public String getLocationname() {
        return locationname;
    }

    public void setLocationname(String locationname) {
        this.locationname = locationname;
    }
}
