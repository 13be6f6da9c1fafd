/*
 * Fixed-content native ad that NativeAds returns in place of network results when test mode is
 * enabled, building one instance for each requested ad. Every getter returns a constant, so each
 * test ad shows the same title, text, links and a five-star rating.
 */
package com.torneren.ads.mediation.nativeads;

import android.content.Context;

public class TestNativeAd extends NativeAd {
    /**
     * The same URL is returned as both the icon and the main image.
     */
    static final String IMAGE_URL = "https://testads.example/images/logo-violet.png";

    public TestNativeAd(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return "Test Native Ad";
    }

    @Override
    public String getDescriptionText() {
        return "Welcome to Native Ads!";
    }

    @Override
    public String getIconUrl() {
        return IMAGE_URL;
    }

    /**
     * Icon and image sizes are reported as 0 rather than as real dimensions.
     */
    @Override
    public float getIconWidth() {
        return 0;
    }

    @Override
    public float getIconHeight() {
        return 0;
    }

    @Override
    public String getImageUrl() {
        return IMAGE_URL;
    }

    @Override
    public float getImageWidth() {
        return 0;
    }

    @Override
    public float getImageHeight() {
        return 0;
    }

    @Override
    public String getCtaText() {
        return "Open";
    }

    /**
     * The click and impression tracking getters return the same address.
     */
    @Override
    public String getClickUrl() {
        return "https://testads.example/";
    }

    @Override
    public String getImpressionTrackingUrl() {
        return "https://testads.example/";
    }

    @Override
    public float getStarRaiting() {
        return 5;
    }
}
