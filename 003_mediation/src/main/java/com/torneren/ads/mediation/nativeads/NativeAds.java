package com.torneren.ads.mediation.nativeads;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.mediation.AdMediationSDK;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.LogService;
import com.torneren.ads.mediation.SdkLog;
import com.torneren.ads.mediation.logger.AdsATALog;

import java.util.ArrayList;
import java.util.List;

/**
 * NativeAds: loads native ads through the configured providers.
 * It is instantiated for every {@link NativeAdsManager#loadAd} call.
 * <p>
 * Stores the {@link NativeAds.AdLoadListener} that's passed in {@link NativeAdsManager#loadAd}
 * Delegates the {@link NativeAdProvider} method calls
 * {@link NativeAdProvider.OnAdLoadListener} and {@link NativeAdProvider.OnAdClickListener}
 * to original listener
 */
public final class NativeAds implements NativeAdProvider.OnAdLoadListener, NativeAdProvider.OnAdClickListener {

    /**
     * Every running request is held here from start until completion. Callbacks check membership
     * through isCompleted, so any callback that arrives after the request finished is ignored.
     */
    private static final List<NativeAds> adRequests = new ArrayList<>();

    private final Context context;
    @Nullable
    private final String zone;
    private final int count;
    private final boolean random;
    private final boolean async;
    private final AdLoadListener adLoadListener;

    /**
     * List to combine all {@link #ads} in case of {@link #count} > 1
     */
    private final List<NativeAd> ads = new ArrayList<>();
    private final NativeAdsManager nativeAdsManager;
    /**
     * Stores of all {@link AdNetworkConfig}s
     */
    private final List<AdNetworkConfig> adNetworkConfigs;
    /**
     * max {@code attemptCount}
     */
    public static final int MAX_ATTEMPT_COUNT = 5;
    /**
     * Index of current priority {@link AdNetworkConfig}
     */
    private int currentProviderIndex;

    /**
     * Records which waterfall index delivered the most recent successful batch.
     */
    private int lastLoadedProviderIndex;
    /**
     * Number of failed attempts
     */
    int attemptCount = 0;

    /**
     * Generated once per request, so every log entry for this load shares the same session id.
     */
    private String sessionId = "";

    /**
     * Creates one request and starts the waterfall. It does nothing except log when the manager is
     * not initialized or has no configs, so the listener then gets no callback at all.
     */
    protected static void loadAd(@NonNull NativeAdsManager nativeAdsManager,
                                 @NonNull Context context, @Nullable String zone, int count, boolean random, boolean async,
                                 AdLoadListener adLoadListener
    ) {
        if (!nativeAdsManager.isInitialized()) {
            AdsATALog.i("#NativeAds" + " NOTIFICATION: There is no available Native AdProvider. Probably you didn't initialize this adType.");
            return;
        }

        List<AdNetworkConfig> adNetworkConfigs = nativeAdsManager.getAdNetworkConfigs();
        if (adNetworkConfigs != null && adNetworkConfigs.size() != 0) {
            NativeAds adapter = new NativeAds(nativeAdsManager, context, zone,
                    adNetworkConfigs, count, random, async, adLoadListener);
            // Registered before the first step runs. A provider that answers synchronously must
            // find the request still active.
            synchronized (adRequests) {
                adRequests.add(adapter);
            }

            AdsATALog.i(String.format("#NativeAds" + ": Start loading %s providers, count=%d, random=%b, async=%b",
                    adNetworkConfigs.size(), count, random, async));
            // RETRY_SAME_PROVIDER is used only to bump attemptCount to 1 before the first pass
            // over the index-0 provider.
            adapter.makeStep(Action.RETRY_SAME_PROVIDER);
        } else {
            AdsATALog.i("#NativeAds" + " NOTIFICATION: There is no available Native AdProvider. Probably you didn't initialize this adType.");
        }
    }

    private NativeAds(NativeAdsManager nativeAdsManager, Context context, @Nullable String zone,
                      List<AdNetworkConfig> adNetworkConfigs, int count, boolean random, boolean async,
                      AdLoadListener adLoadListener){
        this.nativeAdsManager = nativeAdsManager;
        this.context = context;
        this.zone = zone;
        this.adNetworkConfigs = adNetworkConfigs;
        this.count = count;
        this.random = random;
        this.async = async;
        this.adLoadListener = adLoadListener;
        sessionId = nativeAdsManager.getMediationContext().generateSessionId("native");
    }

