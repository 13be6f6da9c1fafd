// Stand-in for Google Mobile Ads: initialization and the mute setting; the stand-in needs neither.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }

    public static void setAppMuted(boolean muted) {
    }
}
