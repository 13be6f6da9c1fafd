/*
 * A WebView banner that holds its size, location and consent settings and hands them to a BannerAd
 * created in setKey. It then renders the HTML that comes back. Settings made before setKey are
 * kept and applied when the BannerAd is created, and settings made afterwards are pushed straight
 * to it. The view registers itself as the BannerAd's listener. Load results therefore pass through
 * onAdLoad, which renders the markup before notifying the app's listener.
 */
package com.torneren.ads.rtb;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.base.SdkPlugin;

public class BannerAdView extends BaseHtmlAdView implements BannerAdEventListener {
    private BannerAd mBannerAd;

    private BannerAdEventListener mBannerAdEventListener;
    /**
     * This default means a BannerAd built by setKey has a size even when setSize is never called.
     */
    private BannerSize mBannerSize = new BannerSize(320, 50);

    private Location mLocation;
    /**
     * Consent defaults to true and is applied to every BannerAd that setKey creates.
     */
    private boolean gdprConsent = true;

    public static class BannerSize {
        public int width;
        public int height;

        public BannerSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Nullable
    @Override
    protected Ad getAd() {
        if (mBannerAd == null) {
            return null;
        }
        return mBannerAd.getAd();
    }

    @Override
    void openClickUrl(String clickUrl) {
        if (mBannerAd == null) {
            return;
        }

        mBannerAd.openClickUrl(clickUrl);
    }

    public void setBannerAdEventListener(BannerAdEventListener bannerAdEventListener) {
        mBannerAdEventListener = bannerAdEventListener;
    }

    public void setLocation(Location location) {
        mLocation = location;
        if (mBannerAd != null) {
            mBannerAd.setLocation(mLocation);
        }
    }

    public void setGdprConsent(boolean gdprConsent) {
        this.gdprConsent = gdprConsent;

        if (mBannerAd != null) {
            mBannerAd.setGdprConsent(gdprConsent);
        }
    }

    public void setKey(@NonNull String key, @Nullable String options, @NonNull SdkPlugin plugin) {
        // Each call replaces the previous BannerAd, so the listener, size, location and consent
        // are applied again to the new one.
        mBannerAd = new BannerAd(getContext(), key, options, plugin);
        mBannerAd.setBannerAdEventListener(this);

        if (mBannerSize != null) {
            mBannerAd.setSize(mBannerSize);
        }

        if (mLocation != null) {
            mBannerAd.setLocation(mLocation);
        }

        mBannerAd.setGdprConsent(gdprConsent);
    }

    public void setSize(BannerSize bannerSize) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        float density = getContext().getResources().getDisplayMetrics().density;
        int screenWidth = displayMetrics.widthPixels;

        // The caller's object is kept and changed in place. A width of zero or less becomes the
        // screen width in dp, so 1080 px at density 3 gives 360. A height of zero or less becomes
        // 50.
        mBannerSize = bannerSize;

        if (mBannerSize.width <= 0) {
            mBannerSize.width = (int) (screenWidth / density);
        }
        if (mBannerSize.height <= 0) {
            mBannerSize.height = 50;
        }

        if (mBannerAd != null) {
            mBannerAd.setSize(mBannerSize);
        }
    }

    public void load(@Nullable String zone) {
        if (mBannerAd == null) {
            // Calling load before setKey fails here instead of silently doing nothing.
            throw new IllegalStateException("Key is not set");
        }

        mBannerAd.load(zone);
    }

    @Override
    public void onAdLoad(final int providerId, final Ad.Ext ext) {
        // A response with no ad or no HTML is reported as a failure, so the app's listener gets
        // exactly one of onAdLoad or onAdFailedToLoad. The ad domain serves as the base URL. When
        // it is null, showHtmlContent falls back to a base64 data load.
        if (mBannerAd.getAd() != null && mBannerAd.getAd().getHTML() != null) {
            String html = mBannerAd.getAd().getHTML();
            String baseUrl = mBannerAd.getAd().getAdomain();

            showHtmlContent(baseUrl, html);

            if (mBannerAdEventListener != null) {
                mBannerAdEventListener.onAdLoad(providerId, ext);
            }
        } else {
            onAdFailedToLoad("Invalid Ad response");
        }
    }

    @Override
    public void onAdFailedToLoad(String error) {
        if (mBannerAdEventListener != null) {
            mBannerAdEventListener.onAdFailedToLoad(error);
        }
    }

    @Override
    public void onAdClicked() {
        if (mBannerAdEventListener != null) {
            mBannerAdEventListener.onAdClicked();
        }
    }
}
