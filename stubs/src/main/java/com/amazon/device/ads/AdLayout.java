// Stand-in for the Amazon Mobile Ads SDK: the banner view. A load answers later on the main
// thread: loaded when the app key is not empty, failed when it is. The listener has no click.
package com.amazon.device.ads;

import android.content.Context;

import com.torneren.stubs.StandInAdView;

public class AdLayout extends StandInAdView implements Ad {

    private DefaultAdListener listener;

    /**
     * The size is ignored here; Amazon sizes the banner by it.
     */
    public AdLayout(Context context, AdSize adSize) {
        super(context, "Amazon", 0xFFFF9900);
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        later(() -> {
            if (isDestroyed() || listener == null) {
                return;
            }
            if (isEmpty(AdRegistration.getAppKey())) {
                listener.onAdFailedToLoad(this, new AdError("Invalid app key"));
            } else {
                listener.onAdLoaded(this, new AdProperties());
            }
        });
        return true;
    }
}
