// Stand-in for the Vungle SDK: banner loads answer later on the main thread, onAdLoad for a
// non-empty placement id and onError for an empty one; a loaded placement can then be played.
package com.vungle.warren;

import com.torneren.stubs.StandInAdView;
import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public final class Banners {

    private static final Set<String> loaded = new HashSet<>();

    public static void loadBanner(String placementId, BannerAdConfig config, LoadAdCallback callback) {
        StandInAdView.later(() -> {
            if (StandInAdView.isEmpty(placementId)) {
                callback.onError(placementId, new VungleException("Invalid placement id"));
            } else {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId, AdConfig.AdSize adSize) {
        return loaded.contains(placementId);
    }

    public static VungleBanner getBanner(String placementId, BannerAdConfig config, PlayAdCallback callback) {
        loaded.remove(placementId);
        return new VungleBanner(Vungle.getContext(), placementId, callback);
    }
}
