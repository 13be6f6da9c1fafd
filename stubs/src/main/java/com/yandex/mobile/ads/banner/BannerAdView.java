// Stand-in for the Yandex Mobile Ads SDK: the banner view. A load answers later on the main
// thread: loaded for a non-empty block id, failed for an empty one; a click leaves the app.
package com.yandex.mobile.ads.banner;

import android.content.Context;

import com.torneren.stubs.StandInAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

public class BannerAdView extends StandInAdView {

    private String blockId;
    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context, "Yandex", 0xFFFC3F1D);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onLeftApplication();
            }
        });
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    /**
     * Ignored here; Yandex sizes the banner from this.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        later(() -> {
            if (isDestroyed() || listener == null) {
                return;
            }
            if (isEmpty(blockId)) {
                listener.onAdFailedToLoad(new AdRequestError("Invalid block id"));
            } else {
                listener.onAdLoaded();
            }
        });
    }
}
