package com.torneren.ads.mediation.interstitialads;

/**
 * Made for internal use. Simplify handling events in case of used several ad types
 * as single one. Allows adding many listeners that listen all events.
 *
 */
public class ListenerAdapter extends SingleListenerAdapterBase implements InterstitialListener {
    /**
     * Hides the base field; getInstance reads the field declared on the class it is given, so this
     * class keeps its own singleton.
     */
    protected static SingleListenerAdapterBase instance = null;

    /*
     * Be protected. External use getInstance() method.
     */
    protected ListenerAdapter() {
    }

    /**
     * Only a flag for callers; nothing here reads it to change behaviour.
     */
    private boolean isInitialized = false;

    public void setIsInitialized() {
        isInitialized = true;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public void onFirstInterstitialLoad(String adType, String adNetwork) {
        loadSuccess();
    }

    @Override
    public void onInterstitialStarted(String adType, String adNetwork) {
        start();
    }

    @Override
    public void onInterstitialClicked(String adType, String adNetwork) {
        click();
    }

    @Override
    public void onInterstitialClosed(String adType, String adNetwork) {
        close();
    }

    @Override
    public void onInterstitialFailLoad(String adType, String error) {
        loadFail(error);
    }

    @Override
    public boolean onInterstitialFailedToShow(String adType) {
        // Always false, and no show listener is told about the failure.
        return false;
    }

    @Override
    public void onRewardedCompleted(String provider, String rewardType, String rewardAmount) {
        rewardComplete();
    }
}
