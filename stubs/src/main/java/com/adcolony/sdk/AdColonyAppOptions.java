// Stand-in for the AdColony SDK: app options, which the stand-in does not use.
package com.adcolony.sdk;

public class AdColonyAppOptions {

    public AdColonyAppOptions setGDPRConsentString(String consentString) {
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        return this;
    }
}
