/*
 * Holds interstitial settings on top of the shared AdFormatConfig: a cache size and two thread
 * counts, all fixed at construction and read through plain getters.
 */
package com.torneren.ads.mediation;

import java.util.List;
import java.util.Objects;

public class InterstitialAdFormatConfig extends AdFormatConfig  {

    private final int cacheSize;
    private final int nthreads;
    private final int nthreads0;

    public InterstitialAdFormatConfig(boolean useInhouse,
                                      List<AdNetworkConfig> adNetworkConfigs,
                                      int cacheSize,
                                      int nthreads,
                                      int nthreads0) {
        super(useInhouse, adNetworkConfigs);
        this.cacheSize = cacheSize;
        this.nthreads = nthreads;
        this.nthreads0 = nthreads0;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public int getNthreads() {
        return nthreads;
    }

    public int getNthreads0() {
        return nthreads0;
    }

    /**
     * Equality and hashCode depend only on cacheSize, nthreads and nthreads0 together with the
     * exact runtime class. The fields of the AdFormatConfig superclass play no part in either.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InterstitialAdFormatConfig that = (InterstitialAdFormatConfig) o;
        return cacheSize == that.cacheSize &&
                nthreads == that.nthreads &&
                nthreads0 == that.nthreads0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(cacheSize, nthreads, nthreads0);
    }
}
