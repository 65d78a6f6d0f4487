/*
 * Holds one care plan search result as a fixed id and name pair. The constructor takes recNo first
 * and the name second, and these come back from getCarePlanId and getCarePlanName.
 */
package in.telberia.business;

import java.io.Serializable;

public class CarePlanSearchResponse implements Serializable {
    private String recNo;
    private String name;

    public CarePlanSearchResponse(String recNo, String carePlanName) {
        this.recNo = recNo;
        this.name = carePlanName;
    }

    public String getCarePlanName() {
        return name;
    }

    public String getCarePlanId() {
        return recNo;
    }
}
