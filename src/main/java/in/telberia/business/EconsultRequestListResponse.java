/*
 * Records one e-consult request as three strings: the request, its date, and who made it. One call
 * sets all three, and separate getters read them back.
 */
package in.telberia.business;

import java.io.Serializable;

public class EconsultRequestListResponse implements Serializable {

    private String request;
    private String date;
    private String by;

    public EconsultRequestListResponse() {}

    public void setRequest(String requestedDoc, String date, String by) {
        this.request = requestedDoc;
        this.date = date;
        this.by = by;
    }

    public String getRequest() {
        return request;
    }

    public String getDate() {
        return date;
    }

    public String getBy() {
        return by;
    }
}
