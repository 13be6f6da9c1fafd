// Stand-in for the Facebook Audience Network SDK: the banner view. A load answers later on the main
// thread: loaded for a non-empty placement id, onError for an empty one; a click is the ad's click.
package com.facebook.ads;

import android.content.Context;

import com.torneren.stubs.StandInAdView;

public class AdView extends StandInAdView implements Ad {

    private final String placementId;
    private AdListener adListener;

    /**
     * The size is ignored here; Audience Network sizes the banner by it.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context, "Facebook", 0xFF3B5998);
        this.placementId = placementId;
        setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onAdClicked(this);
            }
        });
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        adListener = config.adListener;
        later(() -> {
            if (isDestroyed() || adListener == null) {
                return;
            }
            if (isEmpty(placementId)) {
                adListener.onError(this, new AdError("Invalid placement id"));
            } else {
                adListener.onAdLoaded(this);
            }
        });
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener adListener;

        public AdViewLoadConfigBuilder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(adListener);
        }
    }

    public static class AdViewLoadConfig {
        private final AdListener adListener;

        AdViewLoadConfig(AdListener adListener) {
            this.adListener = adListener;
        }
    }
}
