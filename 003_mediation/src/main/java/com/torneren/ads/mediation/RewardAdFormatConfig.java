/*
 * Ad format config for rewarded ads: the interstitial settings plus a required RewardSettings.
 * Equality and hashing extend the parent's with the settings, so two configs match only when both
 * parts match.
 */
package com.torneren.ads.mediation;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

public class RewardAdFormatConfig extends InterstitialAdFormatConfig {

    // region Private fields

    private final RewardSettings settings;

    // endregion

    // region Constructors

    public RewardAdFormatConfig(boolean inHouseEnabled, List<AdNetworkConfig> adNetworks, int inHouseCacheSize, int inHouseThreads, int adNetworkThreads, @NonNull RewardSettings settings) {
        super(inHouseEnabled, adNetworks, inHouseCacheSize, inHouseThreads, adNetworkThreads);
        this.settings = settings;
    }

    // endregion

    // region Public methods

    @NonNull
    public RewardSettings getSettings() {
        return settings;
    }

    // endregion

    // region Object

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a parent InterstitialAdFormatConfig never equals a
        // reward config.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RewardAdFormatConfig that = (RewardAdFormatConfig) o;
        // settings is assumed non-null here, as the constructor's annotation requires.
        return settings.equals(that.settings);
    }

    @Override
    public int hashCode() {
        // Mixes the parent's hash with settings, matching the fields compared in equals.
        return Objects.hash(super.hashCode(), settings);
    }

    // endregion
}
