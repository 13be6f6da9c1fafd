// Stand-in for the Vungle SDK: init answers later on the main thread, onSuccess for a non-empty
// app id and onError for an empty one.
package com.vungle.warren;

import android.content.Context;

import com.torneren.stubs.StandInAdView;
import com.vungle.warren.error.VungleException;

public final class Vungle {

    public enum Consent {
        OPTED_IN, OPTED_OUT
    }

    private static boolean initialized;
    private static Context context;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(String appId, Context appContext, InitCallback callback) {
        StandInAdView.later(() -> {
            if (StandInAdView.isEmpty(appId)) {
                callback.onError(new VungleException("Invalid app id"));
            } else {
                initialized = true;
                context = appContext;
                callback.onSuccess();
            }
        });
    }

    /**
     * Ignored here; Vungle records the consent it is given.
     */
    public static void updateConsentStatus(Consent consent, String consentMessageVersion) {
    }

    static Context getContext() {
        return context;
    }
}
