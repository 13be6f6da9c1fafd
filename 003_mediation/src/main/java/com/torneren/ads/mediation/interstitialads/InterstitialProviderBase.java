/*
 * Holds the state and callbacks shared by every interstitial provider. Subclasses implement init()
 * for their network's SDK, then call loadSuccess, loadFail, start, close, click, rewardComplete
 * and showFailed. Those methods update initializationState and forward to the Listener.
 * initializeProviderSDK posts the API-level check and init() to the main thread, so it can be
 * called from any thread. shouldShow and incShow together cap how often the provider is shown,
 * using the options of the config looked up at construction.
 */
package com.torneren.ads.mediation.interstitialads;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.logger.AdsATALog;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;

/**
 * Interstitial providers base
 * Use: internal framework
 *
 */
public abstract class InterstitialProviderBase implements InterstitialProvider {

    /**
     * Bound to the main looper so the SDK setup in initializeProviderSDK runs on the UI thread
     * whatever thread calls it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected String mAdType;
    /**
     * One of the InitializationState values; only LOADED makes the provider available.
     */
    protected int initializationState = InitializationState.NOT_STARTED;
    /**
     * Held weakly so the provider does not keep an Activity alive; it starts empty, so getActivity
     * returns null before initializeProviderSDK and again once the Activity is collected.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private Map<String, AdNetworkConfig> adNetworkConfigMap;
    private AdNetworkConfig adNetworkConfig;

    @NonNull
    private final MediationContext mediationContext;

    @NonNull
    private final Listener listener;

    /**
     * State for the shouldShow cap; lastShowTime is in whole seconds since the epoch, as incShow
     * writes it.
     */
    private int showCount = 0;
    private long lastShowTime = 0;

    protected InterstitialProviderBase(@NonNull String adType,
                                       @NonNull Map<String, AdNetworkConfig> adNetworkConfigMap,
                                       @NonNull MediationContext mediationContext,
                                       @NonNull Listener listener) {
        mAdType = adType;
        this.adNetworkConfigMap = adNetworkConfigMap;
        // Looked up once by adType; shouldShow and the initialization log call methods on it, so
        // the map is expected to hold an entry for adType.
        this.adNetworkConfig = adNetworkConfigMap.get(adType);
        this.mediationContext = mediationContext;
        this.listener = listener;
    }

    @Override
    public void incShow() {
        showCount++;
        lastShowTime = (new Date()).getTime() / 1000;
    }

    @Override
    public boolean shouldShow() {
        AdNetworkConfig.Options opts = getAdNetworkConfig().getOpts();
        // A zero in either option switches the cap off entirely.
        if (opts.getMaxShows() == 0 || opts.getInactiveTimeout() == 0) {
            return true;
        }
        if (showCount < opts.getMaxShows()) {
            return true;
        }
        // Example with maxShows 3 and inactiveTimeout 600: after the third incShow, a check 120 s
        // later finds 120 < 600 and returns false; a check 600 s or more later resets showCount
        // and returns true, starting a new run of three.
        long ts = (new Date()).getTime() / 1000;
        if (ts - lastShowTime < opts.getInactiveTimeout()) {
            return false;
        }
        showCount = 0;
        return true;
    }

    @Override
    public void resetBan() {
        showCount = 0;
    }

    @NonNull
    public MediationContext getMediationContext() {
        return mediationContext;
    }

    @Override
    public Map<String, AdNetworkConfig> getAdNetworkConfigMap() {
        return adNetworkConfigMap;
    }

    @Override
    public AdNetworkConfig getAdNetworkConfig() {
        return adNetworkConfig;
    }

    @Override
    public boolean isAvailable(String interstitialZone) {
        // The zone argument is ignored; the provider is available only after loadSuccess and until
        // a later loadFail sets FAILED.
        return initializationState == InitializationState.LOADED;
    }

    @Override
    public void initializeProviderSDK(final Activity activity, final String zone) {
        mActivity = new WeakReference<>(activity);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A device below the minimum API level is reported through loadFail, so the
                // listener sees a load failure rather than an initialization failure.
                if (Build.VERSION.SDK_INT < getMinAndroidApiVer()) {
                    String msg = String.format("%s support only android api %s or higher", getAdNetworkConfig().getName(), String.valueOf(getMinAndroidApiVer()));
                    loadFail(msg);
                    return;
                }

                try {
                    init(activity, zone);
                    AdsATALog.i(String.format("#PROVIDER =%s=(%s) INSTANTIATED", getAdNetworkConfig().getName(), mAdType));
                    // init() may already have called loadSuccess or loadFail synchronously, so
                    // only a state still at NOT_STARTED is advanced, leaving LOADED or FAILED
                    // untouched.
                    if (initializationState == InitializationState.NOT_STARTED) {
                        initializationState = InitializationState.STARTED;
                    }
                } catch (Exception | Error e) {
                    // notifyUser is true only on the first move into FAILED; later failures still
                    // reach the listener but flagged as already reported.
                    boolean notifyUser = initializationState != InitializationState.FAILED;
                    initializationState = InitializationState.FAILED;
                    listener.onInitializationFailed(InterstitialProviderBase.this, notifyUser);
                }
            }
        });
    }

    @Nullable
    public Activity getActivity() {
        return mActivity.get();
    }

    // Provider-specific SDK initialization, run on the main thread
    protected abstract void init(Activity activity, String zone);

    @Override
    public boolean isRTB() {
        return false;
    }

    @Override
    public String getAdType() {
        return mAdType;
    }

    @Override
    public int getInitializationState() {
        return initializationState;
    }

    @Override
    public int getRtbProviderId() {
        return 0;
    }

    @Override
    public int getMinAndroidApiVer() {
        // Default minimum compared against Build.VERSION.SDK_INT; subclasses override it when
        // their SDK needs a newer Android.
        return 14;
    }

    protected void loadSuccess() {
        initializationState = InitializationState.LOADED;
        listener.onLoadSuccess(this);
    }

    protected void loadFail(String errorCode) {
        boolean notifyUser = initializationState != InitializationState.FAILED;
        initializationState = InitializationState.FAILED;
        listener.onLoadFailed(InterstitialProviderBase.this, notifyUser, errorCode);
    }

    protected void start() {
        listener.onAdStarted(this);
    }

    protected void close() {
        listener.onAdClosed(this);
    }

    protected void click() {
        listener.onAdClicked(this);
    }

    protected void rewardComplete() {
        listener.onRewardedCompleted(this);
    }

    protected void showFailed() {
        listener.onShowFailed(getAdType());
    }

    @Override
    public void dismiss() {
    }

    public void successInitRTBProvider() {
        // loadSuccess runs first, so the provider is already LOADED when the RTB success callback
        // fires.
        loadSuccess();
        listener.onRtbLoadSuccess(InterstitialProviderBase.this);
    }

    public void failureInitRTBProvider(String message) {
        loadFail(message);
        listener.onRtbLoadFailed(InterstitialProviderBase.this);
    }

    protected String getInitializedAdType() {
        // Read from the listener rather than from mAdType.
        return listener.getAdType();
    }

}
