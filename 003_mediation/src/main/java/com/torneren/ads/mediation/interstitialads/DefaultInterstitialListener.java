package com.torneren.ads.mediation.interstitialads;

/**
 * This default implementation of InterstitialListener that developer can implement with him own
 * behavior.
 */
public abstract class DefaultInterstitialListener implements InterstitialListener {
    /**
     * Only onRewardedCompleted has a default body, so subclasses must still implement the load,
     * start, click and close callbacks.
     */
    @Override
    public abstract void onFirstInterstitialLoad(String provider, String adType);

    @Override
    public abstract void onInterstitialStarted(String provider, String adType);

    /**
     * Empty by default, so listeners for non-rewarded formats can ignore reward events.
     */
    @Override
    public void onRewardedCompleted(String adProvider, String currencyName, String currencyValue) {}

    @Override
    public abstract void onInterstitialClicked(String provider, String adType);

    @Override
    public abstract void onInterstitialClosed(String provider, String adType);
}
