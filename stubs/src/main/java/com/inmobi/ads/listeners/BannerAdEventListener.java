// Stand-in for the InMobi SDK: the banner listener.
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

/**
 * Unlike the SDK's abstract class, this interface makes implementers write every callback.
 */
public interface BannerAdEventListener {
    void onAdLoadSucceeded(InMobiBanner banner);

    void onAdDisplayed(InMobiBanner banner);

    void onAdDismissed(InMobiBanner banner);

    void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

    void onAdClicked(InMobiBanner banner, Map<Object, Object> params);

    void onUserLeftApplication(InMobiBanner banner);

    void onRewardsUnlocked(InMobiBanner banner, Map<Object, Object> rewards);

    void onRequestPayloadCreated(byte[] payload);

    void onRequestPayloadCreationFailed(InMobiAdRequestStatus status);
}
