package com.torneren.http;

import androidx.annotation.NonNull;

/**
 * Sends requests off the caller's thread; the callback runs on the thread that did the request.
 */
public interface HttpClient {

    /**
     * The callback runs on a background thread, so UI work must be posted back.
     */
    void executeAsync(@NonNull Request request, @NonNull Callback callback);

    /**
     * Fire and forget: the answer and any failure are dropped.
     */
    void executeAsync(@NonNull Request request);
}
