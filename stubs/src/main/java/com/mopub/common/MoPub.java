// Stand-in for the MoPub SDK: initializeSdk finishes later on the main thread (MoPub's listener has
// no failure callback; a bad ad unit fails when the banner loads).
package com.mopub.common;

import android.content.Context;

import com.torneren.stubs.StandInAdView;

public final class MoPub {

    private static boolean initialized;

    public static boolean isSdkInitialized() {
        return initialized;
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        StandInAdView.later(() -> {
            initialized = true;
            listener.onInitializationFinished();
        });
    }
}
