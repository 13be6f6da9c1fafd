/*
 * Creates and caches the objects an RTB ad needs from one context, key and optional plugin,
 * building each on first request. The getters depend on one another: getAdWebService pulls in
 * getHttpClient and getSdkConfigProvider. The config provider in turn pulls in getAdIdService, so
 * asking for the web service first builds the whole set in that order.
 */
package com.torneren.ads.rtb;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.base.AdIdService;
import com.torneren.ads.base.AndroidAdIdService;
import com.torneren.ads.base.DefaultSdkConfigProvider;
import com.torneren.ads.base.SdkPlugin;
import com.torneren.http.HttpClient;
import com.torneren.http.SimpleHttpClient;

public class RtbDependenciesFactory {

    @NonNull
    private final Context context;
    @NonNull
    private final String key;
    @Nullable
    private final SdkPlugin sdkPlugin;

    /**
     * Volatile so that an instance stored by one thread is seen whole by others. Each field stays
     * null until its getter first runs, and that instance is then returned on every later call.
     */
    private volatile AdIdService adIdService;
    private volatile HttpClient httpClient;
    private volatile DefaultSdkConfigProvider sdkConfigProvider;
    private volatile AdWebService adWebService;

    /**
     * Package-private, so instances are made from within com.torneren.ads.rtb; the plugin may be
     * null and is passed on as is to the config provider.
     */
    RtbDependenciesFactory(@NonNull final Context context,
                           @NonNull final String key,
                           @Nullable final SdkPlugin sdkPlugin) {
        this.context = context;
        this.key = key;
        this.sdkPlugin = sdkPlugin;
    }

    @NonNull
    public Context getContext() {
        return context;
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
    public DefaultSdkConfigProvider getSdkConfigProvider() {
        if (sdkConfigProvider == null) {
            sdkConfigProvider = new DefaultSdkConfigProvider(getContext(),
                                                             getKey(),
                                                             getSdkPlugin(),
                                                             getAdIdService());
        }
        return sdkConfigProvider;
    }

    @NonNull
    public AdWebService getAdWebService() {
        if (adWebService == null) {
            adWebService = new DefaultAdWebService(getHttpClient(), getSdkConfigProvider());
        }
        return adWebService;
    }
}
