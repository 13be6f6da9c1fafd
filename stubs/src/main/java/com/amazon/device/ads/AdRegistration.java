// Stand-in for the Amazon Mobile Ads SDK: the app key, kept in the process.
package com.amazon.device.ads;

public final class AdRegistration {

    private static String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }

    static String getAppKey() {
        return appKey;
    }
}
