/*
 * Uploads a LogRequest to the stat endpoint. sendLog waits for the SDK config, and then
 * executeSendLogRequest builds the URI on top of createBaseUriBuilder and serializes the request
 * as the body. The request is sent as a PUT, and the reply is parsed by
 * ResponseJsonStringDeserialization into the BaseResponse that the callback receives.
 */
package com.torneren.ads.mediation;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.torneren.ads.base.BaseResponse;
import com.torneren.ads.base.BaseWebService;
import com.torneren.ads.base.ResponseJsonStringDeserialization;
import com.torneren.ads.base.SdkConfigProvider;
import com.torneren.ads.base.WebServiceCallback;
import com.torneren.http.HttpClient;
import com.torneren.http.Request;

public final class DefaultSdkLogWebService extends BaseWebService<MediationSdkConfig> implements SdkLogWebService {

    /**
     * Same stat path as DeviceStatWebService, but requests from this class carry the serialized
     * log in the body instead of s.* query parameters.
     */
    private static final String PATH_STAT = "stat";

    public DefaultSdkLogWebService(@NonNull HttpClient httpClient,
                                   @NonNull SdkConfigProvider<MediationSdkConfig> sdkConfigProvider) {
        super(httpClient, sdkConfigProvider);
    }


    @Override
    public void sendLog(@NonNull LogRequest request, @NonNull WebServiceCallback<BaseResponse> callback) {
        getSdkConfig(config -> executeSendLogRequest(request, config, callback));
    }


    private void executeSendLogRequest(@NonNull final LogRequest request,
                                       @NonNull final MediationSdkConfig sdkConfig,
                                       @NonNull final WebServiceCallback<BaseResponse> callback) {
        createBaseUriBuilder(new OnCreateUriBuilder() {
            @Override
            public void onCreate(@NonNull Uri.Builder uriBuilder) {
                // Only platform, version, bundle and adid are appended, and no authorization
                // header is added, unlike the credentials request.
                uriBuilder.appendPath(PATH_STAT)
                        .appendQueryParameter(PARAM_PLATFORM, sdkConfig.getPlatform())
                        .appendQueryParameter(PARAM_VERSION, sdkConfig.getVersion())
                        .appendQueryParameter(PARAM_BUNDLE, sdkConfig.getBundle())
                        .appendQueryParameter(PARAM_ADID, sdkConfig.getAdId());
                String url = uriBuilder.build().toString();
                String body = new LogRequestJsonStringSerialization().serialize(request);
                Request httpRequest = new Request.Builder(url)
                        .method(Request.Method.PUT)
                        .body(body)
                        .build();

                executeRequest(httpRequest,
                        callback,
                        new ResponseJsonStringDeserialization());
            }
        });
    }
}
