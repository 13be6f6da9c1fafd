/*
 * Sends device statistics to the stat endpoint as query parameters. sendStat waits for the SDK
 * config, and then executeStatRequest adds the path, platform, bundle and screen values. Each
 * optional value is appended only when it is non-null. The request is a PUT with no body, fired
 * through getHttpClient().executeAsync with no callback or deserializer, so the caller never
 * learns the outcome.
 */
package com.torneren.ads.mediation;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.torneren.ads.base.BaseWebService;
import com.torneren.ads.base.SdkConfig;
import com.torneren.ads.base.SdkConfigProvider;
import com.torneren.http.HttpClient;
import com.torneren.http.Request;

public final class DeviceStatWebService extends BaseWebService<MediationSdkConfig> implements StatWebService {

    private static final String PATH_STAT = "stat";

    /**
     * Names of the device query parameters; each one carries the s. prefix, unlike the PARAM_
     * constants inherited from the base class.
     */
    private static final String PARAM_S_HEIGHT = "s.height";
    private static final String PARAM_S_WIDTH = "s.width";
    private static final String PARAM_S_DENSITY = "s.density";
    private static final String PARAM_S_ADID = "s.adid";
    private static final String PARAM_S_ANDROIDID = "s.androidid";
    private static final String PARAM_S_MANUFACTURER = "s.manufaturer";
    private static final String PARAM_S_MODEL = "s.model";
    private static final String PARAM_S_LAT = "s.lat";
    private static final String PARAM_S_LON = "s.lon";

    public DeviceStatWebService(@NonNull HttpClient httpClient,
                                @NonNull SdkConfigProvider<MediationSdkConfig> sdkConfigProvider) {
        super(httpClient, sdkConfigProvider);
    }

    @Override
    public void sendStat(@NonNull StatRequest request) {
        getSdkConfig(config -> executeStatRequest(request, config));
    }

    /**
     * Reads only platform, bundle and adid from the config, so the base SdkConfig type is enough
     * here.
     */
    private void executeStatRequest(@NonNull final StatRequest request,
                                    @NonNull final SdkConfig sdkConfig) {
        createBaseUriBuilder(new OnCreateUriBuilder() {
            @Override
            public void onCreate(@NonNull Uri.Builder uriBuilder) {
                // Height, width and density are ints and are always sent. For example, a 1080 by
                // 2340 screen at 440 dpi gives s.height=2340&s.width=1080&s.density=440.
                uriBuilder.appendPath(PATH_STAT)
                        .appendQueryParameter(PARAM_PLATFORM, sdkConfig.getPlatform())
                        .appendQueryParameter(PARAM_BUNDLE, sdkConfig.getBundle())
                        .appendQueryParameter(PARAM_S_HEIGHT, String.valueOf(request.getHeight()))
                        .appendQueryParameter(PARAM_S_WIDTH, String.valueOf(request.getWidth()))
                        .appendQueryParameter(PARAM_S_DENSITY, String.valueOf(request.getDensity()));
                // When an advertising id is present, it is sent twice: once as s.adid and once
                // under the shared adid name.
                if (sdkConfig.getAdId() != null) {
                    uriBuilder.appendQueryParameter(PARAM_S_ADID, sdkConfig.getAdId());
                    uriBuilder.appendQueryParameter(PARAM_ADID, sdkConfig.getAdId());
                }
                if (request.getAndroidId() != null) {
                    uriBuilder.appendQueryParameter(PARAM_S_ANDROIDID, request.getAndroidId());
                }
                if (request.getManufacturer() != null) {
                    uriBuilder.appendQueryParameter(PARAM_S_MANUFACTURER, request.getManufacturer());
                }
                if (request.getModel() != null) {
                    uriBuilder.appendQueryParameter(PARAM_S_MODEL, request.getModel());
                }
                // getLat and getLon return objects that can be null, and each one is appended only
                // when set, written out through String.valueOf.
                if (request.getLat() != null) {
                    uriBuilder.appendQueryParameter(PARAM_S_LAT, String.valueOf(request.getLat()));
                }
                if (request.getLon() != null) {
                    uriBuilder.appendQueryParameter(PARAM_S_LON, String.valueOf(request.getLon()));
                }
                String url = uriBuilder.build().toString();
                Request httpRequest = new Request.Builder(url)
                        .method(Request.Method.PUT)
                        .build();

                // The result of executeAsync is not read, so the request is fire-and-forget.
                getHttpClient().executeAsync(httpRequest);
            }
        });
    }
}
