/*
 * Immutable holder for the values gathered by BaseSdkConfigProvider: the key, platform and plugin
 * names, the app package as bundle, and the optional ad ID and user agent. Every field is set once
 * in the constructor; the first four are expected non-null, while adId and userAgent are null when
 * their lookups failed.
 */
package com.torneren.ads.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressWarnings("WeakerAccess")
public class SdkConfig {

    @NonNull
    private final String key;

    @NonNull
    private final String platform;

    @NonNull
    private final String plugin;

    @NonNull
    private final String bundle;

    @Nullable
    private final String adId;

    @Nullable
    private final String userAgent;

    public SdkConfig(@NonNull final String key, @NonNull final String platform, @NonNull final String plugin,
                     @NonNull final String bundle, @Nullable final String adId, @Nullable final String userAgent) {
        this.key = key;
        this.platform = platform;
        this.plugin = plugin;
        this.bundle = bundle;
        this.adId = adId;
        this.userAgent = userAgent;
    }

    @Nullable
    public String getAdId() {
        return adId;
    }

    @NonNull
    public String getBundle() {
        return bundle;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    @NonNull
    public String getPlatform() {
        return platform;
    }

    @NonNull
    public String getPlugin() {
        return plugin;
    }

    /**
     * May return null, as userAgent is nullable.
     */
    public String getUserAgent() {
        return userAgent;
    }

}
