/*
 * Builds the URL for an ad request from the SDK config and an RtbAdRequest, then sends it with
 * authorization and user-agent headers. The response is handed to the callback as a string.
 * getRtbAd first obtains the config, then the base URI builder, and only inside both callbacks
 * assembles the query and runs the request. Fixed parameters are always sent. Device, location and
 * other optional values are appended only when non-null, and any extra query text from the request
 * is attached verbatim after encoding.
 */
package com.torneren.ads.rtb;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.torneren.ads.base.BaseWebService;
import com.torneren.ads.base.SdkConfig;
import com.torneren.ads.base.SdkConfigProvider;
import com.torneren.ads.base.WebServiceCallback;
import com.torneren.http.HttpClient;
import com.torneren.http.Request;
import com.torneren.toolkit.JsonStringDeserialization;
import com.torneren.toolkit.RawJsonStringDeserialization;

/**
 * Service for communication with ad servers
 */
public final class DefaultAdWebService extends BaseWebService<SdkConfig> implements AdWebService {

    /**
     * Path segment appended after the base URI supplied by createBaseUriBuilder.
     */
    private static final String PATH_AD = "ad";

    /**
     * The js parameter is always sent as "1".
     */
    protected static final String PARAM_JS_DEFAULT_VALUE = "1";

    protected static final String PARAM_JS = "js";
    protected static final String PARAM_DEVW = "devw";
    protected static final String PARAM_LANGUAGE = "language";
    protected static final String PARAM_OSV = "osv";
    protected static final String PARAM_PPI = "ppi";
    protected static final String PARAM_CARRIER = "carrier";
    protected static final String PARAM_DEVH = "devh";
    protected static final String PARAM_PXRATIO = "pxratio";
    protected static final String PARAM_ANDROIDID = "androidid";
    protected static final String PARAM_LON = "lon";
    protected static final String PARAM_CONNECTIONTYPE = "connectiontype";
    protected static final String PARAM_MODEL = "model";
    protected static final String PARAM_LAT = "lat";
    protected static final String PARAM_LINEARITY = "linearity";
    protected static final String PARAM_W = "w";
    protected static final String PARAM_H = "h";
    protected static final String PARAM_API = "api";
    protected static final String PARAM_VER = "ver";
    protected static final String PARAM_REQUEST = "request";

    public DefaultAdWebService(@NonNull HttpClient httpClient,
                               @NonNull SdkConfigProvider<SdkConfig> sdkConfigProvider) {
        super(httpClient, sdkConfigProvider);
    }

    @Override
    public void getRtbAd(@NonNull final RtbAdRequest request,
                         @NonNull final WebServiceCallback<String> callback) {
        // Each request uses the config that is current when it is fetched. The raw deserialization
        // keeps the response as an undecoded String.
        getSdkConfig(config -> executeRtbAdRequest(request, config, callback, new RawJsonStringDeserialization()));
    }

