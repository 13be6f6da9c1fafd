/*
 * Static facade over one lazily created instance that owns the Mediation engine. Calls made before
 * initialization are queued: targeting params, disabled networks and the consent flag in static
 * fields, listeners in instance fields. initialize builds Mediation on the UI thread, replays the
 * queue into it and clears it. After that, calls forward to Mediation; those that cannot be queued
 * return early, false or null while it is absent. onPause, onResume and onDestroy drive provider
 * SDK updates and session pause or resume through the resumed flag.
 */
package com.torneren.ads.mediation;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.torneren.ads.base.SdkPlugin;
import com.torneren.ads.mediation.adbanner.BannerAdsManager;
import com.torneren.ads.mediation.common.PluginNameProvider;
import com.torneren.ads.mediation.common.ProviderUpdateAction;
import com.torneren.ads.mediation.common.TypeConverter;
import com.torneren.ads.mediation.common.Utilities;
import com.torneren.ads.mediation.interstitialads.InterstitialListener;
import com.torneren.ads.mediation.logger.AdsATALog;
import com.torneren.ads.mediation.logger.LogEventListener;
import com.torneren.ads.mediation.nativeads.NativeAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provide basic functions for usage of SDK for Ad Mediation
 */

public class AdMediationSDK implements AdType {

    /**
     * Bit flags for the int adType form; combine them with OR, e.g. MASK_IMAGE | MASK_BANNER is 1
     * | 32 = 33, and disableAdNetwork tests each bit separately.
     */
    public static final int MASK_IMAGE = 1;
    public static final int MASK_VIDEO = 1 << 1;
    public static final int MASK_INTERSTITIAL = 1 << 2;
    public static final int MASK_REWARDED = 1 << 3;
    public static final int MASK_NATIVE = 1 << 4;
    public static final int MASK_BANNER = 1 << 5;
    public static final int MASK_AUDIO = 1 << 6;

    public static final String VERSION = BuildConfig.VERSION_NAME;

    /**
     * Reset to null by destroy(), after which the next access creates a fresh instance with no
     * Mediation.
     */
    private static AdMediationSDK instance;

    AdMediationSDK() {
    }

    /**
     * Returns null until initialization has run on the UI thread, and creates the singleton if it
     * does not exist yet.
     */
    public static MediationContext getMediationContext() {
        return getInstance().mediation;
    }

    @Nullable
    private PluginNameProvider pluginNameProvider;

    /**
     * Only stored here; initialize reads it to pick the SdkPlugin for the dependency factory, so
     * it must be registered before initializeSDK to affect that choice.
     */
    private void setPluginName(PluginNameProvider pluginNameProvider) {
        this.pluginNameProvider = pluginNameProvider;
    }

