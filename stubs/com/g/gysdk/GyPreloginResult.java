/* Stand-in for the GeTui one-key login SDK (com.g.gysdk): what the operator returns from pre-login, handed in
   through GYManager.deliverPreLoginResult. */
package com.g.gysdk;

public class GyPreloginResult {
    private final String number;
    private final String slogan;
    private final String privacyName;
    private final String privacyUrl;

    /**
     * @param number      the masked phone number to show, e.g. "138****0000"
     * @param slogan      the operator's authentication brand text
     * @param privacyName name of the operator's terms
     * @param privacyUrl  address of the operator's terms
     */
    public GyPreloginResult(String number, String slogan, String privacyName, String privacyUrl) {
        this.number = number;
        this.slogan = slogan;
        this.privacyName = privacyName;
        this.privacyUrl = privacyUrl;
    }

    String getNumber() {
        return number;
    }

    String getSlogan() {
        return slogan;
    }

    public String getPrivacyName() {
        return privacyName;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }
}
