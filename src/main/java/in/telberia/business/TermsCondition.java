/*
 * Holds the disclaimer, privacy and terms text as three independent strings. Each is filled by its
 * own setter and is null until then.
 */
package in.telberia.business;

import java.io.Serializable;

public class TermsCondition implements Serializable {

    /**
     * These fields are package-private, so classes in this package can read or write them without
     * going through the accessors.
     */
    String disclaimer;
    String privacy;
    String terms;

    public TermsCondition() {}

    public String getTermsContent() {
        return terms;
    }

    public void setTermsContent(String content) {
        this.terms = content;
    }

    public String getPrivacyContent() {
        return privacy;
    }

    public void setPrivacyContent(String content) {
        this.privacy = content;
    }

    public String getDisclaimerContent() {
        return disclaimer;
    }

    public void setDisclaimerContent(String content) {
        this.disclaimer = content;
    }
}
