/*
 * Abstract base for interstitial listeners: subclasses must supply the load, start, click and
 * close callbacks, while the rewarded-completion callback defaults to an empty body, so only
 * listeners that handle rewarded ads need to override it.
 */
package com.torneren.ads.mediation.interstitialads;

/**
 * This default implementation of InterstitialListener that developer can implement with him own
 * behavior.
 */
public abstract class DefaultInterstitialListener implements InterstitialListener {
    @Override
    public abstract void onFirstInterstitialLoad(String adType, String adNetwork);

    @Override
    public abstract void onInterstitialStarted(String adType, String adNetwork);

    @Override
    public void onRewardedCompleted(String adProvider, String currencyName, String currencyValue) {}

    @Override
    public abstract void onInterstitialClicked(String adType, String adNetwork);

    @Override
    public abstract void onInterstitialClosed(String adType, String adNetwork);
}
