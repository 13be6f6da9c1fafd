/*
 * Rewarded form of VideoAd that requests the "reward" format, turns off the skip timer, and calls
 * onAdRewardComplete on the listener each time setCanBeClosed runs.
 */
package com.torneren.ads.rtb;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.base.SdkPlugin;

public class RewardedVideoAd extends VideoAd {

    public RewardedVideoAd(@NonNull Context context, @NonNull String key, @Nullable String options, @NonNull SdkPlugin sdkPlugin) {
        super(context, key, options, sdkPlugin);
    }

    @NonNull
    @Override
    RtbAdRequest.Builder createRequestBuilder(@NonNull Context context) {
        // Only the format is set here; RTBAd.load() adds the device fields.
        return new RtbAdRequest.Builder("reward");
    }

    @Override
    void startSkipTimer() {
        // reward video ad can't be skipped
    }

    @Override
    protected void setCanBeClosed() {
        // report the reward before the ad becomes closable
        rewardComplete();
        super.setCanBeClosed();
    }

    void rewardComplete() {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdRewardComplete();
        }
    }

}
