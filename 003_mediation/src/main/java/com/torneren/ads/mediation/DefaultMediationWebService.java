/*
 * Builds and sends requests to the credentials endpoint. Each of the three public getters waits
 * for the SDK config through getSdkConfig and then hands the request, config, callback and a
 * deserializer to executeCredentialsRequest. The getters differ only in that deserializer, so one
 * response can reach the caller as a parsed CredentialsResponse, a JSONObject or the raw string.
 * executeCredentialsRequest gets the full query from getUriBuilder, which builds on
 * createBaseUriBuilder. It then adds the authorization header and the installed-providers body
 * before executeRequest performs the call and parsing.
 */
package com.torneren.ads.mediation;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.torneren.ads.base.BaseWebService;
import com.torneren.ads.base.SdkConfigProvider;
import com.torneren.ads.base.WebServiceCallback;
import com.torneren.http.HttpClient;
import com.torneren.http.Request;
import com.torneren.toolkit.JsonObjectJsonStringDeserialization;
import com.torneren.toolkit.JsonStringDeserialization;
import com.torneren.toolkit.RawJsonStringDeserialization;

import org.json.JSONObject;

public class DefaultMediationWebService extends BaseWebService<MediationSdkConfig> implements MediationWebService {

    /**
     * Path segment appended to the base URI for every request this class sends.
     */
    private static final String PATH_CREDENTIALS = "credentials";

    private static final String PARAM_PLUGIN = "plugin";
    private static final String PARAM_OPEN_DATE = "open_date";
    private static final String PARAM_CLICK_ID = "click_id";

    public DefaultMediationWebService(@NonNull HttpClient httpClient,
                                      @NonNull SdkConfigProvider<MediationSdkConfig> sdkConfigProvider) {
        super(httpClient, sdkConfigProvider);
    }

    /**
     * Appends the credentials query to the base builder and passes the result on through a
     * callback rather than returning it, because createBaseUriBuilder also delivers its builder
     * through a callback. The fixed parameters come from the config and request, and adid and
     * click_id are added only when they are non-null. Each entry of request.getFormats() becomes
     * its own repeated format parameter, so formats [a, b] give format=a&format=b.
     */
    protected void getUriBuilder(final CredentialsRequest request,
                                 final MediationSdkConfig sdkConfig,
                                 final String path,
                                 final OnCreateUriBuilder onCreateUriBuilder) {
        createBaseUriBuilder(new OnCreateUriBuilder() {

            @Override
            public void onCreate(@NonNull Uri.Builder uriBuilder) {
                uriBuilder.appendPath(path)
                        .appendQueryParameter(PARAM_PLATFORM, sdkConfig.getPlatform())
                        .appendQueryParameter(PARAM_BUNDLE, sdkConfig.getBundle())
                        .appendQueryParameter(PARAM_VERSION, sdkConfig.getVersion())
                        .appendQueryParameter(PARAM_PLUGIN, sdkConfig.getPlugin())
                        .appendQueryParameter(PARAM_OPEN_DATE, request.getOpenDate());
                if (sdkConfig.getAdId() != null) {
                    uriBuilder.appendQueryParameter(PARAM_ADID, sdkConfig.getAdId());
                }
                if (request.getClickId() != null) {
                    uriBuilder.appendQueryParameter(PARAM_CLICK_ID, request.getClickId());
                }
                for (String format : request.getFormats()) {
                    uriBuilder.appendQueryParameter(PARAM_FORMAT, format);
                }
                // The caller's callback runs only after every parameter has been appended, so it
                // always sees the complete URI.
                onCreateUriBuilder.onCreate(uriBuilder);
            }
        });
    }

    @Override
    public void getCredentials(@NonNull CredentialsRequest request, @NonNull WebServiceCallback<CredentialsResponse> callback) {
        getSdkConfig(config -> executeCredentialsRequest(request,
                config,
                callback,
                new CredentialsJsonStringDeserialization()));
    }

    @Override
    public void getCredentialsJson(@NonNull CredentialsRequest request, @NonNull WebServiceCallback<JSONObject> callback) {
        getSdkConfig(config -> executeCredentialsRequest(request,
                config,
                callback,
                new JsonObjectJsonStringDeserialization()));
    }

    @Override
    public void getCredentialsRaw(@NonNull CredentialsRequest request, @NonNull WebServiceCallback<String> callback) {
        getSdkConfig(config -> executeCredentialsRequest(request,
                config,
                callback,
                new RawJsonStringDeserialization()));
    }

    /**
     * Generic over T so that one request path serves all three getters; only the deserialization
     * argument decides what type the callback receives.
     */
    private <T> void executeCredentialsRequest(@NonNull final CredentialsRequest request,
                                               @NonNull final MediationSdkConfig sdkConfig,
                                               @NonNull final WebServiceCallback<T> callback,
                                               @NonNull final JsonStringDeserialization<T> deserialization) {
        getUriBuilder(request, sdkConfig, PATH_CREDENTIALS, new OnCreateUriBuilder() {

            @Override
            public void onCreate(@NonNull Uri.Builder uriBuilder) {

                String url = uriBuilder.build().toString();
                // The authorization header value is derived from the config key by
                // getAuthorizationToken, and the installed-providers JSON string is sent as the
                // request body.
                Request httpRequest = new Request.Builder(url)
                        .header(HEADER_AUTHORIZATION, getAuthorizationToken(sdkConfig.getKey()))
                        .body(sdkConfig.getInstalledProvidersJsonString())
                        .build();

                executeRequest(httpRequest,
                        callback,
                        deserialization);
            }
        });
    }
}
