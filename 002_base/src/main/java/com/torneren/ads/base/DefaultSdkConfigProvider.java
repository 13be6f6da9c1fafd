/*
 * Concrete provider that turns the ad ID and user agent, together with the base class's platform
 * and plugin names and the app's package name as bundle, into a plain SdkConfig.
 */
package com.torneren.ads.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DefaultSdkConfigProvider
    extends BaseSdkConfigProvider<SdkConfig> {

    public DefaultSdkConfigProvider(@NonNull final Context context, @NonNull final String key,
                                    @Nullable final SdkPlugin sdkPlugin, @NonNull final AdIdService adIdService) {
        super(context, key, sdkPlugin, adIdService);
    }

    @Override
    protected void complete(@NonNull final SdkConfigProvider.Listener<SdkConfig> listener,
                            @Nullable final String adId, @Nullable final String userAgent) {
        final SdkConfig sdkConfig = new SdkConfig(getKey(), getPlatform(), getPlugin(), getContext().getPackageName(),
            adId, userAgent);
        // Caching before notifying means later get calls return this same instance immediately.
        setSdkConfig(sdkConfig);
        listener.onSdkConfigRetrieved(sdkConfig);
    }

}
