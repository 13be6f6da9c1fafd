/*
 * Receives load, display, click, close and reward events from interstitial and rewarded RTB ads.
 */
package com.torneren.ads.rtb;

public interface InterstitialAdEventListener {
    void onAdLoadSuccess(int providerId, Ad.Ext ext);

    void onAdLoadFailure(String error);

    void onAdShow();

    void onAdShowFailed();

    void onAdClick();

    void onAdClose();

    void onAdRewardComplete();
}
