// Stand-in for Google Mobile Ads: a banner view. A load answers later on the main thread: loaded
// for a non-empty ad unit id, onAdFailedToLoad for an empty one. A click on the view is the ad's
// click.
package com.google.android.gms.ads;

import android.content.Context;

import com.torneren.stubs.StandInAdView;

public abstract class BaseAdView extends StandInAdView {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    protected BaseAdView(Context context, String network) {
        super(context, network, 0xFF1A73E8);
        setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onAdClicked();
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * An unset size goes unchecked here; Google Mobile Ads throws if the size or id is unset.
     */
    public void loadAd(AdRequest adRequest) {
        later(() -> {
            if (isDestroyed() || adListener == null) {
                return;
            }
            if (isEmpty(adUnitId)) {
                adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
            } else {
                adListener.onAdLoaded();
            }
        });
    }
}
