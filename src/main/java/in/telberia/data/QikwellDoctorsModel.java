/*
 * Holds one doctor entry as four strings: display name, speciality name, profile picture and
 * record number. Each has a getter and setter and is null until set. Only dispname is public; the
 * other fields are package-private.
 */
package in.telberia.data;

public class QikwellDoctorsModel {
    public String dispname;
    String profilepic;
    String recno;
    String specname;

    public String getDispname() {
        return dispname;
    }

    public void setDispname(String dispname) {
        this.dispname = dispname;
    }

    public String getSpecname() {
        return specname;
    }

    public void setSpecname(String specname) {
        this.specname = specname;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public String getRecno() {
        return recno;
    }

    public void setRecno(String recno) {
        this.recno = recno;
    }
}
