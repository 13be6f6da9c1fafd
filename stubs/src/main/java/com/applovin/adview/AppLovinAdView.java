// Stand-in for the AppLovin SDK: the banner view. A load answers later on the main thread:
// received when the SDK key is not empty, failed when it is; a click is the ad's click.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.torneren.stubs.StandInAdView;

public class AppLovinAdView extends StandInAdView implements AppLovinAd {

    private final AppLovinSdk sdk;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdClickListener clickListener;

    /**
     * The zone id is dropped here; AppLovin loads ads for that zone.
     */
    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Context context) {
        this(sdk, size, context);
    }

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        super(context, "AppLovin", 0xFF0E2F55);
        this.sdk = sdk;
        setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.adClicked(this);
            }
        });
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void loadNextAd() {
        later(() -> {
            if (isDestroyed() || loadListener == null) {
                return;
            }
            if (isEmpty(sdk.getSdkKey())) {
                loadListener.failedToReceiveAd(-1);
            } else {
                loadListener.adReceived(this);
            }
        });
    }
}
