package com.torneren.ads.mediation.interstitialads;

import android.app.Activity;

import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.common.ProviderUpdateAction;

import java.util.Map;

/**
 * Interface for interstitial ads providers
 */
public interface InterstitialProvider {
    /**
     * Implemented by the manager; providers report load, show and RTB results through it.
     */
    interface Listener{
        /**
         * Notify callback about initialization fail
         * @param provider - current provider
         * @param firstTime - is first initialization attempt
         */
        void onInitializationFailed(InterstitialProvider provider, boolean firstTime);

        /**
         * Notify callback about load success
         * @param provider - current provider
         */
        void onLoadSuccess(InterstitialProvider provider);

        /**
         * Notify callback about load failure
         * @param provider - current provider
         * @param error - final error details
         */
        void onLoadFailed(InterstitialProvider provider, boolean firstTime, String error);

        /**
         * Notify callback about showing started
         * @param provider - current provider
         */
        void onAdStarted(InterstitialProvider provider);

        /**
         * Notify callback about showing finished
         * @param provider - current provider
         */
        void onAdClosed(InterstitialProvider provider);

        /**
         * Notify callback about ad clicked
         * @param provider - current provider
         */
        void onAdClicked(InterstitialProvider provider);

        /**
         * Notify callback about rewarded ad completed
         * @param provider - current provider
         */
        void onRewardedCompleted(InterstitialProvider provider);

        /**
         * Notify callback about request to show rejected
         * @param type - ad type
         */
        void onShowFailed(String type);

        /**
         * The ad type the manager was configured with, which defaults to "interstitial".
         */
        String getAdType();

        /**
         * Results of a request started by initializeProviderSDK on an RTB provider; the manager
         * then shows the ad or moves on to the next index.
         */
        void onRtbLoadSuccess(InterstitialProvider provider);
        void onRtbLoadFailed(InterstitialProvider provider);
    }

    /**
     * Increment successful ad showing limit counter
     */
    void incShow();

    /**
     * Checks for possible ad showing based on limitation counters and safe period
     * @return true if there is possible to show
     */
    boolean shouldShow();

    /**
     * Reset show ban status of the current provider (provider can shown again)
     */
    void resetBan();

    /**
     * @return active ad network configs
     */
    Map<String, AdNetworkConfig> getAdNetworkConfigMap();

    /**
     * Base methods
     * @return class configuration set externally
     */
    AdNetworkConfig getAdNetworkConfig();

    /**
     * Method for ads showing
     * Notify external about showing errors
     */
    void showAd(String zone);

    /**
     * Checks provider is loaded
     * @param zone Zone
     * @return true if is ready for showing
     */
    boolean isAvailable(String zone);
    /**
     * @param contextActivity Context Activity
     * @param zone Zone
     */
    void initializeProviderSDK(final Activity contextActivity, String zone);

    /**
     * Update current provider SDK and internal state
     * @param action - Update action type
     * @param contextActivity Context Activity
     */
    void updateProviderSDK(ProviderUpdateAction action, Activity contextActivity);

    /* Type of the ad */
    String getAdType();

    /* Current adnetwork loading state */
    int getInitializationState();

    /**
     * Dismiss the currently shown ad if possible
     */
    void dismiss();

    /**
     * RTB providers load only when asked to show, and are never counted among the cached
     * providers.
     */
    boolean isRTB();

    /**
     * Sent with every log entry for this provider alongside its network id.
     */
    int getRtbProviderId();

    /**
     * Get minimal API version supported by provider
     */
    int getMinAndroidApiVer();

    /**
     * Called from the manager's stop() for every provider in the list.
     */
    void stop();
}