    private static AdMediationSDK getInstance() {
        AdMediationSDK localInstance = instance;
        if (localInstance == null) {
            // The second null check inside the lock keeps two threads that both saw null from
            // creating two instances.
            synchronized (AdMediationSDK.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AdMediationSDK();
                }
            }
        }
        return localInstance;
    }

    private Mediation mediation;

    /**
     * This overload always starts caching.
     */
    public static void initializeSDK(Activity activity, String id, int adType) {
        initializeSDK(activity, id, adType, true);
    }

    /**
     * The type names are turned into an int mask by TypeConverter before delegating to the mask
     * form.
     */
    public static void initializeSDK(Activity activity, String id, String... adTypes) {
        int mask = TypeConverter.getMaskFromTypes(adTypes);
        initializeSDK(activity, id, mask);
    }

    public static void initializeSDK(final Activity activity, final String id, final int adType,
                                     final boolean startCaching) {
        getInstance().initialize(activity, id, adType, startCaching);
    }

    private void initialize(final Activity activity, final String id, final int adType,
                            final boolean startCaching) {

        // All construction runs on the activity's UI thread, so mediation stays null, and calls
        // keep queuing, until this runnable has run.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Context context = activity.getApplicationContext();
                SdkPlugin plugin = null;
                // Without a registered provider, plugin stays null.
                if (pluginNameProvider != null) {
                    plugin = SdkPlugin.fromName(pluginNameProvider.getValue());
                }
                DependenciesFactory factory = new MediationDependenciesFactory(
                        context, id, plugin);

                CredentialsService credentialsService = factory.getCredentialsService();
                StatService statService = factory.getStatService();
                LogService logService = factory.getLogService();

                // Assigned before the replay below, so isSDKInitialized is already true for the
                // calls that follow.
                mediation = new Mediation(credentialsService, statService, logService);
                // Applies the consent stored by setUserConsent, which is true unless changed
                // before init.
                mediation.setUserConsent(gdprUserConsent);

                for (String key : targetingParams.keySet()) {
                    String value = targetingParams.get(key);
                    mediation.setTargetingParam(key, value);
                }
                // Cleared after the replay so the queued values are not applied again by a later
                // initialize.
                targetingParams.clear();

                // Because mediation is now set, disableAdNetwork takes its direct path and does
                // not write into the map being iterated.
                for (Integer key : disabledAdNetworks.keySet()) {
                    disableAdNetwork(key, disabledAdNetworks.get(key));
                }
                disabledAdNetworks.clear();

                // Hands over the queued interstitial listener, which is null if none was set.
                mediation.setInterstitialListener(interstitialListener);

                for (InitializationListener listener : listeners) {
                    mediation.addInitializationListener(listener);
                }

                for (BannerAdsManager listener : bannerListeners) {
                    mediation.addBannerInitializationListener(listener);
                }

                // Local copies are dropped once transferred; from now on the Internal add, remove
                // and set methods forward to mediation directly.
                interstitialListener = null;
                listeners.clear();
                bannerListeners.clear();

                // Runs only after every queued setting and listener has been handed over.
                mediation.init(activity, id, adType, startCaching);

                // On a first initialize resumed is still false, because resume() returns before
                // setting it while mediation is null, so the full resume path runs, including
                // provider RESUME updates; otherwise only the session is resumed.
                if (!getInstance().resumed) {
                    onResume(activity);
                } else {
                    mediation.resumeSession();
                }
            }

        });
    }

    /**
     * Initialization listeners added before mediation exists; replayed and cleared by initialize.
     */
    private final List<InitializationListener> listeners = new ArrayList<>();

    private void addInitializationListenerInternal(InitializationListener listener) {
        // Null listeners are ignored both in queued and in forwarded mode.
        if (listener == null) return;

        if (mediation == null) {
            listeners.add(listener);
        } else {
            mediation.addInitializationListener(listener);
        }
    }

    private void removeInitializationListenerInternal(InitializationListener listener) {
        if (listener == null) return;

        if (mediation == null) {
            // Before init, removal only affects the local queue.
            listeners.remove(listener);
        } else {
            mediation.removeInitializationListener(listener);
        }
    }

    public static void addInitializationListener(InitializationListener listener) {
        getInstance().addInitializationListenerInternal(listener);
    }

    public static void removeInitializationListener(InitializationListener listener) {
        getInstance().removeInitializationListenerInternal(listener);
    }

    /**
     * Banner managers are queued and replayed the same way as initialization listeners.
     */
    private final List<BannerAdsManager> bannerListeners = new ArrayList<>();

    private void addBannerInitializationListenerInternal(BannerAdsManager listener) {
        if (listener == null) return;

        if (mediation == null) {
            bannerListeners.add(listener);
        } else {
            mediation.addBannerInitializationListener(listener);
        }
    }

    private void removeBannerInitializationListenerInternal(BannerAdsManager listener) {
        if (listener == null) return;

        if (mediation == null) {
            bannerListeners.remove(listener);
        } else {
            mediation.removeBannerInitializationListener(listener);
        }
    }

    public static void addBannerInitializationListener(BannerAdsManager listener) {
        getInstance().addBannerInitializationListenerInternal(listener);
    }

    public static void removeBannerInitializationListener(BannerAdsManager listener) {
        getInstance().removeBannerInitializationListenerInternal(listener);
    }


    /**
     * No-op before initialization because caching is not queued; the startCaching flag of
     * initializeSDK requests it at init.
     */
    public static void startCaching() {
        if (!isSDKInitialized()) {
            return;
        }
        getInstance().mediation.startCaching();
    }

    public static void stopCaching() {
        if (!isSDKInitialized()) {
            return;
        }
        getInstance().mediation.stopCaching();
    }

    public static boolean isCachingStarted() {
        if (!isSDKInitialized()) {
            return false;
        }
        return getInstance().mediation.isCachingStarted();
    }

    /**
     * Static, so queued params survive destroy(); a later put for the same key overwrites the
     * earlier value before replay.
     */
    private static Map<String, String> targetingParams = new HashMap<>();

    public static void setTargetingParam(String key, String value) {
        if (!isSDKInitialized()) {
            targetingParams.put(key, value);
            return;
        }

        getInstance().mediation.setTargetingParam(key, value);
    }

    public static void setLogging(boolean enable) {
        // Sets the static logger flag directly, so it works before and without initialization.
        AdsATALog.logEnabled = enable;
    }


    public static void setLogEventListener(LogEventListener listener) {
        AdsATALog.setLogEventListener(listener);
    }

    public static boolean isSDKInitialized() {
        // Checks the field first so that asking does not create the singleton.
        return instance != null && getInstance().mediation != null;

    }

    public static boolean isLoggingEnabled() {
        return AdsATALog.logEnabled;
    }


    /**
     * Queued entries are keyed by mask, so a second call with the same mask before init replaces
     * the earlier network list.
     */
    private static Map<Integer, String[]> disabledAdNetworks = new HashMap<>();

    public static void disableAdNetwork(int adType, String... adNetworks) {
        if (!isSDKInitialized()) {
            disabledAdNetworks.put(adType, adNetworks);
            return;
        }

        // Each name is disabled once per set bit, checking the six bits from image to banner; e.g.
        // adType 33 with names a and b gives four disableProvider calls, image and banner for each
        // name.
        for (String name : adNetworks) {
            if ((adType & MASK_IMAGE) == MASK_IMAGE) {
                getInstance().mediation.disableProvider(IMAGE, name);
            }
            if ((adType & MASK_VIDEO) == MASK_VIDEO) {
                getInstance().mediation.disableProvider(VIDEO, name);
            }
            if ((adType & MASK_INTERSTITIAL) == MASK_INTERSTITIAL) {
                getInstance().mediation.disableProvider(INTERSTITIAL, name);
            }
            if ((adType & MASK_REWARDED) == MASK_REWARDED) {
                getInstance().mediation.disableProvider(REWARDED, name);
            }
            if ((adType & MASK_NATIVE) == MASK_NATIVE) {
                getInstance().mediation.disableProvider(NATIVE, name);
            }
            if ((adType & MASK_BANNER) == MASK_BANNER) {
                getInstance().mediation.disableProvider(BANNER, name);
            }

        }

    }

    public static void showInterstitialAd(String adType) {
        showInterstitialAd(adType, null);
    }

    public static void showInterstitialAd(String adType, String zoneId) {
        if (!isSDKInitialized()) {
            return;
        }
        getInstance().mediation.showInterstitialAd(adType, zoneId);
    }

    /**
     * Goes through the zone-based path with no zone, unlike showInterstitialAd(String), which
     * names an ad type.
     */
    public static void showInterstitialAd() {
        showInterstitialAdForZone(null);
    }

    public static void showInterstitialAdForZone(String zoneId) {
        if (!isSDKInitialized()) {
            return;
        }
        getInstance().mediation.showInterstitialAdForZone(zoneId);
    }

    public static void loadNativeAd(Activity activity, NativeAds.AdLoadListener listener) {
        // The cast selects the Context overload, which then adds a null zone.
        loadNativeAd((Context) activity, listener);
    }

    public static void loadNativeAd(Context context, NativeAds.AdLoadListener listener) {
        loadNativeAd(context, null, listener);
    }

    /**
     * Before initialization the request is dropped and the listener is not called.
     */
    public static void loadNativeAd(Context context, String zoneId, NativeAds.AdLoadListener listener) {
        if (!isSDKInitialized()) {
            return;
        }
        getInstance().mediation.loadNativeAd(context, zoneId, listener);
    }

    public static void loadNativeAd(Context context, int count, boolean random,
                                    boolean async, NativeAds.AdLoadListener listener) {
        loadNativeAd(context, null, count, random, async, listener);
    }

    public static void loadNativeAd(Context context, String zoneId, int count, boolean random,
                                    boolean async, NativeAds.AdLoadListener listener) {
        if (!isSDKInitialized()) {
            return;
        }
        getInstance().mediation.loadNativeAd(context, zoneId, count, random, async, listener);
    }

    public static boolean isAvailableAd(String adType) {
        return isAvailableAd(adType, null);
    }

    /**
     * False until initialized; otherwise mediation answers for that type and optional zone.
     */
    public static boolean isAvailableAd(String adType, String zoneId) {
        if (!isSDKInitialized()) {
            return false;
        }

        return getInstance().mediation.isAvailableAd(adType, zoneId);
    }

    private InterstitialListener interstitialListener;

    /**
     * Before init the listener is stored, replacing any earlier one, and handed over in
     * initialize; after init it goes to mediation directly.
     */
    private void setInterstitialListenerInternal(InterstitialListener interstitialListener) {

        if (mediation == null) {
            this.interstitialListener = interstitialListener;
            return;
        }

        mediation.setInterstitialListener(interstitialListener);
    }

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        getInstance().setInterstitialListenerInternal(interstitialListener);
    }


    /**
     * Static flag that can be read and written at any time; this class does not pass it on.
     */
    private static Boolean isTestModeEnabled = false;

    public static void setTestMode(Boolean isTest) {
        isTestModeEnabled = isTest;
    }

    public static boolean isTestModeEnabled() {
        return isTestModeEnabled;
    }


    /**
     * Set only by resume() once mediation exists and cleared by pause and destroy, so provider
     * RESUME updates happen once per pause and resume cycle.
     */
    private boolean resumed = false;


    private void pause(Activity activity) {

        // Cleared before the null check so the next resume repeats the provider RESUME update.
        resumed = false;

        if (mediation == null) return;

        mediation.updateProvidersSDK(ProviderUpdateAction.PAUSE, activity);
        mediation.pauseSession();
    }

    public static void onPause(Activity activity) {
        if (!isSDKInitialized()) {
            return;
        }
        getInstance().pause(activity);
    }

    private void resume(Activity activity) {

        if (mediation == null) return;

        // The session resume runs on every call, even when already resumed; only the Utilities and
        // provider updates below are guarded.
        mediation.resumeSession();

        if (resumed) return;
        resumed = true;

        Utilities.onResume();
        mediation.updateProvidersSDK(ProviderUpdateAction.RESUME, activity);
    }

    public static void onResume(Activity activity) {
        if (!isSDKInitialized()) {
            return;
        }
        getInstance().resume(activity);
    }

    private void destroy(Activity activity) {

        resumed = false;

        if (mediation == null) return;

        mediation.updateProvidersSDK(ProviderUpdateAction.DESTROY, activity);
        // Pauses the session as onPause does but sends DESTROY to providers; mediation and the
        // singleton stay alive.
        mediation.pauseSession();
    }

    public static void onDestroy(Activity activity) {
        if (!isSDKInitialized()) {
            return;
        }
        getInstance().destroy(activity);
    }

    /**
     * Stops caching and drops the singleton; the static queued state (targeting params, disabled
     * networks, consent, test mode) is kept and applies to the next initializeSDK.
     */
    public static void destroy() {

        if (!isSDKInitialized()) {
            return;
        }

        stopCaching();
        instance = null;
    }

    @Nullable
    public static RewardSettings getRewardSettings() {
        if (!isSDKInitialized()) {
            return null;
        }
        // Null either before initialization or when mediation has no rewarded format config.
        RewardAdFormatConfig config =
                getInstance().mediation.getRewardedAdFormatConfig();

        if (config == null) {
            return null;
        } else {
            return config.getSettings();
        }
    }

    /**
     * Defaults to granted; used only when set before init, later calls go to mediation.
     */
    private static boolean gdprUserConsent = true;

    public static void setUserConsent(boolean userConsent) {
        if (!isSDKInitialized()) {
            gdprUserConsent = userConsent;
            return;
        }

        getInstance().mediation.setUserConsent(userConsent);
    }

    public static void hideInterstitial() {
        if (!isSDKInitialized()) {
            return;
        }

        getInstance().mediation.hideInterstitial();
    }


    public static void registerPluginName(PluginNameProvider pluginNameProvider) {
        getInstance().setPluginName(pluginNameProvider);
    }

    @Nullable
    public static String pluginName() {
        // Asks the provider on every call, so the value can change between calls; null when none
        // is registered, and the call creates the singleton if needed.
        String pluginName = null;
        PluginNameProvider pluginNameProvider = getInstance().pluginNameProvider;
        if (pluginNameProvider != null) {
            pluginName = pluginNameProvider.getValue();
        }

        return pluginName;
    }
}
