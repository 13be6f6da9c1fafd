package com.torneren.http;

import androidx.annotation.NonNull;

/**
 * Any HTTP answer, whatever its status, is a success; only a transport failure is an error.
 */
public interface Callback {

    /**
     * A 404 or 500 also arrives here, so check getHttpCode.
     */
    void onSuccess(@NonNull Response response);

    void onError(@NonNull Error error);
}
