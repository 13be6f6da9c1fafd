/*
 * Runs interstitial mediation over a priority-ordered provider list built by an adapter, with this
 * manager registered as every provider's listener. Loading is a chain:
 * createProviderPriorityLists, then initializeAllProviders (or the immediate-caching flag), starts
 * one provider, and each provider's load callback starts the next until loadedProviderCount
 * reaches the cache size. A show request walks the list from adProviderIndex, showing the first
 * matching available provider, starting an RTB request and resuming from the RTB callbacks, or
 * falling back to reservedProvider. A 10-second main-thread re-check restarts loading while
 * nothing has loaded. An activity must be set before anything can load or show.
 */
package com.torneren.ads.mediation.interstitialads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.mediation.AdFormatConfig;
import com.torneren.ads.mediation.InterstitialAdFormatConfig;
import com.torneren.ads.mediation.LogService;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.RewardAdFormatConfig;
import com.torneren.ads.mediation.RewardSettings;
import com.torneren.ads.mediation.SdkLog;
import com.torneren.ads.mediation.common.ProviderUpdateAction;
import com.torneren.ads.mediation.logger.AdsATALog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Mediates a waterfall of interstitial providers in list order, caching up to the configured cache
 * size and showing the first available one. State is plain fields with no locking: the re-check
 * task waits on its own executor thread, then runs its pass on the main thread.
 */
public final class InterstitialAdsManager implements InterstitialProvider.Listener {
    /**
     * Fallback cache size, used when the interstitial config is missing, of another type, or has a
     * non-positive cache size.
     */
    private static final int ACTIVE_PROVIDER_LIMIT = 2;
    /**
     * Delay in seconds between passes of the checkInitialization re-check.
     */
    private static final int REINIT_INTERVAL_SEC = 10;

    @NonNull private final LogService logService;
    @NonNull private final MediationContext mediationContext;
    /**
     * Returns the type set by the last createProviderPriorityLists call; it also answers
     * Listener.getAdType for the providers.
     */
    @Override
    public String getAdType() {return mAdType;}

    public InterstitialAdsManager(@NonNull MediationContext mediationContext, @NonNull LogService logService) {
        this.logService = logService;
        this.mediationContext = mediationContext;
    }

    /**
     * Held weakly, so getActivity can return null; init, show and the first-load and load-fail
     * callbacks then do nothing.
     */
    public void setActivity(Activity activity) {this.activityRef = new WeakReference<Activity>(activity);}
    @Nullable public Activity getActivity() { return activityRef.get(); }
    public void setInterstitialListener(InterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }
    @Nullable public InterstitialListener getInterstitialListener() { return interstitialListener;}
    @NonNull private MediationContext getMediationContext() { return mediationContext;}

    /**
     * List order is priority order; index 0 is tried first on every show and is the initial
     * reservedProvider.
     */
    private List<InterstitialProvider> adProvidersList = new ArrayList<>();
    /**
     * Cursor of the current waterfall walk. It stays on an RTB slot while its request is pending,
     * so the RTB callbacks continue from it.
     */
    private int adProviderIndex = 0;
    /**
     * Waterfall index of the last shown provider, kept for click logs after adProviderIndex resets
     * to 0.
     */
    private int shownProviderIndex = 0;
    /**
     * Fallback for displayInterstitial: the first provider after list creation, then the last
     * provider that loaded or was shown.
     */
    private InterstitialProvider reservedProvider = null;
    private boolean initializationStarted = false;
    private boolean firstAdLoad = true;
    private boolean isShowing;
    /**
     * Limit mode of the walk in progress; onRtbLoadSuccess and onRtbLoadFailed read it because the
     * walk resumes asynchronously.
     */
    private boolean isWithLimit;
    private boolean allInitialized = false;
    /**
     * True while an RTB request started for a show is pending; both showInterstitial overloads
     * ignore calls until an RTB callback clears it.
     */
    private boolean isInitializedWaiting = false;
    /**
     * Loads counted since the last reset; compared with getCacheSize to decide when to stop or
     * restart the loading chain.
     */
    private int loadedProviderCount = 0;
    private int rtbProviderCount = 0;
    /**
     * Set when a show is asked for before any provider exists, so onLoadSuccess can show the first
     * ad that loads.
     */
    private boolean tryShowWhenNotInitialized = false;
    /**
     * Zone of the pending show. It is used by RTB callbacks, the auto-show in onLoadSuccess and
     * click logs.
     */
    private String zoneToShow = null;
    private String mAdType = "interstitial";
    private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScheduledExecutorService checkInitializationWorker = null;
    private ScheduledFuture checkInitializationFuture = null;
    @Nullable private InterstitialListener interstitialListener;
    private String sessionId = "";