    private void onCompletion() {
        synchronized (adRequests) {
            adRequests.remove(this);
            // Removal is by identity. Removing a request that is already gone has no effect.
            System.gc();
        }
    }

    private boolean isCompleted() {
        return !adRequests.contains(this);
    }

    private void loadAd() {
        // Test mode bypasses every provider. Async mode delivers count separate one-ad lists; sync
        // mode delivers one list of count ads.
        if (AdMediationSDK.isTestModeEnabled()) {
            if (async) {
                for (int i = 0; i < count; i++) {
                    List<NativeAd> testAds = new ArrayList<>();
                    NativeAd ad = new TestNativeAd(context);
                    testAds.add(ad);
                    if (adLoadListener != null) {
                        adLoadListener.onLoadAd(testAds, "test");
                    }
                }
            } else {
                List<NativeAd> testAds = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    NativeAd ad = new TestNativeAd(context);
                    testAds.add(ad);
                }
                if (adLoadListener != null) {
                    adLoadListener.onLoadAd(testAds, "test");
                }
            }
            onCompletion();
            return;
        }

        // check for providers capacity and number of failed attempts
        if (adNetworkConfigs.size() <= currentProviderIndex || attemptCount > MAX_ATTEMPT_COUNT) {
            // Passing the end of the list wraps back to the first provider and counts one more
            // pass. Example: with 3 providers and count 2, index 3 resets to 0 and attemptCount
            // goes from 1 to 2. Passes stop once attemptCount reaches MAX_ATTEMPT_COUNT, and so do
            // retries of the same provider, whose makeStep has already counted the attempt.
            currentProviderIndex = 0;
            // With count 1, a full pass with no ad ends the request instead of starting another
            // pass. Example: 3 providers all fail, index 3 is reached and the all-providers
            // failure is reported.
            if (attemptCount >= MAX_ATTEMPT_COUNT ||
                    count == 1 && ads.size() == 0) { // NOTE: for single ad load we need only the one with highest priority
                // deliver whatever ads were accumulated so far
                if (ads.size() > 0 && adLoadListener != null) {
                    // A partial result still counts as success. Example: count 4 with 3
                    // accumulated delivers 3 ads; async mode has delivered them piece by piece.
                    if (!async) {
                        adLoadListener.onLoadAd(ads, "");
                    }
                } else {
                    // call notifyFailLoadAd method in case of we can't load any Ad instance
                    notifyFailLoadAdAllProviders();
                }
                onCompletion();
                return;
            } else {
                attemptCount++;
            }
        }

        // get requested by capacity ad network
        AdNetworkConfig adNetworkConfig = adNetworkConfigs.get(currentProviderIndex);
        String providerName = adNetworkConfig.getName();

        AdsATALog.i(String.format("#NativeAds: Selected provider %s",
                providerName));

        // init provider

        NativeAdProvider provider = sharedProvider(providerName);

        boolean skipRTB = false;

        if (adLoadListener != null) {
            // Asked again on every step, so the listener may change its answer while the waterfall
            // is running.
            skipRTB = adLoadListener.onShouldSkipRTBProviders();
        }

