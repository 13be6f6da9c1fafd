// Stand-in for the AdColony SDK: configure keeps the app id and the activity; a banner request
// answers later on the main thread: filled when the app id and the zone id are not empty, not
// filled otherwise.
package com.adcolony.sdk;

import android.app.Activity;

import com.torneren.stubs.StandInAdView;

public final class AdColony {

    private static Activity activity;
    private static String appId;

    /**
     * The options are dropped here; AdColony applies them, such as GDPR consent.
     */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        return configure(activity, appId, zoneIds);
    }

    public static boolean configure(Activity configuredActivity, String configuredAppId, String... zoneIds) {
        activity = configuredActivity;
        appId = configuredAppId;
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        StandInAdView.later(() -> {
            if (StandInAdView.isEmpty(appId) || StandInAdView.isEmpty(zoneId)) {
                listener.onRequestNotFilled(new AdColonyZone());
            } else {
                listener.onRequestFilled(new AdColonyAdView(activity, listener));
            }
        });
        return true;
    }
}
