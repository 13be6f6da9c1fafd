// Stand-in for the StartApp SDK: a banner loads as soon as it is made and answers later on the
// main thread: received when the SDK was initialized with a non-empty app id, failed otherwise; a
// click is the banner's click.
package com.startapp.sdk.ads.banner.bannerstandard;

import android.content.Context;

import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.model.AdPreferences;
import com.torneren.stubs.StandInAdView;

public class BannerStandard extends StandInAdView {

    protected BannerStandard(Context context, String name, AdPreferences preferences, BannerListener listener) {
        super(context, name, 0xFF2E7D32);
        setOnClickListener(v -> listener.onClick(this));
        later(() -> {
            if (isEmpty(StartAppSDK.getAppId())) {
                listener.onFailedToReceiveAd(this);
            } else {
                listener.onReceiveAd(this);
            }
        });
    }

    public void showBanner() {
        setVisibility(VISIBLE);
    }

    public void hideBanner() {
        setVisibility(GONE);
    }
}