        if (provider == null) {
            AdsATALog.i(String.format("#NativeAds"
                    + ": Unreachable provider %s", providerName));
            AdsATALog.i("#NativeAds" + ": Trying NEXT one");
            // try load ad with next providers
            this.makeStep(Action.TRY_NEXT_PROVIDER);
        } else if (provider.isRTB() && skipRTB) {
            AdsATALog.i(String.format("#NativeAds"
                    + ": RTB Provider Skiped by DELEGATE >> id = %s", providerName));
            AdsATALog.i("#NativeAds" + ": Trying NEXT one");
            // try next provider, skip RTBProvider
            this.makeStep(Action.TRY_NEXT_PROVIDER);

        } else {
            AdsATALog.i(String.format("#NativeAds"
                    + ": REQUEST ADS on provider %s", providerName));

            // requesting the remaining number of native ads
            provider.loadAd(zone, count - ads.size());
        }
    }

    /**
     * Each step moves the waterfall and loads again. Any other action ends the request.
     */
    private void makeStep(Action action) {
        switch (action) {
            case RETRY_SAME_PROVIDER:
                // A retry of the same provider uses up an attempt, the same as a wrap-around pass.
                this.attemptCount++;
                this.loadAd();
                break;
            case TRY_NEXT_PROVIDER:
                this.currentProviderIndex++;
                this.loadAd();
                break;
            default:
                this.onCompletion();
        }
    }


    @Override
    public void onLoadAdSuccess(final List<NativeAd> nativeAds, final NativeAdProvider provider) {
        if (isCompleted()) return;

        // Registered on success so that clicks on these ads are logged with this request's
        // session.
        provider.setOnAdClickListener(this);

        if (nativeAds != null) {
            lastLoadedProviderIndex = currentProviderIndex;
            // The result is handled on the main looper. The log records the index at run time, and
            // notifyLoadAd expects the index to still point at the provider that delivered.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sendLog(new SdkLog.Builder()
                            .format("native")
                            .sessionId(sessionId)
                            .isOK(true)
                            .waterfallIndex(currentProviderIndex)
                            .providerId(provider.getProviderId())
                            .rtbProviderId(provider.getRtbProviderId())
                            .build());
                    notifyLoadAd(nativeAds);
                }
            });
        } else {
            // A null list is treated exactly like a provider failure, so the listener still
            // chooses the next action.
            onLoadAdFailed("ERROR parsing received Ad", provider);
        }
    }

    @Override
    public void onLoadAdFailed(String error, final NativeAdProvider provider) {
        if (isCompleted()) return;

        // Failure handling also runs on the main looper. The listener's answer there decides the
        // next step.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sendLog(new SdkLog.Builder()
                        .format("native")
                        .sessionId(sessionId)
                        .waterfallIndex(currentProviderIndex)
                        .providerId(provider.getProviderId())
                        .rtbProviderId(provider.getRtbProviderId())
                        .errorCode(LogService.ERROR_PROVIDER_NOT_SHOWN)
                        .build());
                Action action = notifyFailLoadAd(error);
                makeStep(action);
            }
        });
    }

    @Override
    public void onAdClick(NativeAdProvider provider) {
        sendLog(new SdkLog.Builder()
                .format("native")
                .sessionId(sessionId)
                .isOK(true)
                .isClicked(true)
                .waterfallIndex(currentProviderIndex)
                .providerId(provider.getProviderId())
                .rtbProviderId(provider.getRtbProviderId())
                .build());
    }

    /**
     * Uses currentProviderIndex, not the name argument, to pick the config. The name serves only
     * for logging.
     */
    private NativeAdProvider sharedProvider(String providerName) {


        AdNetworkConfig adNetworkConfig = adNetworkConfigs.get(currentProviderIndex);
        AdsATALog.i((String.format("#NativeAds" + ": init provider %s: %s", adNetworkConfig.getName(), adNetworkConfig.getEcpm())));

        return nativeAdsManager.getProvider(context, adNetworkConfig, this);
    }

    /**
     * In case of ADS Array Lenght >= Requested Ads Count or Async mode Delegates Ads Array Reference to {@link AdLoadListener}
     * Otherwise continues loading Ads with the next provider, or from the first one when not random
     *
     * @param nativeAds loaded ads, never {@code null}
     */
    private void notifyLoadAd(List<NativeAd> nativeAds) {
        // Stays empty when the index lies outside the list, and the ads are still accepted.
        String providerName = "";

        if (currentProviderIndex < adNetworkConfigs.size()) {
            AdNetworkConfig adNetworkConfig = adNetworkConfigs.get(currentProviderIndex);
            providerName = adNetworkConfig.getName();
        } else {
            AdsATALog.i((String.format("#NativeAds" +
                            ": Current Provider Index = %s is not in Providers Queue range = {0,%s}",
                    currentProviderIndex, adNetworkConfigs.size())));
        }

        AdsATALog.i(String.format("#NativeAds" + ": Did load ad >> provider id %s", providerName));
        // add loaded ads to queue
        this.ads.addAll(nativeAds);
        //  Provide ads to manager in one of two cases:
        if (async) {
            // 1. Async mode: every piece is provided as soon as any ad network delivers it
            if (adLoadListener != null) {
                adLoadListener.onLoadAd(nativeAds, providerName);
            }
            // and check if need to load more ads
            if (ads.size() < count) {
                if (random) {
                    // In random mode the waterfall continues with the provider after the one that
                    // delivered.
                    makeStep(Action.TRY_NEXT_PROVIDER);
                } else {
                    // In non-random mode the next request starts again from the highest-priority
                    // provider. Calling loadAd directly does not use up an attempt.
                    currentProviderIndex = 0;
                    loadAd();
                }
            } else {
                onCompletion();
            }

        } else if (!async && ads.size() < count) {
            if (random) {
                makeStep(Action.TRY_NEXT_PROVIDER);
            } else {
                currentProviderIndex = 0;
                loadAd();
            }
        } else {
            // 2. The number of requested ads is already accumulated after series of loadings
            if (adLoadListener != null) {
                adLoadListener.onLoadAd(ads, providerName);
            }
            onCompletion();
        }

    }

    /**
     * Asks {@link #adLoadListener} which step to take next after a failed load
     *
     * @param error message string: error description
     * @return step: can be one of the {@link Action}
     */
    private Action notifyFailLoadAd(String error) {

        String providerName = "";

        if (currentProviderIndex < adNetworkConfigs.size()) {
            AdNetworkConfig adNetworkConfig = adNetworkConfigs.get(currentProviderIndex);
            providerName = adNetworkConfig.getName();
        } else {
            AdsATALog.i((String.format("#NativeAds" +
                            ": Current Provider Index = %s is not in Providers Queue range = {0,%s}",
                    currentProviderIndex, adNetworkConfigs.size())));
        }

        AdsATALog.i(String.format("#NativeAds" + ": Did FAIL load ad >> provider id %s", providerName));

        Action action = Action.NONE;

        if (adLoadListener != null) {
            action = adLoadListener.onFailLoadAd(error, providerName);
            // A listener that returns null stops loading, the same as returning NONE.
            if (action == null) action = Action.NONE;
        }

        switch (action) {
            case RETRY_SAME_PROVIDER:
                AdsATALog.i("#NativeAds" + ": Trying SAME one");
                break;
            case TRY_NEXT_PROVIDER:
                AdsATALog.i("#NativeAds" + ": Trying NEXT one");
                break;
            default:
                AdsATALog.i(String.format("#NativeAds" + ": STOPED loading by Delegate >> %s", adLoadListener));
                // Ends the request before makeStep receives NONE.
                this.onCompletion();
        }
        return action;
    }

    /**
     * Force call the {@link #adLoadListener}.{@link AdLoadListener#onFailLoadAdAllProviders()} in main thread.
     * It must be called in case of no ad loaded from all providers
     */
    private void notifyFailLoadAdAllProviders() {

        AdsATALog.i("#NativeAds" + ": All Providers did FAIL load ad");

        if (adLoadListener != null) {
            // Posted to the main looper, so the listener is called later even when the failure was
            // detected synchronously.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adLoadListener.onFailLoadAdAllProviders();
                }
            });
        }
    }

    private void sendLog(SdkLog sdkLog) {
        nativeAdsManager.sendLog(sdkLog);
    }

    public interface AdLoadListener {
        void onLoadAd(List<NativeAd> nativeAds, String providerName);

        Action onFailLoadAd(String error, String providerName);

        void onFailLoadAdAllProviders();

        /**
         * If returns {@code true} RTB Providers will be skipped during load
         *
         * @return true if Delegate want to skip RTB Providers
         */
        boolean onShouldSkipRTBProviders();
    }

    /**
     * NONE stops the waterfall. RETRY_SAME_PROVIDER costs an attempt. TRY_NEXT_PROVIDER advances
     * the index and may wrap to a new pass.
     */
    public enum Action {
        NONE, RETRY_SAME_PROVIDER, TRY_NEXT_PROVIDER
    }

}
