package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.common.ProviderUpdateAction;

import java.util.Set;

/**
 * One ad network in the banner waterfall.
 */
public interface BannerProvider {

    /**
     * Implemented by the manager; providers report their results through it.
     */
    interface Listener {
        /**
         * The manager ignores firstTime and moves on only when name is the active provider.
         */
        void onInitializationFailed(boolean firstTime, String name);

        /**
         * Any provider may send this. The manager shows the view only for the active provider or
         * one with a higher eCPM.
         */
        void onLoadSuccess(String name, View view, ViewGroup.LayoutParams layoutParams);

        /**
         * Sent only by the active provider.
         */
        void onLoadFailed();

        void onClick();
    }

    /**
     * What a provider may ask of the container and the waterfall.
     */
    interface BannerInfoProvider {
        AdSize getSize();

        int getContainerWidthDp();

        int getContainerHeightDp();

        int getContainerWidthPx();

        int getContainerHeightPx();

        boolean isProviderActive(String name);

        boolean isProviderHighestECPM(String name);
    }

    AdNetworkConfig getAdNetworkConfig();

    void initializeProviderSDK(Context context, @Nullable String zone);

    void setAutoRefresh(boolean autoRefresh);

    /* 0 - not initialized, 1 - not ready, 2 - failed, 3 - ready */
    int getInitializationState();

    int getRtbProviderId();

    int getMinAndroidApiVer();

    /**
     * Consulted only when the container's size is not BANNER_NOT_DEFINED.
     */
    Set<AdSize> getSupportedSizes();

    void updateProviderSDK(ProviderUpdateAction action, Activity activity);

    /**
     * Called when the waterfall reaches a provider whose state is past NOT_STARTED.
     */
    void loadNextAd();
}