    /**
     * Example: a config cache size of 3 gives 3; 0 or a negative size gives 2; a null or
     * non-interstitial config also gives 2, since instanceof is false for null.
     */
    private int getCacheSize() {
        final AdFormatConfig adFormatConfig = getMediationContext().getAdFormatConfig(getAdType());

        if (!(adFormatConfig instanceof InterstitialAdFormatConfig)) {
            return ACTIVE_PROVIDER_LIMIT;
        }

        final InterstitialAdFormatConfig interstitialAdFormatConfig = (InterstitialAdFormatConfig) adFormatConfig;
        return interstitialAdFormatConfig.getCacheSize() > 0 ? interstitialAdFormatConfig.getCacheSize() : ACTIVE_PROVIDER_LIMIT;
    }

    /**
     * Returns the weight of the first provider in list order that is available for zoneToShow, not
     * a maximum over the list; 0 when none is.
     */
    public int getHighestAvailableWeight() {
        for (int inx = 0 ; inx < adProvidersList.size(); inx++) {
            final InterstitialProvider providerInst = adProvidersList.get(inx);
            if (providerInst.isAvailable(zoneToShow)){
                return providerInst.getAdNetworkConfig().getWeight();
            }
        }

        return 0;
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Checks whether an ad is ready for showing
     * @param adType ad type, "interstitial" matches any provider
     * @param zone A unique zone ID (from ad dashboard) or null for default
     * @return true if ads is available
     */
    public boolean isAvailable(String adType, String zone) {
        // RTB providers load only when a show starts, so an all-RTB waterfall reports available
        // without asking any provider.
        if (isOnlyRTBWaterfall()) {
            return true;
        }
        for (int inx = 0 ; inx < adProvidersList.size(); inx++) {
            final InterstitialProvider providerInst = adProvidersList.get(inx);

            // The type "interstitial" matches every provider; any other value must equal the
            // provider's own type.
            if ((adType.equals("interstitial") || providerInst.getAdType().equals(adType)) && providerInst.isAvailable(zone)){
                return true;
            }
        }

        // This query has a side effect: with nothing available, the cache full and providers left,
        // it zeroes the count and starts loading the next provider.
        if (!allInitialized && loadedProviderCount == getCacheSize()) {
            loadedProviderCount = 0;
            startInitializationNextProvider();
        }

        return false;
    }

    public boolean isInitialized() {
        return adProvidersList.size() > 0;
    }
    /**
     * Shows an interstitial ad
     * @param zone A unique zone ID (from ad dashboard) or null for default
     */
    public void showInterstitial(String zone) {
        // Ignored while an RTB request is pending, so a second request cannot restart the walk
        // mid-auction.
        if (!isInitializedWaiting) {
            displayInterstitial("interstitial", zone);
        }
    }

    /**
     * Shows an ad of the given type
     * @param adType ad type, "interstitial" matches any provider
     * @param zone A unique zone ID (from ad dashboard) or null for default
     */
    public void showInterstitial(String adType, String zone) {
        if (!isInitializedWaiting) {
            displayInterstitial(adType, zone);
        }
    }

    private void displayInterstitial(String adType, String zone) {
        // With no providers yet, the request is remembered for onLoadSuccess and logged. The walk
        // still runs below, logs an empty queue and returns false.
        if (!isInitialized()) {
            tryShowWhenNotInitialized = true;
            zoneToShow = zone;

            sendLog(
                new SdkLog.Builder()
                .format(adType)
                .providerId(1)
                .errorCode(LogService.ERROR_SDK_NOT_STARTED)
                .sessionId("2")
                .build()
            );
        }

        Activity activity = getActivity();

        // With no activity nothing is shown and no failure callback fires.
        if (activity != null && !findProviderToShowAd(activity, adType, zone)) {
            boolean forceShow = true;

            if (getInterstitialListener() != null) {
                // The listener's return value decides whether to fall back to reservedProvider;
                // with no listener the fallback always runs.
                forceShow = getInterstitialListener().onInterstitialFailedToShow(adType);
            }

            if (forceShow) {
                if (reservedProvider != null) {
                    try {
                        // An RTB reserved provider cannot show directly; it starts a request, and
                        // the outcome arrives in onRtbLoadSuccess or onRtbLoadFailed.
                        if (reservedProvider.isRTB()){
                            zoneToShow = zone;
                            reservedProvider.initializeProviderSDK(activity, zone);
                            isInitializedWaiting = true;
                        } else {
                            reservedProvider.showAd(zone);
                        }
                        AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %s AdProvider[reserved] =%s= show.", adType, reservedProvider.getAdNetworkConfig().getName()));
                    } catch (Exception e) {
                        AdsATALog.e(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %s AdProvider[reserved] =%s= failed show: %s", adType, reservedProvider.getAdNetworkConfig().getName(), e.getMessage()));
                    }
                }
            }
        }
    }

    /**
     * Contextual looping of waterfall
     */
    protected boolean findProviderToShowAd(Activity activity, String adType, String zone){
        // The first pass respects each provider's show limits; findProviderToShowAd drops them
        // only after a limited pass runs off the end.
        return findProviderToShowAd(activity, adType, zone, true);
    }

    /**
     * Contextual looping of waterfall
     * @param withLimit whether providers' show limits are respected
     * @return true if an ad was shown or an RTB request was started
     */
    protected boolean findProviderToShowAd(Activity activity, String adType, String zone, boolean withLimit) {
        // Stored in a field because RTB callbacks resume the walk later with this same mode.
        this.isWithLimit = withLimit;
        if (adProvidersList.size() > 0) {
            // Reached when a walk runs past the last provider, either in the unlimited pass or
            // right after a type-mismatch skip. It resets the cursor and reports failure.
            if (adProvidersList.size() <= adProviderIndex) {
                adProviderIndex = 0;

                if (!allInitialized && loadedProviderCount == getCacheSize()) {
                    loadedProviderCount = 0;
                    startInitializationNextProvider();
                }

                AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: There is no available %s AdProvider. Probably was initialized wrong adType.", adType));
                sendLog(
                    new SdkLog.Builder()
                    .format(adType)
                    .sessionId(this.sessionId)
                    .waterfallIndex(LogService.WF_INDEX_ALL_PROVIDERS_FAILED_AFTER_RETRY)
                    .providerId(1)
                    .zone(zone)
                    .errorCode(LogService.ERROR_PROVIDER_NOT_SHOWN)
                    .build()
                );
                return false;
            } else {
                // Get current SDK by index from local list
                final InterstitialProvider providerInst = adProvidersList.get(adProviderIndex);

                // Check current SDK has required type
                if (adType.equals("interstitial") || providerInst.getAdType().equals(adType)) {
                    // An RTB slot ends the walk here and returns true. adProviderIndex stays on
                    // this slot, so onRtbLoadFailed can step past it.
                    if (providerInst.isRTB()){
                        zoneToShow = zone;
                        isInitializedWaiting = true;
                        providerInst.initializeProviderSDK(activity, zone);
                        return true;
                    } else {
                        // Check current SDK is available for showing
                        if (providerInst.isAvailable(zone) && (providerInst.shouldShow() || !isWithLimit)) {
                            tryShowWhenNotInitialized = false;
                            isShowing = true;
                            providerInst.showAd(zone);
                            providerInst.incShow();
                            AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %s AdProvider[%d] =%s= show.", adType, adProviderIndex, providerInst.getAdNetworkConfig().getName()));
                            sendLog(
                                new SdkLog.Builder()
                                .format(adType)
                                .sessionId(this.sessionId)
                                .isOK(true)
                                .waterfallIndex(adProviderIndex)
                                .providerId(providerInst.getAdNetworkConfig().getId())
                                .rtbProviderId(providerInst.getRtbProviderId())
                                .zone(zone)
                                .build()
                            );

                            // The shown provider becomes the fallback and the target of dismiss.
                            reservedProvider = providerInst;

                            // Showing the last provider while the cache is full means the list was
                            // used up. The count is set to 1, so the chain loads one more provider
                            // before it stops again.
                            if (!allInitialized && loadedProviderCount == getCacheSize() && adProviderIndex == adProvidersList.size() - 1) {
                                loadedProviderCount = 1;
                                startInitializationNextProvider();
                            }

                            // Reset provider index in order to come to top priority SDK at next session
                            shownProviderIndex = adProviderIndex;
                            adProviderIndex = 0;
                            return true;
                        } else {
                            // Initialize current SDK
                            providerInst.initializeProviderSDK(activity, null);

                            sendLog(
                                new SdkLog.Builder()
                                .format(adType)
                                .sessionId(this.sessionId)
                                .waterfallIndex(adProviderIndex)
                                .providerId(providerInst.getAdNetworkConfig().getId())
                                .rtbProviderId(providerInst.getRtbProviderId())
                                .zone(zone)
                                .errorCode(LogService.ERROR_PROVIDER_NOT_SHOWN)
                                .build()
                            );
                            // Set next provider index
                            adProviderIndex++;

                            // Example with three unavailable non-RTB providers: indexes 0, 1 and 2
                            // are each asked to load and logged. Index 3 triggers resetBan and a
                            // second pass from 0 without limits; that pass reaches index 3 again
                            // and returns false. Each provider is thus asked to load twice, and
                            // recursion depth stays near twice the list size.
                            if (isWithLimit && adProviderIndex >= adProvidersList.size()) {
                                adProviderIndex = 0;
                                resetBan();
                                return findProviderToShowAd(activity, adType, zone, false);
                            } else {
                                return findProviderToShowAd(activity, adType, zone, isWithLimit);
                            }
                        }
                    }
                } else {
                    // Set next provider index
                    adProviderIndex++;
                    // A type-mismatched provider is skipped with the same limit mode. No load
                    // request or log is made for it.
                    return findProviderToShowAd(activity, adType, zone, withLimit);
                }
            }
        } else {
            // Empty provider list: no walk is possible, so an empty-queue log is sent and false is
            // returned.
            AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: There is no ready %s AdProviders. Please check isAvailableAd(AdMediationSDK.%s) method or use callbacks.", adType, adType.toUpperCase()));
            sendLog(
                new SdkLog.Builder()
                .sessionId(this.sessionId)
                .format(adType)
                .providerId(1)
                .zone(zone)
                .errorCode(LogService.ERROR_PROVIDER_EMPTY_QUEUE)
                .build()
            );
            return false;
        }
    }

    private void resetBan() {
        for (int inx = 0 ; inx < adProvidersList.size(); inx++) {
            adProvidersList.get(inx).resetBan();
        }
    }

    /**
     * Start initialization the first not loaded SDK in loop
     */
    private void startInitializationNextProvider() {
        startInitializationNextProvider(true);
    }

    /**
     * Starts loading the first non-RTB provider whose state is 0. When every one has started, a
     * second pass with false re-initializes the first non-RTB provider. rtbProviderCount is
     * counted again on every call, so it reaches the list size only when every provider is RTB.
     */
    void startInitializationNextProvider(boolean onlyNotStarted) {
        // Loading needs an activity. Once allInitialized is set, no more providers are started
        // until the re-check or stop clears it.
        Activity activity = getActivity();

        if (activity == null || allInitialized) {
            return;
        }

        // Set only when the loop reaches the last provider, that provider is non-RTB, and it has
        // already started; a trailing RTB provider never sets it.
        boolean forceInit = false;
        rtbProviderCount = 0;
        for (int inx = 0 ; inx < adProvidersList.size(); inx++) {
            final InterstitialProvider providerInst = adProvidersList.get(inx);
            if (providerInst.isRTB()) {
                rtbProviderCount++;
            } else {
                if (providerInst.getInitializationState() == InitializationState.NOT_STARTED || !onlyNotStarted) {
                    providerInst.initializeProviderSDK(activity, null);
                    // allInitialized turns true only when the provider just started is the last in
                    // the list. Example: [A started, B not started] starts B and sets it; [A not
                    // started, B] starts only A.
                    if (inx == adProvidersList.size() - 1) {
                        allInitialized = true;
                    }

                    break;
                } else if (inx == adProvidersList.size() - 1) {
                    forceInit = true;
                }
            }
        }

        // rtbProviderCount was recounted above, unless the loop broke early. Example: [R1, R2]
        // both RTB gives 2 == size, so the chain is done.
        if (isOnlyRTBWaterfall()) {
            allInitialized = true;
        }

        // Second pass: every non-RTB provider has started, so the first non-RTB one is asked to
        // load again.
        if (forceInit && onlyNotStarted){
            startInitializationNextProvider(false);
        }
    }

    public void createProviderPriorityLists(String adType, InterstitialAdProviderPopulateAdapter populateAdapter, boolean startCachingImmediately) {
        AdsATALog.i(String.format("%s module initialization started.", adType));

        try {
            // These resets give the new list a fresh walk and RTB count; isOnlyRTBWaterfall stays
            // false for a non-empty list until startInitializationNextProvider recounts.
            mAdType = adType;
            adProviderIndex = 0;
            rtbProviderCount = 0;
            // The adapter receives this manager as each provider's listener. A
            // NullPointerException from the adapter or from a null list is handled below as "no
            // providers", with an empty list.
            adProvidersList = populateAdapter.populate(this);

            if (adProvidersList.size() > 0) {
                reservedProvider = adProvidersList.get(0);
                // A fresh session id tags the logs of the coming shows; onAdClosed replaces it
                // after each closed ad.
                sessionId = mediationContext.generateSessionId(getAdType());
                // Without this flag nothing loads until initializeAllProviders is called.
                // notifyInterstitialLoadFail also stays silent until then, because
                // initializationStarted is false.
                if (startCachingImmediately) {
                    initializeAllProviders();
                }
                AdsATALog.i(String.format("==========\nInstantiating %sProvider with the highest eCPM...", adType));
            } else {
                AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: There is no available %s AdProvider for further initialization.", adType));
                notifyInterstitialLoadFail();
            }
        } catch (NullPointerException e) {
            adProvidersList = new ArrayList<>();
            AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: There is no available %s AdProvider for further initialization.", adType));
            notifyInterstitialLoadFail();
        }
    }

    /**
     * Check for initialization process start
     * @return true if was started
     */
    public boolean isInitializationStarted() {
        return initializationStarted;
    }

    /**
     * Reset state and stop all providers
     */
    public void stop() {
        // The provider list, session id, isShowing, isInitializedWaiting and zoneToShow are kept,
        // so initializeAllProviders can restart over the same providers.
        initializationStarted = false;
        firstAdLoad = true;
        adProviderIndex = 0;
        reservedProvider = null;
        allInitialized = false;
        loadedProviderCount = 0;
        rtbProviderCount = 0;
        tryShowWhenNotInitialized = false;
        // The re-check ends with the cycle; initializeAllProviders starts a new one.
        if (checkInitializationWorker != null) {
            checkInitializationWorker.shutdownNow();
            checkInitializationWorker = null;
            checkInitializationFuture = null;
        }

        // Each provider is stopped after the manager state is reset, so callbacks arriving during
        // stop see a fresh cycle.
        for (int inx = 0 ; inx < adProvidersList.size(); inx++) {
            InterstitialProvider providerInst = adProvidersList.get(inx);
            providerInst.stop();
        }
    }

    /**
     * Start full initialization cycle
     */
    public void initializeAllProviders() {
        // Must come first: notifyFirstInterstitialLoad, notifyInterstitialLoadFail and
        // updateProvidersSDK all return early while it is false.
        initializationStarted = true;
        startInitializationNextProvider();
        // An all-RTB waterfall has nothing to cache ahead of time, so no re-check is scheduled.
        // With no activity, rtbProviderCount is not recounted, and the check is scheduled.
        if (!isOnlyRTBWaterfall())
            checkInitialization();
    }

    /**
     * Check full initialization cycle
     */
    void checkInitialization() {
        // Created lazily and kept until stop(); at most one task is pending at a time.
        if (checkInitializationWorker == null) {
            checkInitializationWorker = Executors.newSingleThreadScheduledExecutor();
        }

        // skip if waiting already
        if (checkInitializationFuture != null) {
            return;
        }

        // Create new task
        final ScheduledExecutorService worker = checkInitializationWorker;
        // The executor thread only waits out the delay, then hands the pass to the main thread.
        checkInitializationFuture = worker.schedule(new Runnable() {
            @Override
            public void run() {
                // The pass runs on the main thread, where the providers and this state live.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stop() since scheduling has ended this cycle.
                        if (worker != checkInitializationWorker) {
                            return;
                        }
                        // Cleared first, so checkInitialization below can schedule the next pass.
                        checkInitializationFuture = null;

                        // Passes continue only while nothing has loaded; any load ends the
                        // re-check chain until initializeAllProviders runs again.
                        if (loadedProviderCount == 0) {
                            // isAvailable has no loading side effect here, because the count is 0
                            // and getCacheSize is at least 1. Clearing allInitialized lets
                            // startInitializationNextProvider run again.
                            if (allInitialized && !isAvailable(mAdType, zoneToShow)){
                                notifyInterstitialLoadFail();
                                allInitialized = false;
                            }

                            startInitializationNextProvider();
                            checkInitialization();
                        }
                    }
                });
            }
        }, REINIT_INTERVAL_SEC, TimeUnit.SECONDS);
    }

    /**
     * Update providers SDKs states
     * @param action - update action
     * @param activity - current activity
     */
    public void updateProvidersSDK(ProviderUpdateAction action, Activity activity) {
        // The activity is stored even before initialization, so a later initializeAllProviders or
        // show call uses the current one.
        setActivity(activity);
        if (!initializationStarted) return;

        AdsATALog.i(getClass().getName() + ".updateProvidersSDK(" + action + ")");
        // Any lifecycle action other than RESUME cancels a pending show-on-load request.
        if (action!= ProviderUpdateAction.RESUME) {
          tryShowWhenNotInitialized = false;
        }

        for (int inx = 0 ; inx < adProvidersList.size(); inx++) {
            final InterstitialProvider providerInst = adProvidersList.get(inx);

            // Providers that never started loading get no lifecycle updates.
            if (providerInst.getInitializationState() != InitializationState.NOT_STARTED) {
                providerInst.updateProviderSDK(action, activity);
            }
        }
    }

    /**
     * Dismiss opened ad if possible
     */
    public void dismiss() {
        // Targets reservedProvider, which is the last provider that loaded or was shown.
        if (reservedProvider != null) {
            reservedProvider.dismiss();
        }
    }

    // True until the first ad has been loaded
    protected boolean isFirstAdLoad() {
        return firstAdLoad;
    }

    // Notify user about first time successfully loaded ad
    protected void notifyFirstInterstitialLoad(final String provider) {
        if (!initializationStarted) return;
        // Cleared before the listener and activity checks, so the callback fires at most once per
        // cycle, even when it cannot be delivered; stop() sets it again.
        firstAdLoad = false;
        final Activity activity = getActivity();

        // Running on UI thread
        if (getInterstitialListener() != null && activity != null) {
            // Delivered through the activity's UI thread; with no listener or activity the notice
            // is dropped.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    getInterstitialListener().onFirstInterstitialLoad(mAdType, provider);
                }
            });
        }
    }

    //Notify user about absence ads in all providers
    protected void notifyInterstitialLoadFail() {
        if (!initializationStarted) return;
        final Activity activity = getActivity();

        // Running on UI thread
        if (getInterstitialListener() != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The error text is always "No Fill", whatever made the providers fail.
                    getInterstitialListener().onInterstitialFailLoad(mAdType, "No Fill");
                }
            });
        }
    }

    protected boolean isOnlyRTBWaterfall() {
        // Depends on rtbProviderCount as last counted. createProviderPriorityLists zeroes it, and
        // only startInitializationNextProvider recounts it.
        return rtbProviderCount == adProvidersList.size();
    }

    private void sendLog(SdkLog sdkLog) {
        logService.send(sdkLog);
    }

    @Override
    public void onInitializationFailed(InterstitialProvider provider, boolean firstTime) {
        AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: Provider %s initialize crash.", provider.getAdNetworkConfig().getName()));
        if (provider != null && provider.getAdNetworkConfig() != null) {
            sendLog(
                new SdkLog.Builder()
                .format(getAdType())
                .sessionId("I")
                .waterfallIndex(LogService.WF_INDEX_PROVIDER_FAILED_TO_INITIALIZE)
                .providerId(provider.getAdNetworkConfig().getId())
                .rtbProviderId(provider.getRtbProviderId())
                .errorCode(LogService.ERROR_PROVIDER_NOT_INITIALIZED)
                .build()
            );
        }
        // Only a failure on the first attempt moves the chain to the next provider; later retries
        // leave the chain where it is.
        if (firstTime) {
            startInitializationNextProvider();
        }
    }

    @Override
    public void onLoadSuccess(InterstitialProvider provider) {
        // Counts every load, including reloads after a show. getCacheSize compares against this
        // total, not against distinct providers.
        loadedProviderCount++;
        // Fulfils a show asked for before any provider existed. It runs before reservedProvider is
        // updated, so its fallback uses the previous reserved provider.
        if (tryShowWhenNotInitialized && !isShowing()) {
            displayInterstitial(provider.getAdType(), zoneToShow);
        }
        // Example with cache size 2: the first load gives 1 < 2 and starts the next provider; the
        // second load gives 2 and the chain stops.
        if (loadedProviderCount < getCacheSize()) {
            startInitializationNextProvider();
        }
        reservedProvider = provider;
        AdsATALog.i(String.format("#PROVIDER =%s=(%s) AD AVAILABLE ", provider.getAdNetworkConfig().getName(), provider.getAdType()));
        if (isFirstAdLoad()) {notifyFirstInterstitialLoad(provider.getAdNetworkConfig().getName());}
    }

    @Override
    public void onLoadFailed(InterstitialProvider provider, boolean firstTime, String error) {
        // As in onInitializationFailed, only a first-attempt failure advances the loading chain.
        if (firstTime) {
            startInitializationNextProvider();
        }

        AdsATALog.i(String.format("#PROVIDER =%s=(%s) AD UNAVAILABLE. Error code: %s", provider.getAdNetworkConfig().getName(), mAdType, error));
    }

    @Override
    public void onAdStarted(final InterstitialProvider provider) {
        if (getInterstitialListener() != null) {
            // Listener callbacks from providers are posted to the main thread, whichever thread
            // the provider called from.
            mainHandler.post(new Runnable() {
                public void run() {
                    getInterstitialListener().onInterstitialStarted(provider.getAdType(), provider.getAdNetworkConfig().getName());
                }
            });
        }
    }

    @Override
    public void onAdClosed(final InterstitialProvider provider) {
        // A new session id separates the logs of the next show from the closed one; clearing
        // isShowing re-enables the auto-show in onLoadSuccess.
        sessionId = mediationContext.generateSessionId(getAdType());
        isShowing = false;

        if (getInterstitialListener() != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    getInterstitialListener().onInterstitialClosed(provider.getAdType(), provider.getAdNetworkConfig().getName());
                }
            });
        }
    }

    @Override
    public void onAdClicked(final InterstitialProvider provider) {
        // The click log is sent only when a listener is set, inside the posted task. It uses
        // shownProviderIndex and zoneToShow as they are when the task runs.
        if (getInterstitialListener() != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    sendLog(
                        new SdkLog.Builder()
                        .format(getAdType())
                        .sessionId(sessionId)
                        .isOK(true)
                        .isClicked(true)
                        .waterfallIndex(shownProviderIndex)
                        .providerId(provider.getAdNetworkConfig().getId())
                        .rtbProviderId(provider.getRtbProviderId())
                        .zone(zoneToShow)
                        .build()
                    );
                    getInterstitialListener().onInterstitialClicked(provider.getAdType(), provider.getAdNetworkConfig().getName());
                }
            });
        }
    }

    @Override
    public void onRewardedCompleted(final InterstitialProvider provider) {
        final RewardAdFormatConfig rewardAdFormatConfig = getMediationContext().getRewardedAdFormatConfig();

        // Without a rewarded config there is no currency to report, so the completion is dropped.
        if (rewardAdFormatConfig == null) {
            return;
        }

        if (getInterstitialListener() != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    final RewardSettings rewardSettings = rewardAdFormatConfig.getSettings();
                    getInterstitialListener().onRewardedCompleted(
                        provider.getAdNetworkConfig().getName(),
                        rewardSettings.getCurrencyName(),
                        rewardSettings.getCurrencyAmount()
                    );
                }
            });
        }
    }

    @Override
    public void onShowFailed(String type) {
        final InterstitialListener interstitialListener = getInterstitialListener();

        if (interstitialListener != null) {
            // Called on the caller's thread, not posted; the listener's return value is ignored
            // here.
            interstitialListener.onInterstitialFailedToShow(type);
        }
    }

    @Override
    public void onRtbLoadSuccess(InterstitialProvider provider) {
        // Clearing the wait flag first lets both showInterstitial overloads run again, whatever
        // the outcome below.
        isInitializedWaiting = false;
        // Uses the limit mode stored by the walk that started the request. A loaded bid that is
        // over its limit counts as a failure.
        if (provider.isAvailable(zoneToShow) && (provider.shouldShow() || !isWithLimit)) {
            tryShowWhenNotInitialized = false;
            isShowing = true;
            provider.showAd(zoneToShow);
            provider.incShow();
            AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %s AdProvider[%d] =%s= show.", provider.getAdType(), adProviderIndex, provider.getAdNetworkConfig().getName()));
            sendLog(
                new SdkLog.Builder()
                .format(provider.getAdType())
                .sessionId(sessionId)
                .isOK(true)
                .waterfallIndex(adProviderIndex)
                .providerId(provider.getAdNetworkConfig().getId())
                .rtbProviderId(provider.getRtbProviderId())
                .zone(zoneToShow)
                .build()
            );

            reservedProvider = provider;

            // Same rule as the non-RTB show path. adProviderIndex still points at this RTB slot,
            // so showing it as the last slot restarts loading.
            if (!allInitialized && loadedProviderCount == getCacheSize() && adProviderIndex == adProvidersList.size() - 1) {
                loadedProviderCount = 1;
                startInitializationNextProvider();
            }

            // Reset provider index in order to come to top priority SDK at next session
            shownProviderIndex = adProviderIndex;
            adProviderIndex = 0;
        } else {
            onRtbLoadFailed(provider);
        }
    }

    @Override
    public void onRtbLoadFailed(InterstitialProvider provider) {
        isInitializedWaiting = false;
        sendLog(
            new SdkLog.Builder()
            .format(provider.getAdType())
            .sessionId(sessionId)
            .waterfallIndex(adProviderIndex)
            .providerId(provider.getAdNetworkConfig().getId())
            .rtbProviderId(provider.getRtbProviderId())
            .zone(zoneToShow)
            .errorCode(LogService.ERROR_PROVIDER_NOT_SHOWN)
            .build()
        );
        // Set next provider index
        adProviderIndex++;

        Activity activity = getActivity();
        // Continues the waterfall after the RTB slot, using the same limit rules as
        // findProviderToShowAd; a pass that ends with no ad is reported as displayInterstitial
        // reports one. With no activity the pass ends without a show or failure callback.
        if (isWithLimit && adProviderIndex >= adProvidersList.size()) {
            adProviderIndex = 0;
            resetBan();
            if (activity != null && !findProviderToShowAd(activity, provider.getAdType(), zoneToShow, false)){
                onShowFailed(provider.getAdType());
            }
        } else {
            if (activity != null && !findProviderToShowAd(activity, provider.getAdType(), zoneToShow, isWithLimit)){
                onShowFailed(provider.getAdType());
            }
        }
    }
}
