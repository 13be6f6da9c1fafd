/*
 * Receives a web request's outcome: a parsed non-null response, or a WebServiceError.
 */
package com.torneren.ads.base;

import androidx.annotation.NonNull;

public interface WebServiceCallback<ResponseType> {
    void onSuccess(@NonNull ResponseType response);

    void onError(@NonNull WebServiceError error);
}
