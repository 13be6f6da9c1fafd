// Stand-in for the StartApp SDK: user targeting values.
package com.startapp.sdk.adsbase;

public class SDKAdPreferences {

    public enum Gender {
        MALE, FEMALE
    }
}
