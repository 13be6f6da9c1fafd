// Stand-in for the Vungle SDK: a played banner; a click is the ad's click.
package com.vungle.warren;

import android.content.Context;

import com.torneren.stubs.StandInAdView;

public class VungleBanner extends StandInAdView {

    VungleBanner(Context context, String placementId, PlayAdCallback callback) {
        super(context, "Vungle", 0xFF00A19A);
        setOnClickListener(v -> callback.onAdClick(placementId));
    }

    public void finishAd() {
    }

    public void destroyAd() {
    }
}
