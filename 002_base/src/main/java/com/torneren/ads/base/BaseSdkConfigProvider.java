/*
 * Builds an SDK config in steps. get returns a cached config on the caller's thread; otherwise it
 * asks the AdIdService for the ad ID, posts to the main looper to read the WebView user agent, and
 * hands both to the subclass's complete. Platform and plugin names come from device checks, the
 * plugin passed in, or the app's manifest meta-data. The base class never caches by itself: a
 * subclass must call setSdkConfig in complete, or every get repeats the whole lookup.
 */
package com.torneren.ads.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseSdkConfigProvider<T extends SdkConfig>
    implements SdkConfigProvider<T> {

    @NonNull
    private final Context context;

    @NonNull
    private final AdIdService adIdService;

    @NonNull
    private final String key;

    /**
     * Written only through setSdkConfig; while it is null, each get call starts its own full
     * lookup.
     */
    @Nullable
    private T sdkConfig;

    private static final String PLATFORM_ANDROID = "android";
    private static final String PLATFORM_ANDROID_TV = "androidtv";
    private static final String PLATFORM_FIRE_TV = "firetv";

    private static final String MANIFEST_KEY_PLUGIN = "torneren.sdk.plugin";

    @Nullable
    private final SdkPlugin sdkPlugin;

    public BaseSdkConfigProvider(@NonNull final Context context, @NonNull final String key,
                                 @Nullable final SdkPlugin sdkPlugin, @NonNull final AdIdService adIdService) {
        this.context = context;
        this.key = key;
        this.sdkPlugin = sdkPlugin;
        this.adIdService = adIdService;
    }

    @Override
    public void get(@NonNull final SdkConfigProvider.Listener<T> listener) {

        if (sdkConfig != null) {
            listener.onSdkConfigRetrieved(sdkConfig);
        } else {
            adIdService.getAdId(new AdIdService.AdIdListener() {
                @Override
                public void onAdId(@Nullable final String adId) {
                    getUserAgent(listener, adId);
                }
            });
        }

    }

    private void getUserAgent(@NonNull final SdkConfigProvider.Listener<T> listener, @Nullable final String adId) {

        // A WebView must be created on the main thread, so the user agent is read there whatever
        // thread delivered the ad ID, and complete therefore runs on the main thread.
        final Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String userAgent = null;
                try {
                    // Any failure here leaves userAgent null, and complete still runs.
                    userAgent = (new WebView(context)).getSettings().getUserAgentString();
                } catch (final Throwable x) {
                }
                complete(listener, adId, userAgent);
            }
        });

    }

    protected abstract void complete(@NonNull final SdkConfigProvider.Listener<T> listener, @Nullable final String adId,
                                     @Nullable final String userAgent);

    protected String getPlatform() {

        // Fire TV is tested before Google TV, so a device matching both reports firetv.
        if (DeviceUtils.isAmazonFireTV(context)) {
            return PLATFORM_FIRE_TV;
        }

        if (DeviceUtils.isGoogleTv(context)) {
            return PLATFORM_ANDROID_TV;
        }

        return PLATFORM_ANDROID;
    }

    protected String getPlugin() {

        if (DeviceUtils.isAmazonFireTV(context)) {
            return SdkPlugin.FIRE_TV.getName();
        }

        if (DeviceUtils.isGoogleTv(context)) {
            return SdkPlugin.ANDROID_TV.getName();
        }

        if (sdkPlugin != null) {
            return sdkPlugin.getName();
        }

        // The manifest value is used only when no device check matched and no plugin was passed;
        // if the meta-data bundle is null, the call below throws and the default android name is
        // kept.
        String plugin = SdkPlugin.ANDROID.getName();
        try {
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle bundle = ai.metaData;
            plugin = bundle.getString(MANIFEST_KEY_PLUGIN, plugin);
        } catch (final Throwable exception) {
            // No data available
        }
        return plugin;
    }

    @NonNull
    protected String getKey() {
        return key;
    }

    @NonNull
    protected Context getContext() {
        return context;
    }

    protected void setSdkConfig(@Nullable T sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

}
