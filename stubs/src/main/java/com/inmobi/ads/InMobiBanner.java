// Stand-in for the InMobi SDK: the banner view. A load answers later on the main thread: succeeded
// for a placement id above 0, failed otherwise; a click is the ad's click.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.BannerAdEventListener;
import com.torneren.stubs.StandInAdView;

import java.util.HashMap;

public class InMobiBanner extends StandInAdView {

    private final long placementId;
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context, "InMobi", 0xFF1976D2);
        this.placementId = placementId;
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(this, new HashMap<>());
            }
        });
    }

    public void setKeywords(String keywords) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * This is ignored here; InMobi turns banner auto-refresh on or off by it.
     */
    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void load() {
        later(() -> {
            if (listener == null) {
                return;
            }
            if (placementId > 0) {
                listener.onAdLoadSucceeded(this);
            } else {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("Invalid placement id"));
            }
        });
    }
}
