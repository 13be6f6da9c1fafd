/*
 * Runs one banner container's waterfall. When the mediation reports that it is initialized, the
 * providers are built from the banner config, and startWaterfall asks the first one that supports
 * the size to initialize or load. Providers report back through the Listener methods, which all
 * run their work on the main thread. A failure moves the waterfall to the next provider, and a
 * loaded view goes to the container through OnAdViewListener. The activeIndex field ties these
 * together: a result counts only if it comes from the active provider or from one with a higher
 * eCPM, which then becomes active. loadNextAd restarts from the top, and in test mode a test
 * banner replaces the waterfall.
 */
package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.mediation.AdFormatConfig;
import com.torneren.ads.mediation.AdMediationSDK;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.LogService;
import com.torneren.ads.mediation.Mediation;
import com.torneren.ads.mediation.SdkLog;
import com.torneren.ads.mediation.common.ProviderUpdateAction;
import com.torneren.ads.mediation.interstitialads.InitializationState;
import com.torneren.ads.mediation.logger.AdsATALog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the banner waterfall of one BannerAdContainer: the providers are tried in config order,
 * one at a time, until one shows a banner. All waterfall steps run on the main thread.
 */
public class BannerAdsManager implements BannerProvider.Listener, BannerProvider.BannerInfoProvider {

    /**
     * Implemented by the container, which shows the view.
     */
    public interface OnAdViewListener {
        void onAdView(View view, ViewGroup.LayoutParams layoutParams);
    }

    /**
     * Implemented by the container, which knows its own size.
     */
    public interface BannerContainerInfoProvider {
        int getBannerContainerWidthDp();

        int getBannerContainerHeightDp();

        int getBannerContainerWidthPx();

        int getBannerContainerHeightPx();
    }

    /**
     * True while some container shows a banner; providers clear it when the active one fails.
     */
    static boolean isBannerAvailable = false;

    /**
     * The flag is static, so it is shared by every manager in the process rather than kept per
     * container.
     */
    public static boolean isBannerAvailable() {
        return isBannerAvailable;
    }

    @NonNull
    private final Context context;
    @NonNull
    private final OnAdViewListener onAdViewListener;
    @NonNull
    private final BannerContainerInfoProvider containerInfoProvider;
    /**
     * Bound to the main looper, so runnables posted from other threads run there in the order they
     * were posted.
     */
    @NonNull
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Nullable
    private String zone;
    @NonNull
    private AdSize size = AdSize.BANNER_NOT_DEFINED;
    @Nullable
    private BannerListener bannerListener;
    /**
     * Kept so that providers built later, in onInitializationSuccess, get a value that was set
     * before they existed.
     */
    private boolean autoRefresh = true;

    /**
     * Empty until the first successful initialization. Its order is the waterfall order and the
     * index space of activeIndex.
     */
    @NonNull
    private List<BannerProvider> providers = new ArrayList<>();
    /**
     * Index of the provider the waterfall waits on, or -1 when none.
     */
    private int activeIndex = -1;
    /**
     * Taken from the Mediation with the providers, so every waterfall step that logs has it.
     */
    @Nullable
    private LogService logService;
    /**
     * Empty until initialization. The no-fill log and the success logs carry it, so the logs of
     * one manager's waterfall share it.
     */
    private String sessionId = "";

    public BannerAdsManager(@NonNull Context context, @NonNull OnAdViewListener onAdViewListener,
                            @NonNull BannerContainerInfoProvider containerInfoProvider) {
        this.context = context;
        this.onAdViewListener = onAdViewListener;
        this.containerInfoProvider = containerInfoProvider;
    }

    public void setZone(@Nullable String zone) {
        this.zone = zone;
    }

    public void setSize(@NonNull AdSize size) {
        this.size = size;
    }

