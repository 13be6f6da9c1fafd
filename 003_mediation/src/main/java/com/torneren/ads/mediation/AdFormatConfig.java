/*
 * Holds one ad format's settings: whether the in-house source is used and the list of ad network
 * configs, both fixed at construction. Equality and hash combine both values, so two configs with
 * equal flags and element-wise equal lists compare equal.
 */
package com.torneren.ads.mediation;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

public class AdFormatConfig {

    private final boolean useInhouse;
    private final List<AdNetworkConfig> adNetworksConfigs;

    public AdFormatConfig(boolean useInhouse, @NonNull List<AdNetworkConfig> adNetworksConfigs) {
        this.useInhouse = useInhouse;
        // Keeps the caller's list itself, not a copy, so later changes to that list show through
        // the getter and in equals.
        this.adNetworksConfigs = adNetworksConfigs;
    }

    public boolean isUseInhouse() {
        return useInhouse;
    }

    @NonNull
    public List<AdNetworkConfig> getAdNetworksConfigs() {
        return adNetworksConfigs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdFormatConfig adFormatConfig = (AdFormatConfig) o;
        return useInhouse == adFormatConfig.useInhouse && adNetworksConfigs.equals(adFormatConfig.adNetworksConfigs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(useInhouse, adNetworksConfigs);
    }

    @NonNull
    @Override
    public String toString() {
        return "AdFormatConfig {\n" +
                "useInhouse=" + useInhouse +
                "\nadNetworksConfigs=" + adNetworksConfigs +
                "\n}";
    }
}
