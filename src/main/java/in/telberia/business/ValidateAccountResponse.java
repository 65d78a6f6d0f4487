/*
 * Packs the customer, hospital branding and contact details into one object. The constructor sets
 * everything, and afterwards the values are only read through getters, so the object never changes
 * once built.
 */
package in.telberia.business;

import java.io.Serializable;

public class ValidateAccountResponse implements Serializable {

    private String frontDeskNo;
    private String emergencyContact;
    private String logoPath;
    private String splashPath;
    private String hospitalName;
    private String cId;

    private int customerType;
    private int maternity;


    /**
     * The argument order differs from the field order: frontDesk comes before maternity, and
     * emergencyContact comes last. The String arguments hosName, logopath, splashpath and
     * frontDesk are positional, so swapping two of them still compiles but stores each value under
     * the wrong getter.
     */
    public ValidateAccountResponse(String custId, int custType, String hosName,
                                   String logopath, String splashpath,
                                   String frontDesk, int maternity, String emergencyContact){
        this.cId = custId;
        this.customerType = custType;
        this.hospitalName = hosName;
        this.logoPath = logopath;
        this.splashPath = splashpath;
        this.frontDeskNo = frontDesk;
        this.emergencyContact = emergencyContact;
        this.maternity = maternity;
    }

    public String getCustId() {
        return cId;
    }

    public int getCustomerType() {
        return customerType;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public String getsplashPath() {
        return splashPath;
    }

    public String getFrontDeskNo() {
        return frontDeskNo;
    }

    public String getEmergencyContact() {
        return emergencyContact;
    }

    public int getMaternity() {
        return maternity;
    }
}
