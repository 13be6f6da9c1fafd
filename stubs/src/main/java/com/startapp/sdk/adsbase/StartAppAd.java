// Stand-in for the StartApp SDK: the splash and automatic interstitials, which the stand-in never
// shows.
package com.startapp.sdk.adsbase;

public class StartAppAd {

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }
}
