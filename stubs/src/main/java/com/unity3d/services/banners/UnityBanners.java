// Stand-in for the Unity Ads SDK: one banner at a time. A load answers later on the main thread:
// loaded for a non-empty placement id, an error for an empty one; a click is the banner's click.
package com.unity3d.services.banners;

import android.app.Activity;
import android.view.View;

import com.torneren.stubs.StandInAdView;

public final class UnityBanners {

    private static IUnityBannerListener listener;
    private static String placementId;
    private static View banner;

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void loadBanner(Activity activity, String placement) {
        StandInAdView.later(() -> {
            if (listener == null) {
                return;
            }
            if (StandInAdView.isEmpty(placement)) {
                listener.onUnityBannerError("Invalid placement id");
                return;
            }
            placementId = placement;
            banner = new StandInAdView(activity, "Unity Ads", 0xFF222C37);
            banner.setOnClickListener(v -> listener.onUnityBannerClick(placement));
            listener.onUnityBannerLoaded(placement, banner);
        });
    }

    public static void destroy() {
        if (banner != null && listener != null) {
            listener.onUnityBannerUnloaded(placementId);
        }
        banner = null;
    }
}
