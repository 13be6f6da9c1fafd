/*
 * Callback-based ad ID lookup; the listener receives the ID, or null when none exists.
 */
package com.torneren.ads.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface AdIdService {
    void getAdId(@NonNull AdIdListener listener);

    interface AdIdListener {
        void onAdId(@Nullable String adId);
    }
}
