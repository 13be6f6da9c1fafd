// Stand-in for the Criteo SDK: the banner view. A load answers later on the main thread: received
// for a non-empty ad unit id, failed for an empty one; a click is the ad's click.
package com.criteo.publisher;

import android.content.Context;

import com.criteo.publisher.model.BannerAdUnit;
import com.torneren.stubs.StandInAdView;

public class CriteoBannerView extends StandInAdView {

    private final BannerAdUnit adUnit;
    private CriteoBannerAdListener listener;

    public CriteoBannerView(Context context, BannerAdUnit adUnit) {
        super(context, "Criteo", 0xFFF26722);
        this.adUnit = adUnit;
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
    }

    public void setCriteoBannerAdListener(CriteoBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        later(() -> {
            if (isDestroyed() || listener == null) {
                return;
            }
            if (isEmpty(adUnit.getAdUnitId())) {
                listener.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_INVALID_REQUEST);
            } else {
                listener.onAdReceived(this);
            }
        });
    }
}
