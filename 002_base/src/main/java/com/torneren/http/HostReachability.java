/*
 * Checks whether a URL's host answers HTTP at all, with short timeouts, and turns every failure
 * into false.
 */
package com.torneren.http;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;
import java.net.URL;

public final class HostReachability {

    /**
     * Used for both the connect and the read timeout, so a silent host can hold the caller for
     * about ten seconds.
     */
    private static final int TIMEOUT_MILLIS = 5000;

    private HostReachability() {
    }

    /**
     * Blocks until the host answers or the timeout passes; any HTTP answer counts as reached.
     */
    public static boolean hostIsReached(@NonNull final String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Any status counts as reached, 404 and 500 included; getResponseCode gives -1 only
            // when the reply is not valid HTTP.
            return connection.getResponseCode() > 0;
        } catch (final Throwable x) {
            return false;
        } finally {
            if (connection != null) {
                // Runs on both success and failure, so no connection is left open.
                connection.disconnect();
            }
        }
    }
}
