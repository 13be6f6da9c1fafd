// Stand-in for the MoPub SDK: the banner view. A load answers later on the main thread: loaded for
// a non-empty ad unit id, failed for an empty one; a click is the banner's click.
package com.mopub.mobileads;

import android.content.Context;

import com.torneren.stubs.StandInAdView;

public class MoPubView extends StandInAdView {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public enum MoPubAdSize {
        HEIGHT_50, HEIGHT_90, HEIGHT_250
    }

    private BannerAdListener listener;
    private String adUnitId;

    public MoPubView(Context context) {
        super(context, "MoPub", 0xFF1565C0);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onBannerClicked(this);
            }
        });
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Ignored: this stub never refreshes, while MoPub refreshes a banner itself unless this turns
     * it off.
     */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setAdSize(MoPubAdSize adSize) {
    }

    public void setKeywords(String keywords) {
    }

    public void loadAd() {
        later(() -> {
            if (isDestroyed() || listener == null) {
                return;
            }
            if (isEmpty(adUnitId)) {
                listener.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
            } else {
                listener.onBannerLoaded(this);
            }
        });
    }
}