    /**
     * Generic over the result type. The given deserialization turns the response into T before it
     * reaches the callback.
     */
    private <T> void executeRtbAdRequest(@NonNull final RtbAdRequest request,
                                         @NonNull final SdkConfig sdkConfig,
                                         @NonNull final WebServiceCallback<T> callback,
                                         @NonNull final JsonStringDeserialization<T> deserialization) {
        createBaseUriBuilder(new OnCreateUriBuilder() {
            @Override
            public void onCreate(@NonNull Uri.Builder uriBuilder) {

                // Uri.Builder percent-encodes each value. Consent is sent as "1" or "0", and
                // numbers go through String.valueOf, so an ad width of 300 sends w=300.
                uriBuilder.appendPath(PATH_AD)
                        .appendQueryParameter(PARAM_JS, PARAM_JS_DEFAULT_VALUE)
                        .appendQueryParameter(PARAM_PLATFORM, sdkConfig.getPlatform())
                        .appendQueryParameter(PARAM_BUNDLE, sdkConfig.getBundle())
                        .appendQueryParameter(PARAM_FORMAT, request.getFormat())
                        .appendQueryParameter(PARAM_LINEARITY, String.valueOf(request.getLinearity()))
                        .appendQueryParameter(PARAM_DEVW, String.valueOf(request.getDeviceWidth()))
                        .appendQueryParameter(PARAM_DEVH, String.valueOf(request.getDeviceHeight()))
                        .appendQueryParameter(PARAM_PPI, String.valueOf(request.getPpi()))
                        .appendQueryParameter(PARAM_PXRATIO, String.valueOf(request.getPixelRatio()))
                        .appendQueryParameter(PARAM_GDPR_CONSENT, request.isGdprConsent() ? "1" : "0")
                        .appendQueryParameter(PARAM_W, String.valueOf(request.getAdWidth()))
                        .appendQueryParameter(PARAM_H, String.valueOf(request.getAdHeight()));

                // These null checks keep absent values out of the query. Without them,
                // String.valueOf on a null latitude would send lat=null.
                if (request.getAndroidId() != null) {
                    uriBuilder.appendQueryParameter(PARAM_ANDROIDID, request.getAndroidId());
                }
                if (request.getOsVersion() != null) {
                    uriBuilder.appendQueryParameter(PARAM_OSV, request.getOsVersion());
                }
                if (request.getModel() != null) {
                    uriBuilder.appendQueryParameter(PARAM_MODEL, request.getModel());
                }
                if (request.getLanguage() != null) {
                    uriBuilder.appendQueryParameter(PARAM_LANGUAGE, request.getLanguage());
                }
                if (request.getCarrier() != null) {
                    uriBuilder.appendQueryParameter(PARAM_CARRIER, request.getCarrier());
                }
                if (request.getConnectionType() != null) {
                    uriBuilder.appendQueryParameter(PARAM_CONNECTIONTYPE, request.getConnectionType());
                }
                if (request.getLat() != null) {
                    uriBuilder.appendQueryParameter(PARAM_LAT, String.valueOf(request.getLat()));
                }
                if (request.getLon() != null) {
                    uriBuilder.appendQueryParameter(PARAM_LON, String.valueOf(request.getLon()));
                }
                if (request.getApi() != null) {
                    uriBuilder.appendQueryParameter(PARAM_API, request.getApi());
                }
                if (request.getVer() != null) {
                    uriBuilder.appendQueryParameter(PARAM_VER, request.getVer());
                }
                if (request.getRequest() != null) {
                    uriBuilder.appendQueryParameter(PARAM_REQUEST, request.getRequest());
                }

                // The advertising ID comes from the SDK config, not from the request.
                if (sdkConfig.getAdId() != null) {
                    uriBuilder.appendQueryParameter(PARAM_ADID, sdkConfig.getAdId());
                }

                // The URL is built before the extra query is added, so the extra text is not
                // encoded a second time.
                String webUrl = uriBuilder.build().toString();

                // Append the raw extra query, if any
                if (request.getExtraUrlQuery() != null) {
                    // Joining with "&" works because the fixed parameters always give the URL a
                    // query. The extra text must already be encoded, and a leading "&" would
                    // produce "&&".
                    webUrl = webUrl + "&" + request.getExtraUrlQuery();
                }

                String userAgent = sdkConfig.getUserAgent();
                if (userAgent == null) {
                    // Falls back to the system's default HTTP agent string when the config has
                    // none.
                    userAgent = System.getProperty("http.agent");
                }

                // The authorization header is derived from the config key by the base class.
                Request httpRequest = new Request.Builder(webUrl)
                        .header(HEADER_AUTHORIZATION, getAuthorizationToken(sdkConfig.getKey()))
                        .header(HEADER_USER_AGENT, userAgent)
                        .build();

                executeRequest(httpRequest, callback, deserialization);
            }
        });
    }
}
