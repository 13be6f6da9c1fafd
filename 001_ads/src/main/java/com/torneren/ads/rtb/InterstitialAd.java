/*
 * Full-screen RTB ad that sizes its request for phones or Google TV, records the screen
 * orientation at request time, and shows the loaded ad in AdActivity through an HtmlAdView. After
 * RTBAd.load() completes, loadSuccess checks the content and reports to the
 * InterstitialAdEventListener; show() then starts AdActivity with this ad. adShow(), showFailed(),
 * click() and close() forward screen events to the same listener, and adShow() also records the
 * shown state.
 */
package com.torneren.ads.rtb;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.base.DeviceUtils;
import com.torneren.ads.base.SdkPlugin;

public class InterstitialAd extends RTBAd {

    /**
     * Request size in pixels for phones and tablets; the TV pair below replaces it on Google TV.
     */
    private static final int INTERSTITIAL_MOBILE_DEFAULT_WIDTH = 320;
    private static final int INTERSTITIAL_MOBILE_DEFAULT_HEIGHT = 480;
    private static final int INTERSTITIAL_TV_DEFAULT_WIDTH = 1920;
    private static final int INTERSTITIAL_TV_DEFAULT_HEIGHT = 1080;
    @Nullable
    protected InterstitialAdEventListener mInterstitialAdEventListener;
    @Nullable
    protected OnAdCanBeClosed mOnAdCanBeClosed;
    /**
     * Set through setOnDismiss; while it is null, dismiss() does nothing.
     */
    @Nullable
    private OnAdCompleted mOnDismiss;
    /**
     * Portrait until a request is built; createRequestBuilder overwrites it on each load.
     */
    private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private boolean isShown = false;
    /**
     * Sent as the request format; the shorter constructor keeps "image".
     */
    @NonNull
    private String adType = "image";

    public InterstitialAd(@NonNull Context context, @NonNull String key, @Nullable String options, @NonNull SdkPlugin sdkPlugin) {
        super(context, key, options, sdkPlugin);
    }

    public InterstitialAd(@NonNull Context context, @NonNull String key, @Nullable String options, @NonNull SdkPlugin sdkPlugin, @NonNull String adType) {
        super(context, key, options, sdkPlugin);
        this.adType = adType;
    }

    public void setInterstitialAdEventListener(@Nullable InterstitialAdEventListener interstitialAdEventListener) {
        mInterstitialAdEventListener = interstitialAdEventListener;
    }

    void setOnAdCanBeClosed(@Nullable OnAdCanBeClosed onAdCanBeClosed) {
        mOnAdCanBeClosed = onAdCanBeClosed;
    }

    void setOnDismiss(@Nullable OnAdCompleted onDismiss) {
        mOnDismiss = onDismiss;
    }

    /**
     * Closes the AdActivity that shows this ad at once, reporting the close as its Close button
     * does. Does nothing while the ad is not on screen.
     */
    public void dismiss() {
        if (mOnDismiss != null) {
            mOnDismiss.onAdCompleted();
        }
    }

    @NonNull
    @Override
    RtbAdRequest.Builder createRequestBuilder(@NonNull Context context) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Square screens count as landscape: for 1080 by 1920 pixels the result is portrait, while
        // 1920 by 1080 or 1080 by 1080 gives landscape.
        if (height > width) {
            mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        RtbAdRequest.Builder builder = new RtbAdRequest.Builder(adType);
        int adWidth = INTERSTITIAL_MOBILE_DEFAULT_WIDTH;
        int adHeight = INTERSTITIAL_MOBILE_DEFAULT_HEIGHT;
        // The TV check reads getContext(), the stored weak reference, rather than the context
        // argument.
        if (DeviceUtils.isGoogleTv(getContext())) {
            adWidth = INTERSTITIAL_TV_DEFAULT_WIDTH;
            adHeight = INTERSTITIAL_TV_DEFAULT_HEIGHT;
        }
        builder.adWidth(adWidth);
        builder.adHeight(adHeight);

        return builder;
    }

    int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * Reports through showFailed() instead of throwing when nothing is loaded or the context is
     * gone, so callers get onAdShowFailed in both cases.
     */
    public void show() {

        if (!isReadyToShow()) {
            showFailed();
            return;
        }
        Context context = getContext();
        if (context == null) {
            showFailed();
            return;
        }
        AdActivity.startActivity(context, this);
    }

    @Nullable
    View createView(@NonNull Context context, OnAdCompleted onAdCompleted) {
        return new HtmlAdView(context, this);
    }

    // events

    @Override
    void loadSuccess(int providerId, Ad.Ext ext) {
        // image and interstitial formats need HTML content
        if (getAd() == null || (getAd().getHTML() == null
                && (getAd().getFormat().equals("image") || getAd().getFormat().equals("interstitial")))) {
            loadFailed("Interstitial ad format error. Content is empty");
            return;
        }
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdLoadSuccess(providerId, ext);
        }
    }

    @Override
    void loadFailed(String error) {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdLoadFailure(error);
        }
    }

    /**
     * isShown stays true after this; nothing in this class resets it.
     */
    void adShow() {
        isShown = true;
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdShow();
        }
    }

    void showFailed() {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdShowFailed();
        }
    }

    @Override
    void click() {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClick();
        }
    }

    void close() {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClose();
        }
    }

    /**
     * Always true here, so the ad may be closed at any time; subclasses can override this to delay
     * closing.
     */
    boolean canBeClosed() {
        return true;
    }

    public boolean isShown() {
        return isShown;
    }

    /**
     * Callback reached through mOnDismiss when dismiss() is called.
     */
    interface OnAdCompleted {
        void onAdCompleted();
    }

    public interface OnAdCanBeClosed {
        void onAdCanBeClosed();
    }

}
