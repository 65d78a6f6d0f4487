/*
 * Carries two lists of uploaded file entries, one for the patient and one for the doctor, which
 * are filled through setters and read back through getters.
 */
package in.telberia.business;

import java.io.Serializable;
import java.util.ArrayList;

public class EconsultFileListResponse implements Serializable {

    /**
     * Each list stays null until its setter runs, and the setter keeps the caller's own list
     * object.
     */
    private ArrayList<String> docUploadFile;
    private ArrayList<String> patUploadFile;

    public EconsultFileListResponse() {}

    public void setPatientUpload(ArrayList<String> patUploadFile) {
        this.patUploadFile = patUploadFile;
    }

    public void setDoctorUpload(ArrayList<String> docUploadFile) {
        this.docUploadFile = docUploadFile;
    }

    public ArrayList<String> getPatFile() {
        return patUploadFile;
    }

    public ArrayList<String> getDocFile() {
        return docUploadFile;
    }
}
