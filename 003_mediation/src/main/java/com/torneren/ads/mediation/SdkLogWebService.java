/*
 * Asynchronous upload of a batch of logs, reporting a BaseResponse or an error through the
 * callback.
 */
package com.torneren.ads.mediation;

import androidx.annotation.NonNull;

import com.torneren.ads.base.BaseResponse;
import com.torneren.ads.base.WebServiceCallback;

public interface SdkLogWebService {

    void sendLog(@NonNull LogRequest request, @NonNull WebServiceCallback<BaseResponse> callback);
}
