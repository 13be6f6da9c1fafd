// Stand-in for the StartApp SDK: initialization with the developer and app ids, kept in the
// process; consent is accepted and not used.
package com.startapp.sdk.adsbase;

import android.app.Activity;
import android.content.Context;

public final class StartAppSDK {

    private static String appId;

    public static void init(Activity activity, String developerId, String applicationId, boolean returnAds) {
        appId = applicationId;
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }

    public static String getAppId() {
        return appId;
    }
}
