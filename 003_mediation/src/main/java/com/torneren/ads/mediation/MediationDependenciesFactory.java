/*
 * Lazily creates and caches the mediation services and wires each one to the others it needs.
 * Getters call each other, so the first call to a high-level getter builds its whole chain. For
 * example, getLogService builds the log web service, which builds the HTTP client, the config
 * provider and the ad id service, and then the log database. One HttpClient and one
 * MediationSdkConfigProvider are shared by all three web services.
 */
package com.torneren.ads.mediation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.base.AdIdService;
import com.torneren.ads.base.AndroidAdIdService;
import com.torneren.ads.base.SdkPlugin;
import com.torneren.http.HttpClient;
import com.torneren.http.SimpleHttpClient;

public class MediationDependenciesFactory implements DependenciesFactory {

    // region Private fields

    @NonNull
    private final Context context;
    @NonNull
    private final String key;
    @Nullable
    private final SdkPlugin sdkPlugin;

    /**
     * Each field is null until its getter first runs, then holds that single cached instance for
     * later calls.
     */
    private volatile AdIdService adIdService;
    private volatile HttpClient httpClient;
    private volatile MediationSdkConfigProvider sdkConfigProvider;
    private volatile MediationWebService mediationWebService;
    private volatile CredentialsService credentialsService;
    private volatile SdkLogDatabaseService sdkLogDatabaseService;
    private volatile SdkLogWebService sdkLogWebService;
    private volatile StatWebService statWebService;
    private volatile StatService statService;
    private volatile LogService logService;

    // endregion

    // region Constructors

    public MediationDependenciesFactory(@NonNull Context context,
                                        @NonNull String key,
                                        @Nullable SdkPlugin sdkPlugin) {
        this.context = context;
        this.key = key;
        this.sdkPlugin = sdkPlugin;
    }

    // endregion

    // region Public methods

    @NonNull
    public Context getContext() {
        return this.context;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    @Nullable
    public SdkPlugin getSdkPlugin() {
        return sdkPlugin;
    }

    @NonNull
    public AdIdService getAdIdService() {
        if (adIdService == null) {
            adIdService = new AndroidAdIdService(getContext());
        }
        return adIdService;
    }

    @NonNull
    public HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new SimpleHttpClient();
        }
        return httpClient;
    }

    @NonNull
    public MediationSdkConfigProvider getSdkConfigProvider() {
        if (sdkConfigProvider == null) {
            // Uses the cached ad id service, so the config provider and getAdIdService share one
            // instance.
            sdkConfigProvider = new MediationSdkConfigProvider(getContext(), getKey(), getSdkPlugin(), getAdIdService());
        }
        return sdkConfigProvider;
    }

    @NonNull
    public MediationWebService getMediationWebService() {
        if (mediationWebService == null) {
            // Built from the shared HTTP client and config provider; CredentialsService then
            // reuses this instance.
            mediationWebService = new DefaultMediationWebService(getHttpClient(), getSdkConfigProvider());
        }
        return mediationWebService;
    }

    @NonNull
    @Override
    public CredentialsService getCredentialsService() {
        if (credentialsService == null) {
            credentialsService = new CredentialsService(getContext(), getMediationWebService());
        }
        return credentialsService;
    }

    @NonNull
    public SdkLogDatabaseService getSdkLogDatabaseService() {
        if (sdkLogDatabaseService == null) {
            // The log database depends only on the context, so building it does not create any
            // network objects.
            sdkLogDatabaseService = new DefaultSdkLogDatabaseService(getContext());
        }
        return sdkLogDatabaseService;
    }

    @NonNull
    public SdkLogWebService getSdkLogWebService() {
        if (sdkLogWebService == null) {
            // Shares the HTTP client and config provider with the mediation and stat web services.
            sdkLogWebService = new DefaultSdkLogWebService(getHttpClient(), getSdkConfigProvider());
        }
        return sdkLogWebService;
    }

    @NonNull
    public StatWebService getStatWebService() {
        if (statWebService == null) {
            // Built with the same shared HTTP client and config provider as the other web
            // services.
            statWebService = new DeviceStatWebService(getHttpClient(), getSdkConfigProvider());
        }
        return statWebService;
    }

    @NonNull
    @Override
    public StatService getStatService() {
        if (statService == null) {
            // Calls getStatWebService, which may build the HTTP client and config provider first.
            statService = new DeviceStatService(getContext(), getStatWebService());
        }
        return statService;
    }

    @NonNull
    @Override
    public LogService getLogService() {
        if (logService == null) {
            // Both of its services come from the cached getters, so the log service and any direct
            // user of those getters see the same queue and uploader.
            logService = new LogService(getSdkLogWebService(), getSdkLogDatabaseService());
        }
        return logService;
    }

    // endregion
}
