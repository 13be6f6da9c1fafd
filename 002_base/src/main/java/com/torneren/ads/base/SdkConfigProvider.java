/*
 * Callback contract for obtaining an SdkConfig, reported through Listener.onSdkConfigRetrieved.
 */
package com.torneren.ads.base;

import androidx.annotation.NonNull;

public interface SdkConfigProvider<T extends SdkConfig> {

    interface Listener<T extends SdkConfig> {
        void onSdkConfigRetrieved(@NonNull T config);
    }

    void get(@NonNull final Listener<T> listener);

}
