/*
 * Shared base for SDK web calls. Subclasses fetch the SdkConfig through the provider, build a URI
 * rooted at the preferred host's sdk/v4 path, and can derive an Authorization value from the key.
 * They then send requests whose bodies are parsed into typed results. executeRequest turns each
 * HTTP outcome into one WebServiceCallback call.
 */
package com.torneren.ads.base;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.torneren.http.Callback;
import com.torneren.http.HttpClient;
import com.torneren.http.Request;
import com.torneren.http.Response;
import com.torneren.toolkit.Base64Ext;
import com.torneren.toolkit.JsonStringDeserialization;

public abstract class BaseWebService<C extends SdkConfig> {

    @NonNull
    private final HttpClient httpClient;

    protected static final String API_VERSION = "4";

    protected static final String PATH_SDK = "sdk";
    /**
     * Joined to API_VERSION, giving "v4" as the second path segment.
     */
    protected static final String PATH_VER = "v" + API_VERSION;

    protected static final String PARAM_PLATFORM = "platform";
    protected static final String PARAM_BUNDLE = "bundle";
    protected static final String PARAM_VERSION = "version";
    protected static final String PARAM_FORMAT = "format";
    protected static final String PARAM_ADID = "adid";
    protected static final String PARAM_GDPR_CONSENT = "gdpr_consent";

    protected static final String HEADER_AUTHORIZATION = "Authorization";
    protected static final String HEADER_USER_AGENT = "User-Agent";

    @NonNull
    private final SdkConfigProvider<C> sdkConfigProvider;

    public BaseWebService(@NonNull final HttpClient httpClient, @NonNull final SdkConfigProvider<C> sdkConfigProvider) {
        this.httpClient = httpClient;
        this.sdkConfigProvider = sdkConfigProvider;
    }

    @NonNull
    protected final HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * With a BaseSdkConfigProvider, the listener runs at once on the caller's thread when a config
     * is cached, and otherwise later on the main thread.
     */
    protected final void getSdkConfig(@NonNull final SdkConfigProvider.Listener<C> listener) {
        sdkConfigProvider.get(listener);
    }

    /**
     * An onCreate callback.
     */
    public interface OnCreateUriBuilder {
        void onCreate(@NonNull final Uri.Builder builder);
    }

    /**
     * Create a base URI {@link android.net.Uri.Builder Builder} instance.
     *
     * @param onCreateUriBuilder The onCreate callback.
     */
    protected final void createBaseUriBuilder(@NonNull final OnCreateUriBuilder onCreateUriBuilder) {
        // The callback may run on a background thread when no host has been chosen yet, and never
        // runs if no host is reachable. The host is set as it stands, so a host:port keeps its
        // colon.
        WebServiceConfig.getPreferredConfig(new WebServiceConfig.OnConfig() {
            @Override
            public void onConfig(@NonNull final WebServiceConfig webServiceConfig) {
                onCreateUriBuilder.onCreate(new Uri.Builder().scheme(webServiceConfig.getScheme())
                    .encodedAuthority(webServiceConfig.getHost()).appendPath(PATH_SDK).appendPath(PATH_VER));
            }
        });
    }

    @NonNull
    protected final String getAuthorizationToken(@NonNull final String key) {
        // The key is passed through Base64Ext.encode and prefixed with "Basic ", the form of an
        // HTTP Basic Authorization value.
        return "Basic " + Base64Ext.encode(key);
    }

    protected final <ResponseType> void executeRequest(
        @NonNull final Request request, @NonNull final WebServiceCallback<ResponseType> callback,
        @NonNull final JsonStringDeserialization<ResponseType> parser) {

        httpClient.executeAsync(request, new Callback() {
            @Override
            public void onSuccess(@NonNull final Response response) {
                // Only the parse result decides success, not the HTTP code. A 500 reply whose body
                // parses still reaches onSuccess, while a body the parser rejects becomes an error
                // such as "Empty response: HTTP Code 500".
                final ResponseType parsedResponse = parser.deserialize(response.getText());
                if (parsedResponse != null) {
                    callback.onSuccess(parsedResponse);
                } else {
                    callback.onError(new WebServiceError("Empty response: HTTP Code " + response.getHttpCode()));
                }
            }

            @Override
            public void onError(@NonNull final com.torneren.http.Error error) {
                // Transport errors keep both the exception and the message of the HTTP client's
                // error.
                callback.onError(new WebServiceError(error.getException(), error.getMessage()));
            }
        });

    }

}