    public void setBannerListener(@Nullable BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * Registers this manager for the SDK's banner initialization results. detach removes the same
     * registration.
     */
    public void attach() {
        AdMediationSDK.addBannerInitializationListener(this);
    }

    public void detach() {
        AdMediationSDK.removeBannerInitializationListener(this);
    }

    public void onInitializationSuccess(@NonNull Mediation mediation) {
        if (AdMediationSDK.isTestModeEnabled()) {
            showTestBanner(mediation);
            return;
        }
        // Mediation calls again after every credentials reload; the running waterfall stays.
        if (!providers.isEmpty()) {
            return;
        }
        // Set before startWaterfall runs, because a provider may fail at once and the no-fill path
        // logs through it.
        logService = mediation.getLogService();
        sessionId = mediation.generateSessionId("banner");
        AdFormatConfig config = mediation.getBannerAdFormatConfig();
        if (config != null) {
            // With a null config the list stays empty, so startWaterfall(0) sends neither a log
            // nor a fail callback. A later initialization call then tries again, since the guard
            // above only stops a non-empty list.
            providers = new BannerAdProviderPopulateBase(mediation).populate(config.getAdNetworksConfigs(), this);
        }
        // Applies the remembered setting, because setAutoRefreshProvidersSDK may have been called
        // before any provider existed.
        for (BannerProvider provider : providers) {
            provider.setAutoRefresh(autoRefresh);
        }
        startWaterfall(0);
    }

    public void onInitializationFail(@NonNull Mediation mediation) {
        if (AdMediationSDK.isTestModeEnabled()) {
            showTestBanner(mediation);
            return;
        }
        // Failure is reported once; no provider is built or tried.
        notifyFailLoad("SDK is not initialized");
    }

    /**
     * The test view replaces any network banner, full width with wrapped height, and shows the
     * mediation's waterfall and moderation flags.
     */
    private void showTestBanner(@NonNull Mediation mediation) {
        BannerAdTest bannerAdTest = new BannerAdTest(context);
        bannerAdTest.createBanner(mediation.isWaterFallInitialized(), mediation.isModerated());
        onAdViewListener.onAdView(bannerAdTest, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Asks the providers from the index on, skipping those that do not support the size. The
     * provider is marked active before the call, since it may fail at once inside it.
     */
    private void startWaterfall(int index) {
        // Example: with BANNER_300x250, provider A supporting only 320x50 and B supporting
        // 300x250, index 0 skips A and makes B active at index 1. With BANNER_NOT_DEFINED, A would
        // be taken.
        while (index < providers.size()) {
            BannerProvider provider = providers.get(index);
            if (size == AdSize.BANNER_NOT_DEFINED || provider.getSupportedSizes().contains(size)) {
                activeIndex = index;
                AdsATALog.i(String.format("#BANNER ADS MANAGER provider[%d] =%s=", index, provider.getAdNetworkConfig().getName()));
                // A provider is initialized only on its first turn. Later turns, such as a restart
                // from loadNextAd, ask it for a new ad instead.
                if (provider.getInitializationState() == InitializationState.NOT_STARTED) {
                    provider.initializeProviderSDK(context, provider.getAdNetworkConfig().getZone(zone));
                } else {
                    provider.loadNextAd();
                }
                return;
            }
            index++;
        }
        // Reached when no provider from the index on supports the size. At -1, failures are
        // ignored and a late load passes only through isProviderHighestECPM.
        activeIndex = -1;
        // An empty list means no waterfall ran, so neither the log nor the No Fill callback is
        // sent.
        if (!providers.isEmpty()) {
            sendLog(
                new SdkLog.Builder()
                .format("banner")
                .sessionId(sessionId)
                .waterfallIndex(LogService.WF_INDEX_ALL_PROVIDERS_FAILED_AFTER_RETRY)
                .providerId(1)
                .zone(zone)
                .errorCode(LogService.PSEUDOERROR_BANNER_FAILED_TO_LOAD)
                .build()
            );
            notifyFailLoad("No Fill");
        }
    }

    private void notifyFailLoad(final String error) {
        AdsATALog.i("#BANNER ADS MANAGER no banner loaded: " + error);
        if (bannerListener != null) {
            // The listener is copied into a local before the post, so a later setBannerListener
            // call does not change who receives this failure.
            final BannerListener listener = bannerListener;
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onBannerFailLoad(error);
                }
            });
        }
    }

