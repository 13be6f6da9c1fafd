/*
 * Chooses the API host. The first candidate that HostReachability reports as reached is stored
 * process-wide in PREFERRED_CONFIG, and later calls hand it back at once on the caller's thread.
 * Candidates are the two built-in entries, tried in order, or the single one from the
 * torneren.api.url system property.
 */
package com.torneren.ads.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.http.HostReachability;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebServiceConfig {

    public interface OnConfig {
        void onConfig(@NonNull final WebServiceConfig webServiceConfig);
    }

    @NonNull
    private final String scheme;

    @NonNull
    private final String host;

    @NonNull
    private static final WebServiceConfig[] CONFIGS = new WebServiceConfig[]{
        new WebServiceConfig("https", "ads-primary.example"), new WebServiceConfig("https", "ads-backup.example")};

    /**
     * When set (for example to http://127.0.0.1:8089), its scheme and host:port are the only
     * candidate, in place of CONFIGS.
     */
    public static final String PROPERTY_API_URL = "torneren.api.url";

    /**
     * Volatile so that a config set by a probe thread is seen by callers on other threads; once
     * set, it is never cleared.
     */
    @Nullable
    private static volatile WebServiceConfig PREFERRED_CONFIG = null;

    public WebServiceConfig(@NonNull final String scheme, @NonNull final String host) {
        this.scheme = scheme;
        this.host = host;
    }

    @NonNull
    public String getScheme() {
        return scheme;
    }

    @NonNull
    public String getHost() {
        return host;
    }

    public static void getPreferredConfig(@NonNull final OnConfig onConfig) {
        if (PREFERRED_CONFIG != null) {
            onConfig.onConfig(PREFERRED_CONFIG);
        } else {
            // Until a host is stored, each call probes on its own single-thread executor, so
            // overlapping calls may probe in parallel, and the last one to succeed sets the stored
            // value.
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                for (final WebServiceConfig config : getCandidates()) {
                    final String urlString = config.getScheme() + "://" + config.getHost();
                    if (HostReachability.hostIsReached(urlString)) {
                        // Stored before the callback, so a call made from inside onConfig takes
                        // the cached path.
                        PREFERRED_CONFIG = config;
                        onConfig.onConfig(config);
                        break;
                    }
                }
            });
            executor.shutdown();
        }
    }

    @NonNull
    private static WebServiceConfig[] getCandidates() {
        final String apiUrl = System.getProperty(PROPERTY_API_URL);
        if (apiUrl == null) {
            return CONFIGS;
        }
        // The property is read on each probe, so it only matters until a host has been stored.
        final URI uri = URI.create(apiUrl);
        return new WebServiceConfig[]{new WebServiceConfig(uri.getScheme(), uri.getRawAuthority())};
    }

}
