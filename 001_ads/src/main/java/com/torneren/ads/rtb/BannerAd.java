/*
 * Builds the size part of a banner ad request and passes load outcomes to one optional listener.
 * The size given through setSize picks one of two fixed slots when the request builder is created.
 * loadSuccess and loadFailed reach the listener only when one is set.
 */
package com.torneren.ads.rtb;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.base.SdkPlugin;

public class BannerAd extends RTBAd {

    private static final int BANNER_STANDARD_WIDTH = 320;
    private static final int BANNER_STANDARD_HEIGHT = 50;
    private static final int BANNER_MREC_WIDTH = 300;
    private static final int BANNER_MREC_HEIGHT = 250;

    private BannerAdView.BannerSize mBannerSize;

    private BannerAdEventListener mBannerAdEventListener;

    BannerAd(@NonNull Context context, @NonNull String key, @Nullable String options, @NonNull SdkPlugin plugin) {
        super(context, key, options, plugin);
    }

    public void setSize(BannerAdView.BannerSize bannerSize) {
        mBannerSize = bannerSize;
    }

    public void setBannerAdEventListener(BannerAdEventListener bannerAdEventListener) {
        mBannerAdEventListener = bannerAdEventListener;
    }

    @NonNull
    @Override
    RtbAdRequest.Builder createRequestBuilder(@NonNull Context context) {
        // setSize must be called before this runs, because mBannerSize is read without a null
        // check.
        RtbAdRequest.Builder builder = new RtbAdRequest.Builder("banner");

        int bannerWidth = BANNER_STANDARD_WIDTH;
        int bannerHeight = BANNER_STANDARD_HEIGHT;

        // Only the height chooses the slot, and the requested width is ignored. For example,
        // 320x100 still maps to 320x50, while any height of 250 or more maps to 300x250.
        boolean isMrec = mBannerSize.height >= BANNER_MREC_HEIGHT;

        if (isMrec) {
            bannerWidth = BANNER_MREC_WIDTH;
            bannerHeight = BANNER_MREC_HEIGHT;
        }

        builder.adWidth(bannerWidth);
        builder.adHeight(bannerHeight);

        return builder;
    }

    @Override
    void loadSuccess(int providerId, Ad.Ext ext) {
        if (mBannerAdEventListener != null) {
            mBannerAdEventListener.onAdLoad(providerId, ext);
        }
    }

    @Override
    void loadFailed(String error) {
        if (mBannerAdEventListener != null) {
            mBannerAdEventListener.onAdFailedToLoad(error);
        }
    }

    /**
     * No click is reported from here. BannerAdView reports clicks itself through its own
     * onAdClicked.
     */
    @Override
    void click() {
    }
}
