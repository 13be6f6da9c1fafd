/*
 * Supplies the mediation flavour of the SDK config. When the base provider has resolved the ad id
 * and user agent, it calls complete. That method builds a MediationSdkConfig from the provider's
 * key, platform and plugin, the build's version name, the app package name and the
 * installed-providers JSON. It then stores the config and notifies the listener.
 */
package com.torneren.ads.mediation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.base.AdIdService;
import com.torneren.ads.base.BaseSdkConfigProvider;
import com.torneren.ads.base.SdkConfigProvider;
import com.torneren.ads.base.SdkPlugin;
import com.torneren.ads.mediation.common.Utilities;

public class MediationSdkConfigProvider extends BaseSdkConfigProvider<MediationSdkConfig> {

    //region Constructors

    public MediationSdkConfigProvider(@NonNull Context baseContext,
                                      @NonNull String key,
                                      @Nullable SdkPlugin sdkPlugin,
                                      @NonNull AdIdService adIdService) {
        super(baseContext, key, sdkPlugin, adIdService);
    }

    //endregion

    //region Protected methods

    @Override
    protected void complete(@NonNull SdkConfigProvider.Listener<MediationSdkConfig> listener,
                            @Nullable String adId,
                            @Nullable String userAgent) {
        // The package name fills the bundle argument, and adId and userAgent come from the base
        // provider's lookup.
        final MediationSdkConfig sdkConfig = new MediationSdkConfig(
                getKey(),
                getPlatform(),
                getPlugin(),
                BuildConfig.VERSION_NAME,
                getContext().getPackageName(),
                adId,
                Utilities.getInstalledProvidersJson(getContext()),
                userAgent
        );
        // The config is stored before the listener runs, so code reached from the callback finds
        // it already set.
        setSdkConfig(sdkConfig);
        listener.onSdkConfigRetrieved(sdkConfig);
    }

    //endregion
}
