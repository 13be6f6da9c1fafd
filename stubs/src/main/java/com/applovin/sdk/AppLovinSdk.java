// Stand-in for the AppLovin SDK: an SDK instance holds its SDK key; it needs no initialization.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {

    public interface SdkInitializationListener {
    }

    private final String sdkKey;

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey);
    }

    /**
     * This never calls back, unlike AppLovin.
     */
    public void initializeSdk(SdkInitializationListener listener) {
    }

    public String getSdkKey() {
        return sdkKey;
    }
}