    /**
     * Back to the top provider; called from the container's timer thread.
     */
    public void loadNextAd() {
        // When called off the main thread this is posted, so the restart runs in order with the
        // provider callbacks already queued.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                startWaterfall(0);
            }
        });
    }

    public void setAutoRefreshProvidersSDK(boolean autoRefresh) {
        // Stored as well as passed on, so providers created afterwards get it too.
        this.autoRefresh = autoRefresh;
        for (BannerProvider provider : providers) {
            provider.setAutoRefresh(autoRefresh);
        }
    }

    public void updateProvidersSDK(ProviderUpdateAction action, Activity activity) {
        // Does nothing before initialization, because the list is still empty.
        for (BannerProvider provider : providers) {
            provider.updateProviderSDK(action, activity);
        }
    }

    /**
     * If current thread is main - run in same thread, otherwise use mainHandler for execute code on main thread
     */
    public void runOnMainThread(Runnable runnable) {
        // Compares threads, so a call already on the main thread runs at once instead of waiting
        // behind queued work.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private void sendLog(SdkLog sdkLog) {
        if (logService != null) {
            logService.send(sdkLog);
        }
    }

    @Nullable
    private BannerProvider getActiveProvider() {
        // Null when activeIndex is -1 or lies outside the list.
        return activeIndex >= 0 && activeIndex < providers.size() ? providers.get(activeIndex) : null;
    }

    /**
     * Matches exact config names and returns the first match.
     */
    private int indexOf(String name) {
        for (int i = 0; i < providers.size(); i++) {
            if (providers.get(i).getAdNetworkConfig().getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    // region BannerProvider.Listener

    @Override
    public void onInitializationFailed(final boolean firstTime, final String name) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Failures from a provider that is not active are dropped, so a late failure
                // cannot skip past the provider now being tried.
                if (isProviderActive(name)) {
                    startWaterfall(activeIndex + 1);
                }
            }
        });
    }

    @Override
    public void onLoadSuccess(final String name, final View view, final ViewGroup.LayoutParams layoutParams) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Example: provider 0 is active with eCPM 1.5 and provider 2 loads with eCPM 2.0.
                // It is not active but pays more, so activeIndex becomes 2 and its view is shown.
                // A late provider at 1.0 is ignored.
                if (!isProviderActive(name) && !isProviderHighestECPM(name)) {
                    return;
                }
                // A provider with a higher eCPM takes the place of the active one.
                activeIndex = indexOf(name);
                // Set for every container at once, because the flag is static.
                isBannerAvailable = true;
                BannerProvider provider = providers.get(activeIndex);
                sendLog(
                    new SdkLog.Builder()
                    .format("banner")
                    .sessionId(sessionId)
                    .isOK(true)
                    .waterfallIndex(activeIndex)
                    .providerId(provider.getAdNetworkConfig().getId())
                    .rtbProviderId(provider.getRtbProviderId())
                    .zone(zone)
                    .errorCode(LogService.PSEUDOERROR_BANNER_LOAD)
                    .build()
                );
                onAdViewListener.onAdView(view, layoutParams);
                if (bannerListener != null) {
                    bannerListener.onBannerLoad(name);
                }
            }
        });
    }

    @Override
    public void onLoadFailed() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only the active provider sends this, so the waterfall steps to the one after it.
                // With no active provider (-1) the failure is ignored.
                if (activeIndex >= 0) {
                    startWaterfall(activeIndex + 1);
                }
            }
        });
    }

    @Override
    public void onClick() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The click goes to whichever provider is active when the runnable runs, not when
                // the click was sent.
                BannerProvider provider = getActiveProvider();
                if (bannerListener != null && provider != null) {
                    bannerListener.onBannerClicked(provider.getAdNetworkConfig().getName());
                }
            }
        });
    }

    // endregion

    // region BannerProvider.BannerInfoProvider

    @Override
    public AdSize getSize() {
        return size;
    }

    @Override
    public int getContainerWidthDp() {
        // The container is asked each time, so providers see its current size after a layout
        // change.
        return containerInfoProvider.getBannerContainerWidthDp();
    }

    @Override
    public int getContainerHeightDp() {
        return containerInfoProvider.getBannerContainerHeightDp();
    }

    @Override
    public int getContainerWidthPx() {
        return containerInfoProvider.getBannerContainerWidthPx();
    }

    @Override
    public int getContainerHeightPx() {
        return containerInfoProvider.getBannerContainerHeightPx();
    }

    @Override
    public boolean isProviderActive(String name) {
        BannerProvider provider = getActiveProvider();
        return provider != null && provider.getAdNetworkConfig().getName().equals(name);
    }

    /**
     * True when the named provider's eCPM is higher than the active provider's, or when no
     * provider is active any more (the waterfall ended without a banner) and a late one loads.
     */
    @Override
    public boolean isProviderHighestECPM(String name) {
        BannerProvider active = getActiveProvider();
        int index = indexOf(name);
        // An unknown name never wins.
        if (index < 0) {
            return false;
        }
        if (active == null) {
            return true;
        }
        // Strictly greater, so an equal eCPM does not replace the active provider.
        return ecpm(providers.get(index).getAdNetworkConfig()) > ecpm(active.getAdNetworkConfig());
    }

    private static double ecpm(AdNetworkConfig config) {
        try {
            // Example: "2.5" gives 2.5, while null or text such as "n/a" throws and counts as 0.
            return Double.parseDouble(config.getEcpm());
        } catch (Throwable x) {
            return 0;
        }
    }

    // endregion
}
