/*
 * Sends each Request with HttpURLConnection on a cached thread pool that all instances share. A
 * pool thread opens the connection, applies the timeouts, method and headers, writes any body as
 * UTF-8, reads the whole reply and passes a Response to the callback on that same thread. Any
 * throwable raised while sending or reading goes to onError instead. The one-argument executeAsync
 * uses a callback that does nothing.
 */
package com.torneren.http;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request with HttpURLConnection on a shared background pool.
 */
public class SimpleHttpClient implements HttpClient {

    /**
     * Applied to both connect and read, so a single request can take up to about 30 seconds before
     * it fails.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Threads are created on demand and idle ones are reused, so parallel requests never queue
     * behind one another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private static final Callback IGNORE = new Callback() {
        @Override
        public void onSuccess(@NonNull final Response response) {
        }

        @Override
        public void onError(@NonNull final Error error) {
        }
    };

    @Override
    public void executeAsync(@NonNull final Request request, @NonNull final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Response response;
                // Only sending and reading sit inside the try; onSuccess is called after it, so an
                // exception thrown by the callback is never turned into an onError.
                try {
                    response = execute(request);
                } catch (final Throwable x) {
                    callback.onError(new Error(x));
                    return;
                }
                callback.onSuccess(response);
            }
        });
    }

    @Override
    public void executeAsync(@NonNull final Request request) {
        executeAsync(request, IGNORE);
    }

    @NonNull
    private static Response execute(@NonNull final Request request) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // The enum names GET, POST and PUT are the same strings that HttpURLConnection
            // accepts.
            connection.setRequestMethod(request.getMethod().name());
            for (final Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.getBody() != null) {
                // Output has to be enabled before getOutputStream; writing the body is what sends
                // the request.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
                }
            }
            final int code = connection.getResponseCode();
            // Error statuses carry their body on the error stream.
            final InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            final String text = read(in);
            return new Response(code, text.isEmpty() ? null : text);
        } finally {
            connection.disconnect();
        }
    }

    @NonNull
    private static String read(final InputStream in) throws IOException {
        // getErrorStream can return null when an error status has no body; that case is read as
        // empty text.
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the reply declares.
            return out.toString("UTF-8");
        }
    }
}
