/*
 * Extends the base SDK config with the mediation SDK's version string and an optional JSON string
 * listing the installed providers. The constructor passes the base fields through and keeps these
 * two values as they are given.
 */
package com.torneren.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.base.SdkConfig;

public class MediationSdkConfig extends SdkConfig {

    // region Private fields

    @NonNull
    private final String version;
    /**
     * Kept as raw JSON text and not parsed here; it may be null.
     */
    @Nullable
    private final String installedProvidersJsonString;

    // endregion

    // region Constructors

    public MediationSdkConfig(@NonNull String key,
                              @NonNull String platform,
                              @NonNull String plugin,
                              @NonNull String version,
                              @NonNull String bundle,
                              @Nullable String adId,
                              @Nullable String installedProvidersJsonString,
                              @Nullable String userAgent) {
        // version is not passed to the base class; it lives only in this subclass.
        super(key, platform, plugin, bundle, adId, userAgent);
        this.version = version;
        this.installedProvidersJsonString = installedProvidersJsonString;
    }

    // endregion

    // region Public methods

    @Nullable
    public String getInstalledProvidersJsonString() {
        return installedProvidersJsonString;
    }

    @NonNull
    public String getVersion() {
        return version;
    }

    // endregion
}
