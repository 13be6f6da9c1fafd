/*
 * Coordinates an ad mediation SDK from start-up to display. init records the activity, key and
 * ad-type mask, checks base permissions, then asks the credentials service for configs for the
 * formats in the mask. On success it stores the response, sends stats once (subject to GDPR
 * consent), puts an in-house network first in each format's network list when the response asks
 * for it, and has each per-format manager build its provider lists. After that it tells
 * initialization and banner listeners on the main thread. Show, availability and caching calls
 * route by ad-type string to four InterstitialAdsManager instances (interstitial, image, video,
 * reward) and a native manager. The stored response is the state that the MediationContext getters
 * read; until it arrives they return null or false.
 */
package com.torneren.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.mediation.adbanner.BannerAdsManager;
import com.torneren.ads.mediation.common.AdProvider;
import com.torneren.ads.mediation.common.GDPRUserConsent;
import com.torneren.ads.mediation.common.ProviderUpdateAction;
import com.torneren.ads.mediation.common.TypeConverter;
import com.torneren.ads.mediation.common.Utilities;
import com.torneren.ads.mediation.interstitialads.InterstitialAdProviderPopulateBase;
import com.torneren.ads.mediation.interstitialads.InterstitialAdTest;
import com.torneren.ads.mediation.interstitialads.InterstitialAdsManager;
import com.torneren.ads.mediation.interstitialads.InterstitialListener;
import com.torneren.ads.mediation.interstitialads.rewarded.RewardedAdProviderPopulateBase;
import com.torneren.ads.mediation.interstitialads.video.VideoAdProviderPopulate;
import com.torneren.ads.mediation.logger.AdsATALog;
import com.torneren.ads.mediation.nativeads.NativeAds;
import com.torneren.ads.mediation.nativeads.NativeAdsManager;
import com.torneren.toolkit.ListExt;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public final class Mediation implements MediationContext {

    /**
     * Bit mask of requested ad formats, set only by an init call that gets past the in-progress
     * guard. TypeConverter turns it into the AdFormat list sent to the credentials service, and it
     * is passed back to initialization listeners.
     */
    private int adTypeMask;

    @NonNull
    private final CredentialsService credentialsService;
    @NonNull
    private final StatService statService;
    @NonNull
    private final LogService logService;
    @NonNull
    private final SessionLoggerService sessionLoggerService;
    @NonNull
    private final InterstitialAdsManager interstitialAdsManager;
    @NonNull
    private final InterstitialAdsManager videoAdsManager;
    @NonNull
    private final InterstitialAdsManager imageAdsManager;
    @NonNull
    private final InterstitialAdsManager rewardedAdsManager;
    @NonNull
    private final NativeAdsManager nativeAdsManager;

    /**
     * Starts UNDEFINED. While it stays UNDEFINED, isGDPRApplicable returns false, so sendStat
     * sends stats and in-house init gets consent true. Only setUserConsent(false) makes it
     * NOT_CONSENT.
     */
    private GDPRUserConsent gdprUserConsent = GDPRUserConsent.UNDEFINED;

    /**
     * Targeting values looked up by getTargetingParam; putting an existing key again replaces its
     * value.
     */
    private final Map<String, String> targetingParams = new HashMap<>();

    /**
     * Ad type mapped to the network names disabled for it. disableProvider keeps each list free of
     * duplicates, and isAdNetworkDisabled reads it.
     */
    private final Map<String, List<String>> disabledProviders = new HashMap<>();

    /**
     * Set when init starts and cleared by either credentials callback, so repeated init calls are
     * ignored only while a load is pending.
     */
    private volatile boolean isInitializationStarted;
    /**
     * Set on the first successful credentials load and never cleared here. Listeners added after
     * that point get a success callback at once.
     */
    private volatile boolean isInitialized;
    /**
     * Makes sendStat send at most once per instance. It is set only after statService.send() has
     * actually been called.
     */
    private volatile boolean isStatSent;

    @Nullable
    private String sdkKey;
    /**
     * Weak reference, so the activity can be collected. getActivity may return null, in which case
     * show calls return early and the in-house steps are skipped.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    /**
     * Bound to the main looper. runOnMainThread posts to it when the caller is on another thread.
     */
    @NonNull
    private final Handler mainHandler;

    public Mediation(@NonNull CredentialsService credentialsService,
                     @NonNull StatService statService,
                     @NonNull LogService logService) {
        this.credentialsService = credentialsService;
        this.statService = statService;
        this.logService = logService;
        this.sessionLoggerService = new SessionLoggerService(logService);
        // Four separate InterstitialAdsManager instances share this context and log service. Each
        // one becomes format-specific only when onLoad calls createProviderPriorityLists with its
        // own type name.
        this.interstitialAdsManager = new InterstitialAdsManager(this, logService);
        this.videoAdsManager = new InterstitialAdsManager(this, logService);
        this.imageAdsManager = new InterstitialAdsManager(this, logService);
        this.rewardedAdsManager = new InterstitialAdsManager(this, logService);
        this.nativeAdsManager = new NativeAdsManager(this, logService);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Null until onCredentialsLoaded stores it. Every config and flag getter checks it for null
     * first. It is volatile so a value stored by a callback thread is visible to other threads.
     */
    @Nullable
    private volatile CredentialsResponse credentialsResponse = null;

    /**
     * Set GDPR user consent
     */
    public void setUserConsent(boolean userConsent) {
        // Read by sendStat and isGDPRApplicable, and used to work out the consent flag passed to
        // the in-house SDK.
        this.gdprUserConsent = userConsent ? GDPRUserConsent.CONSENT : GDPRUserConsent.NOT_CONSENT;
    }

    public void setTargetingParam(String key, String value) {
        targetingParams.put(key, value);
    }

    public void disableProvider(String adType, String provider) {
        // Creates the list on first use for the type and skips names already present. For example,
        // disableProvider("video", "x") called twice leaves ["x"].
        List<String> disabledProviders = this.disabledProviders.get(adType);
        if (disabledProviders == null) {
            disabledProviders = new ArrayList<>();
            this.disabledProviders.put(adType, disabledProviders);
        }
        if (!disabledProviders.contains(provider)) {
            disabledProviders.add(provider);
        }
    }

    public void setInterstitialListener(InterstitialListener interstitialListener) {
        // The same listener is given to all four interstitial-style managers, so one callback
        // object receives events from every format.
        interstitialAdsManager.setInterstitialListener(interstitialListener);
        imageAdsManager.setInterstitialListener(interstitialListener);
        videoAdsManager.setInterstitialListener(interstitialListener);
        rewardedAdsManager.setInterstitialListener(interstitialListener);
    }

    /**
     * initialization listener. called on UI thread
     */
    private final List<InitializationListener> listeners = new ArrayList<>();
    /**
     * Banner managers notified after the initialization listeners on each success or failure.
     */
    private final List<BannerAdsManager> bannerListeners = new ArrayList<>();

    /**
     * add initialize listener to list. This listener will be notified when sdk will be initialized
     */
    public void addInitializationListener(final @NonNull InitializationListener listener) {
        // A listener added while a load is pending is notified later by notifyListeners. One added
        // after success is told right away with the stored mask, via the main thread.
        listeners.add(listener);
        if (isInitialized) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationSuccess(adTypeMask);
                }
            });
        }
    }

    public void removeInitializationListener(@NonNull InitializationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Add banner initialize listener to list. This listener will be notified when sdk will be initialized
     */
    public void addBannerInitializationListener(final @NonNull BannerAdsManager banner) {
        bannerListeners.add(banner);
        // Same late-join rule as addInitializationListener: a banner added after success receives
        // onInitializationSuccess immediately.
        if (isInitialized) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    banner.onInitializationSuccess(Mediation.this);
                }
            });
        }
    }

    public void removeBannerInitializationListener(@NonNull BannerAdsManager banner) {
        bannerListeners.remove(banner);
    }


    /**
     * notify listeners; a copy of the list is walked, so a listener may remove itself
     *
     * @param success - if success
     */
    private void notifyListeners(final int adTypeMask, boolean success) {
        // For each listener, the success or failure callback is run directly when this is already
        // the main thread; otherwise it is posted, so the listeners still run in list order.
        for (final InitializationListener listener : new ArrayList<>(listeners)) {
            if (success) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInitializationSuccess(adTypeMask);
                    }

                });
            } else {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInitializationFail(adTypeMask);
                    }
                });
            }
        }
        // Banner managers get the same result after the initialization listeners have been
        // scheduled.
        notifyBannerListeners(success);
    }

    /**
     * notify BannerAdsManager listeners
     *
     * @param success - if success
     */
    private void notifyBannerListeners(boolean success) {
        // Walks a copy of the list, so a banner manager that removes itself in its callback does
        // not disturb the loop.
        for (final BannerAdsManager listener : new ArrayList<>(bannerListeners)) {
            if (success) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInitializationSuccess(Mediation.this);
                    }

                });
            } else {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInitializationFail(Mediation.this);
                    }
                });
            }
        }
    }

    private @Nullable
    Activity getActivity() {
        return activityRef.get();
    }

    /**
     * initialize sdk
     *
     * @param startCachingImmediately - start cache ad instantly
     */
    public void init(final Activity activity, final String sdkKey, final int adTypeMask, final boolean startCachingImmediately) {
        // The activity reference is replaced even when the call returns at the next check, so
        // later show calls use the newest activity. The managers are only given an activity by a
        // call that passes the guard.
        activityRef = new WeakReference<>(activity);
        // Only a load that is still pending blocks the call. After success or failure the flag is
        // cleared, so a later init runs the whole sequence again.
        if (isInitializationStarted) {
            return;
        }

        interstitialAdsManager.setActivity(activity);
        imageAdsManager.setActivity(activity);
        videoAdsManager.setActivity(activity);
        rewardedAdsManager.setActivity(activity);

        this.sdkKey = sdkKey;
        this.adTypeMask = adTypeMask;

        // Set before the permission check and the asynchronous load; both failure paths and the
        // success path clear it.
        isInitializationStarted = true;

        // check base permissions
        if (!Utilities.checkBasePermissions(activity)) {
            // Missing permissions go through the same failure path as a network error, so
            // listeners receive onInitializationFail with this mask.
            onCredentialsLoadFailed(adTypeMask, "base permissions are missing");
            return;
        }

        AdFormat[] typeList = TypeConverter.getAdTypeListFromMask(adTypeMask);
        // The callbacks capture this call's mask and caching flag and forward them to the public
        // handlers below.
        credentialsService.loadCredentials(typeList, new CredentialsService.OnCredentialsLoadListener() {
            @Override
            public void onCredentialsLoaded(@NonNull CredentialsResponse credentialsResponse) {
                Mediation.this.onCredentialsLoaded(adTypeMask, startCachingImmediately, credentialsResponse);
            }

            @Override
            public void onCredentialsLoadFailed(@NonNull String error) {
                Mediation.this.onCredentialsLoadFailed(adTypeMask, error);
            }
        });
    }

    public void onCredentialsLoaded(int adTypeMask, boolean startCachingImmediately, @NonNull CredentialsResponse credentialsResponse) {
        // The response is stored first so that the getters used by onLoad, the in-house injection
        // and sendStat already see it.
        this.credentialsResponse = credentialsResponse;
        isInitializationStarted = false;
        isInitialized = true;

        Activity activity = getActivity();
        // find and remove in-house click id
        if (activity != null) {
            // Needs a live activity; when the weak reference has been cleared this step and the
            // in-house init are both skipped.
            Utilities.findAndRemoveInHouseClickId(activity);
        }

        boolean isInHouseUsed = credentialsResponse.isUseInhouse();
        AdsATALog.i("use_inhouse: " + isInHouseUsed);
        if (activity != null && isInHouseUsed) {
            // Consent is passed as true unless the user explicitly refused, so UNDEFINED counts as
            // consent here.
            initializeInHouse(activity, sdkKey, adTypeMask, getGdprUserConsent() != GDPRUserConsent.NOT_CONSENT);
        }
        // Provider lists are built before listeners hear of success, so a listener that shows or
        // checks ads in its callback finds the managers prepared.
        onLoad(credentialsResponse, startCachingImmediately);

        // notify listeners
        notifyListeners(adTypeMask, true);
    }

    /**
     * Use reflection for initialize InHouse sdk
     */
    private void initializeInHouse(Activity activity, String sdkKey, int adTypeMask, boolean consent) {
        try {
            // The in-house SDK is looked up by class name and its static initializeSDK is invoked
            // with a null receiver. If the class or method is absent, or the call throws, the
            // Throwable is caught and initialization goes on without it.
            Class<?> cls = Class.forName("com.torneren.ads.inhouse.InHouse");
            Method method = cls.getDeclaredMethod("initializeSDK", Activity.class, String.class, int.class, boolean.class);
            method.invoke(null, activity, sdkKey, adTypeMask, consent);
        } catch (Throwable ex) {
        }

    }


    public void onCredentialsLoadFailed(int adTypeMask, @NonNull String error) {
        // Only the started flag is cleared, so init may be called again. isInitialized and any
        // earlier response stay as they were.
        isInitializationStarted = false;

        AdsATALog.i("WARNING: " + error);

        // notify
        notifyListeners(adTypeMask, false);
    }

    /**
     * do that on credentials loaded
     */
    private void onLoad(CredentialsResponse credentialsResponse, boolean startCachingImmediately) {
        // Stats go out before any manager starts, and only once per instance.
        sendStat();

        // Must run before the managers read their configs, so the in-house entry is already part
        // of each format's network list.
        injectInHouseIfNeeded(credentialsResponse);

        //  log credentials
        AdsATALog.i(credentialsResponse.toString());

        // init interstitialAdsManager
        boolean isInterstitialConfigExist = credentialsResponse.getInterstitialAdFormatConfig() != null;
        // Each manager is built only when the response holds a config for its format. Routing in
        // show, isAvailableAd and the caching methods checks each manager's isInitialized to skip
        // formats not set up.
        if (isInterstitialConfigExist) {
            interstitialAdsManager.createProviderPriorityLists("interstitial", new InterstitialAdProviderPopulateBase(this, "interstitial"), startCachingImmediately);
        }

        boolean isVideoConfigExist = credentialsResponse.getVideoAdFormatConfig() != null;
        if (isVideoConfigExist) {
            videoAdsManager.createProviderPriorityLists("video", new VideoAdProviderPopulate(this, "video"), startCachingImmediately);
        }

        boolean isImageConfigExist = credentialsResponse.getImageAdFormatConfig() != null;
        if (isImageConfigExist) {

            imageAdsManager.createProviderPriorityLists("image", new InterstitialAdProviderPopulateBase(this, "image"), startCachingImmediately);
        }

        boolean isRewardConfigExist = credentialsResponse.getRewardAdFormatConfig() != null;
        if (isRewardConfigExist) {
            rewardedAdsManager.createProviderPriorityLists("reward", new RewardedAdProviderPopulateBase(this, "reward"), startCachingImmediately);
        }

        boolean isNativeConfigExist = credentialsResponse.getNativeAdFormatConfig() != null;
        if (isNativeConfigExist) {
            nativeAdsManager.createProviderPriorityList();
        }
    }

    private void injectInHouseIfNeeded(CredentialsResponse credentialsResponse) {
        // Reads the stored response through isInHouseUsed, which onCredentialsLoaded has already
        // set.
        if (!isInHouseUsed()) {
            return;
        }

        // Walks every type name. "audio" has no case in getAdFormatConfig and returns null, and
        // formats missing from the response also return null, so both are skipped. The in-house
        // entry is inserted at index 0 of each list held by the response.
        for (String type : getAllTypes()) {
            AdFormatConfig adFormatConfig = getAdFormatConfig(type);
            if (adFormatConfig != null) {
                adFormatConfig.getAdNetworksConfigs().add(0, getInHouseAdNetworkConfig());
            }
        }
    }

    @NonNull
    private AdNetworkConfig getInHouseAdNetworkConfig() {
        // The weight (999) is a fixed value, meant to rank InHouse above the networks from the
        // server config.
        return new AdNetworkConfig.Builder(AdProvider.INHOUSE_ID, AdProvider.INHOUSE)
                .weight(999).build();
    }

    private void sendStat() {
        if (isStatSent) {
            return;
        }
        // Stats are withheld only when GDPR applies and the user refused. Returning here leaves
        // isStatSent false, so a later load after consent changes can still send.
        if (isGDPRApplicable()) {
            GDPRUserConsent gdprUserConsent = getGdprUserConsent();
            if (gdprUserConsent == GDPRUserConsent.NOT_CONSENT) {
                // no consent - send nothing
                return;
            }
        }
        statService.send();
        isStatSent = true;
    }

    public void resumeSession() {
        // Delegates to the session logger built around the shared log service; pauseSession is its
        // counterpart.
        sessionLoggerService.resumeSession();
    }

    public void pauseSession() {
        sessionLoggerService.pauseSession();
    }

    /**
     * Start cache ad
     */
    public void startCaching() {
        // On the main thread, each manager that has provider lists and has not started yet is told
        // to initialize all its providers. Managers with no config, or ones already caching, are
        // left alone.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialAdsManager.isInitialized() && !interstitialAdsManager.isInitializationStarted()) {
                    interstitialAdsManager.initializeAllProviders();
                }

                if (imageAdsManager.isInitialized() && !imageAdsManager.isInitializationStarted()) {
                    imageAdsManager.initializeAllProviders();
                }

                if (videoAdsManager.isInitialized() && !videoAdsManager.isInitializationStarted()) {
                    videoAdsManager.initializeAllProviders();
                }

                if (rewardedAdsManager.isInitialized() && !rewardedAdsManager.isInitializationStarted()) {
                    rewardedAdsManager.initializeAllProviders();
                }
            }
        });
    }

    /**
     * Stop cache ad
     */
    public void stopCaching() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Stops only managers that were set up from a config; it does not touch the native
                // manager.
                if (interstitialAdsManager.isInitialized()) {
                    interstitialAdsManager.stop();
                }

                if (imageAdsManager.isInitialized()) {
                    imageAdsManager.stop();
                }

                if (videoAdsManager.isInitialized()) {
                    videoAdsManager.stop();
                }
                if (rewardedAdsManager.isInitialized()) {
                    rewardedAdsManager.stop();
                }
            }
        });
    }

    /**
     * indicate that cache started - true otherwise false
     *
     * @return caching state
     */
    public boolean isCachingStarted() {
        // Starts true and ANDs in the started state of each initialized manager. For example, with
        // interstitial started and video initialized but not started, the result is false. With no
        // manager initialized, it stays true.
        boolean cachingInitializationStarted = true;
        if (interstitialAdsManager.isInitialized()) {
            cachingInitializationStarted = interstitialAdsManager.isInitializationStarted();
        }

        if (imageAdsManager.isInitialized()) {
            cachingInitializationStarted &= imageAdsManager.isInitializationStarted();
        }

        if (videoAdsManager.isInitialized()) {
            cachingInitializationStarted &= videoAdsManager.isInitializationStarted();
        }

        if (rewardedAdsManager.isInitialized()) {
            cachingInitializationStarted &= rewardedAdsManager.isInitializationStarted();
        }

        return cachingInitializationStarted;
    }

    /**
     * display test ads
     *
     * @param activity send activity
     * @param adType   image, video, reward, interstitial
     */
    public void displayTestAd(Activity activity, String adType) {
        // The test display gets the waterfall and moderation flags. "interstitial" uses the same
        // image test as "image", and an unknown type shows nothing.
        boolean isInitialized = isWaterFallInitialized();
        boolean isModerated = isModerated();
        if (adType.equals("image")) {
            InterstitialAdTest.displayTestImage(activity, isInitialized, isModerated);
        }

        if (adType.equals("video")) {
            InterstitialAdTest.displayTestVideo(activity, isInitialized, isModerated);
        }

        if (adType.equals("reward")) {
            InterstitialAdTest.displayTestRewarded(activity, isInitialized, isModerated);
        }

        if (adType.equals("interstitial")) {
            InterstitialAdTest.displayTestImage(activity, isInitialized, isModerated);
        }
    }

    /**
     * This method displays an ad of type interstitial, video, image or reward
     */
    public void showInterstitialAd(final String adType, final String zone) {
        final Activity activity = getActivity();
        // Returns silently when the activity is gone or there is no network connection; no
        // listener is told.
        if (activity == null || !Utilities.isNetworkConnected(activity)) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Test mode overrides all routing and shows the test display for this type.
                if (AdMediationSDK.isTestModeEnabled()) {
                    displayTestAd(activity, adType);
                    return;
                }
                // Reward always goes to the rewarded manager, whether or not it is initialized.
                // Image and video go to their own managers only when initialized; otherwise they
                // fall through to the interstitial manager with the original type, for example
                // "video" with no video config.
                if (adType.equals("reward")) {
                    rewardedAdsManager.showInterstitial(adType, zone);
                    return;
                }

                if (adType.equals("image") && imageAdsManager.isInitialized()) {
                    imageAdsManager.showInterstitial(adType, zone);
                    return;
                }

                if (adType.equals("video") && videoAdsManager.isInitialized()) {
                    videoAdsManager.showInterstitial(adType, zone);
                    return;
                }

                interstitialAdsManager.showInterstitial(adType, zone);
            }
        });
    }

    /**
     * This method displays an interstitial, image or video ad for the zone
     */
    public void showInterstitialAdForZone(final String zone) {
        // The lifecycle check runs on the calling thread before the activity and network checks.
        Utilities.checkActivityLifeCycleSync();
        final Activity activity = getActivity();
        if (activity == null || !Utilities.isNetworkConnected(activity)) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (AdMediationSDK.isTestModeEnabled()) {
                    displayTestAd(activity, "image");
                    return;
                }
                // A configured interstitial manager always takes precedence over image and video
                // for zone-based display.
                if (interstitialAdsManager.isInitialized()) {
                    interstitialAdsManager.showInterstitial(zone);
                    return;
                }

                // The weights are compared only when both image and video are set up. For example,
                // image 5 and video 7 shows video; a tie also shows video, because the test is
                // strictly greater than.
                int maxImageWeight = imageAdsManager.getHighestAvailableWeight();
                int maxVideoWeight = videoAdsManager.getHighestAvailableWeight();

                boolean isImage = imageAdsManager.isInitialized();
                boolean isVideo = videoAdsManager.isInitialized();

                boolean isBoth = isImage && isVideo;

                // show image
                if (isBoth ? maxImageWeight > maxVideoWeight : isImage) {
                    imageAdsManager.showInterstitial("image", zone);
                    return;
                }
                // show video
                if (isVideo) {
                    videoAdsManager.showInterstitial("video", zone);
                    return;
                }

                // show interstitial
                interstitialAdsManager.showInterstitial(zone);
            }
        });
    }

    /**
     * Check if ad is available in cache
     */
    public boolean isAvailableAd(final String adType, final String zone) {
        // execute in main thread and wait for results
        FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (adType.equals("reward")) {
                    return rewardedAdsManager.isAvailable(adType, zone);
                }

                // A generic "interstitial" request with no interstitial manager is answered by
                // video first when video is set up. For example, with only image and video
                // configs, image is never checked for "interstitial".
                if ((adType.equals("video") ||
                        (adType.equals("interstitial") && !interstitialAdsManager.isInitialized())) && videoAdsManager.isInitialized()) {
                    return videoAdsManager.isAvailable(adType, zone);
                }

                if ((adType.equals("image") ||
                        (adType.equals("interstitial") && !interstitialAdsManager.isInitialized())) && imageAdsManager.isInitialized()) {
                    return imageAdsManager.isAvailable(adType, zone);
                }

                // Any interstitial, video or image request not answered above falls back to the
                // interstitial manager.
                if (adType.equals("interstitial") || adType.equals("video") || adType.equals("image")) {
                    return interstitialAdsManager.isAvailable(adType, zone);
                }

                if (adType.equals("banner")) {
                    return BannerAdsManager.isBannerAvailable();
                }

                if (adType.equals("native")) {
                    // For native ads, availability means only that the native manager is
                    // initialized, not that an ad is cached.
                    return nativeAdsManager.isInitialized();
                }
                return false;
            }
        });
        runOnMainThread(futureResult);

        // Stays false if get() throws, for example when interrupted or when the check itself
        // throws.
        boolean result = false;
        try {
            result = futureResult.get();
        } catch (Throwable ex) {

        }
        return result;
    }

    /**
     * Hide interstitial for all type ads
     */
    public void hideInterstitial() {
        // Runs on the calling thread rather than through runOnMainThread, and dismisses every
        // manager that reports it is showing.
        if (interstitialAdsManager.isShowing()) {
            interstitialAdsManager.dismiss();
        }

        if (imageAdsManager.isShowing()) {
            imageAdsManager.dismiss();
        }

        if (videoAdsManager.isShowing()) {
            videoAdsManager.dismiss();
        }

        if (rewardedAdsManager.isShowing()) {
            rewardedAdsManager.dismiss();
        }
    }

    /**
     * Update all sdk providers
     *
     * @param action   ProviderUpdateAction
     * @param activity required param
     * @see com.torneren.ads.mediation.common.ProviderUpdateAction
     */
    public void updateProvidersSDK(final ProviderUpdateAction action, final Activity activity) {
        // Forwarded only to managers that were set up; banner and native managers are not
        // included.
        AdsATALog.i("Activity.updateProvidersSDK(" + action + ")");

        if (interstitialAdsManager.isInitialized()) {
            interstitialAdsManager.updateProvidersSDK(action, activity);
        }

        if (imageAdsManager.isInitialized()) {
            imageAdsManager.updateProvidersSDK(action, activity);
        }

        if (videoAdsManager.isInitialized()) {
            videoAdsManager.updateProvidersSDK(action, activity);
        }

        if (rewardedAdsManager.isInitialized()) {
            rewardedAdsManager.updateProvidersSDK(action, activity);
        }
    }

    /**
     * Load native ad
     *
     * @param context            - activity
     * @param zone               - ad zone
     * @param nativeAdsListener  - listener
     */
    public void loadNativeAd(Context context, final String zone, NativeAds.AdLoadListener nativeAdsListener) {
        // Defaults to one ad, not random, loaded asynchronously.
        nativeAdsManager.loadAd(context, zone, 1, false, true, nativeAdsListener);
    }

    /**
     * Load native ad
     *
     * @param context            - activity
     * @param zone               - ad zone
     * @param adCount            - ads count
     * @param random             -  random, true if need random load ads
     * @param asyncLoad          - load ads async to ui thread
     * @param nativeAdsListener  - listener
     */
    public void loadNativeAd(Context context, final String zone, int adCount, boolean random, boolean asyncLoad, NativeAds.AdLoadListener nativeAdsListener) {
        nativeAdsManager.loadAd(context, zone, adCount, random, asyncLoad, nativeAdsListener);
    }


    /**
     * If current thread is main - run in same thread, otherwise use mainHandler for execute code on main thread
     */
    private void runOnMainThread(Runnable runnable) {
        // Compares the current thread with the main looper's thread. Inline execution keeps
        // results immediate for main-thread callers; posted tasks run later in post order.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    @Override
    public @Nullable
    String getSdkKey() {
        return sdkKey;
    }

    @Override
    public boolean isGDPRApplicable() {
        // Needs both the server flag and a recorded consent choice. For example, a response that
        // says GDPR applies, with consent still UNDEFINED, gives false.
        if (credentialsResponse == null) {
            return false;
        }
        return credentialsResponse.isGDPRApplicable() && gdprUserConsent != GDPRUserConsent.UNDEFINED;
    }

    @NonNull
    @Override
    public GDPRUserConsent getGdprUserConsent() {
        return gdprUserConsent;
    }

    @Override
    public boolean isMute() {
        // Defaults to not muted until the response arrives.
        if (credentialsResponse == null) {
            return false;
        }
        return credentialsResponse.isMute();
    }

    @Nullable
    @Override
    public String getTargetingParam(String key) {
        // Null when the key was never set.
        return targetingParams.get(key);
    }

    /**
     * The log service the ad managers share; banner managers take it from here.
     */
    @NonNull
    public LogService getLogService() {
        // Returns the same log service that the constructor gave to the session logger and the ad
        // managers.
        return logService;
    }

    @Nullable
    @Override
    public AdFormatConfig getBannerAdFormatConfig() {
        // This and the format getters below return null before the credentials response is stored,
        // and afterwards whatever the response holds.
        if (credentialsResponse == null) {
            return null;
        }
        return credentialsResponse.getBannerAdFormatConfig();
    }

    @Nullable
    @Override
    public InterstitialAdFormatConfig getImageAdFormatConfig() {
        if (credentialsResponse == null) {
            return null;
        }
        return credentialsResponse.getImageAdFormatConfig();
    }

    @Nullable
    @Override
    public InterstitialAdFormatConfig getInterstitialAdFormatConfig() {
        if (credentialsResponse == null) {
            return null;
        }
        return credentialsResponse.getInterstitialAdFormatConfig();
    }

    @Nullable
    @Override
    public InterstitialAdFormatConfig getVideoAdFormatConfig() {
        if (credentialsResponse == null) {
            return null;
        }
        return credentialsResponse.getVideoAdFormatConfig();
    }

    @Nullable
    @Override
    public RewardAdFormatConfig getRewardedAdFormatConfig() {
        if (credentialsResponse == null) {
            return null;
        }
        return credentialsResponse.getRewardAdFormatConfig();
    }

    @Nullable
    @Override
    public AdFormatConfig getNativeAdFormatConfig() {
        if (credentialsResponse == null) {
            return null;
        }
        return credentialsResponse.getNativeAdFormatConfig();
    }

    private String[] getAllTypes() {
        // "audio" and "banner" are included here although only getAdFormatConfig decides which
        // names have a config.
        return new String[]{"audio", "banner", "image", "interstitial", "video", "reward", "native"};
    }

    @NonNull
    @Override
    public Map<String, AdNetworkConfig> getAdNetworkConfigForAllTypes(String adNetworkName) {
        // Holds only the types whose format config lists the named network, so the result is empty
        // before the response arrives or when no format uses that name.
        Map<String, AdNetworkConfig> resultMap = new HashMap<>();
        String[] typeList = getAllTypes();
        for (String adType : typeList) {
            AdNetworkConfig config = getAdNetworkConfig(adNetworkName, adType);
            if (config != null) {
                resultMap.put(adType, config);
            }
        }
        return resultMap;
    }

    @Nullable
    @Override
    public AdNetworkConfig getAdNetworkConfig(String adNetworkName, String adType) {
        AdFormatConfig adFormatConfig = getAdFormatConfig(adType);
        if (adFormatConfig == null) {
            return null;
        }
        // Linear scan that returns the first name match. After injection, the in-house entry sits
        // at index 0.
        for (AdNetworkConfig conf : adFormatConfig.getAdNetworksConfigs()) {
            if (conf.getName().equals(adNetworkName)) {
                return conf;
            }
        }
        return null;
    }

    @Override
    public boolean isAdNetworkDisabled(String adType, String adNetworkName) {
        // A type never passed to disableProvider has no list and reports every network as enabled.
        List<String> disabledProviders = this.disabledProviders.get(adType);
        if (disabledProviders == null) {
            return false;
        }

        return disabledProviders.contains(adNetworkName);
    }

    @Nullable
    @Override
    public AdFormatConfig getAdFormatConfig(String adType) {
        // Any type not listed here, including "audio", yields null, and that null drives skips in
        // injection, lookups and session ids.
        switch (adType) {
            case "banner":
                return getBannerAdFormatConfig();
            case "image":
                return getImageAdFormatConfig();
            case "interstitial":
                return getInterstitialAdFormatConfig();
            case "video":
                return getVideoAdFormatConfig();
            case "reward":
                return getRewardedAdFormatConfig();
            case "native":
                return getNativeAdFormatConfig();
        }
        return null;
    }

    @NonNull
    @Override
    public String generateSessionId(String adType) {
        AdFormatConfig adFormatConfig = getAdFormatConfig(adType);
        if (adFormatConfig == null) {
            // No config for the type yields an empty id rather than null.
            return "";
        }

        // Network ids are collected in list order, including an injected in-house entry, before
        // being passed to the generator.
        List<Integer> ids = ListExt.map(adFormatConfig.getAdNetworksConfigs(), new ListExt.Mapper<AdNetworkConfig, Integer>() {
            @Override
            public @Nullable
            Integer map(@NonNull AdNetworkConfig source) {
                return source.getId();
            }
        });
        return SessionIdGenerator.generateSessionId(ids);
    }

    @Override
    public boolean isInHouseUsed() {
        // False until the response arrives, so injectInHouseIfNeeded does nothing before then.
        if (credentialsResponse == null) {
            return false;
        }
        return credentialsResponse.isUseInhouse();
    }


    @Override
    public boolean isWaterFallInitialized() {
        // True once a credentials response has been stored; the test ad display uses it as its
        // initialized flag.
        return credentialsResponse != null;
    }

    @Override
    public boolean isModerated() {
        // False before the response arrives; otherwise the response's moderation flag, passed to
        // the test ad display.
        if (credentialsResponse == null) {
            return false;
        }
        return credentialsResponse.isModerate();
    }
}
