package com.torneren.ads.mediation.interstitialads;

/**
 * Receives manager events. Load, first-load and failure callbacks run on the UI thread; started,
 * closed, clicked and reward callbacks are posted to the main looper.
 */
public interface InterstitialListener {
    /*
     * callback for first successfully loaded ad from cached SDKs
     */
    void onFirstInterstitialLoad(String adType, String adNetwork);

    /*
     notify external about interstitial or fullscreen ad showing started
     */
    void onInterstitialStarted(String adType, String adNetwork);

    /*
     notify external about interstitial or fullscreen ad click
     */
    void onInterstitialClicked(String adType, String adNetwork);

    /*
     notify external about interstitial or fullscreen ad finished
     */
    void onInterstitialClosed(String adType, String adNetwork);

    /*
     notify external about interstitial load failing
     @param error - any error details like "No fill"
     */
    void onInterstitialFailLoad(String adType, String error);

    /*
     notify external that no ad could be shown; return true to fall back to the reserved provider
     */
    boolean onInterstitialFailedToShow(String adType);

    /*
     Reward callback called after interstitial video watched is finished and user can get reward
     @param provider - current provider name
     @param name - reward Name
     @param value - reward Value
     */
    void onRewardedCompleted(String provider, String name, String value);
}
