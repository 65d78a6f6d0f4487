/*
 * Holds one appointment's date, time, patient name and email, doctor and procedure, each stored as
 * the String given and null until its setter runs.
 */
package in.telberia.data;

/**
 * One appointment from the Qikwell appointment list. All fields are plain Strings, stored as
 * given and null until set.
 */
public class AppointmentModel {
    /**
     * The fields are package-private, so code in in.telberia.data can read and write them directly
     * without the accessors.
     */
    String date;
    String time;
    String patient_name;
    String patient_email;
    String doctor;
    String procedure;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public void setPatient_email(String patient_email) {
        this.patient_email = patient_email;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getProcedure() {
        return procedure;
    }

    public void setProcedure(String procedure) {
        this.procedure = procedure;
    }
}
