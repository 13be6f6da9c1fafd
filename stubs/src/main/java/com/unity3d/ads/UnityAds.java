// Stand-in for the Unity Ads SDK: initialize answers later on the main thread, complete for a
// non-empty game id and failed for an empty one.
package com.unity3d.ads;

import android.content.Context;

import com.torneren.stubs.StandInAdView;

public final class UnityAds {

    public enum UnityAdsInitializationError {
        INVALID_ARGUMENT
    }

    public static void initialize(Context context, String gameId, IUnityAdsInitializationListener listener) {
        StandInAdView.later(() -> {
            if (StandInAdView.isEmpty(gameId)) {
                listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "Invalid game id");
            } else {
                listener.onInitializationComplete();
            }
        });
    }
}
