package com.torneren.ads.rtb;

import androidx.annotation.NonNull;

import com.torneren.ads.base.WebServiceCallback;

/**
 * Fetches one RTB reply; the callback receives the raw reply text.
 */
public interface AdWebService {

    /**
     * The reply comes back unparsed through the callback, not as a return value.
     */
    void getRtbAd(@NonNull RtbAdRequest request, @NonNull WebServiceCallback<String> callback);
}
