/*
 * Base for the RTB ad formats: gathers device, screen, locale, network and consent data, merges it
 * into the request builder each subclass supplies, and fetches the ad through AdWebService. The
 * web service callback is posted to the main looper, where completeLoad parses the JSON reply into
 * the shared mAd field. It then calls the subclass hooks loadSuccess or loadFailed. Subclasses
 * read the result through getAd() and use isReadyToShow(), getContext() and openClickUrl() when
 * showing it. Location and GDPR consent must be set before load() to be included in that request.
 */
package com.torneren.ads.rtb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.base.SdkPlugin;
import com.torneren.ads.base.WebServiceCallback;
import com.torneren.ads.base.WebServiceError;
import com.torneren.toolkit.JSONObjectExt;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RTBAd {

    static final String API_FRAMEWORK_VPAID_1 = "1";
    static final String API_FRAMEWORK_VPAID_2 = "2";
    static final String API_FRAMEWORK_MRAID_1 = "3";
    static final String API_FRAMEWORK_ORMMA = "4";
    static final String API_FRAMEWORK_MRAID_2 = "5";
    static final String API_FRAMEWORK_MRAID_3 = "6";
    @NonNull
    private final WeakReference<Context> mRefContext;
    @NonNull
    private final AdWebService adWebService;
    @Nullable
    private final String mOptions;
    @Nullable
    private Ad mAd;
    @Nullable
    private Location mLocation;
    /**
     * Consent counts as given unless setGdprConsent(false) is called before load().
     */
    private boolean gdprConsent = true;

    RTBAd(@NonNull Context context, @NonNull String key, @Nullable String options, @NonNull SdkPlugin sdkPlugin) {
        mRefContext = new WeakReference<>(context);
        mOptions = options;

        RtbDependenciesFactory dependenciesFactory = new RtbDependenciesFactory(context, key, sdkPlugin);
        adWebService = dependenciesFactory.getAdWebService();
    }

    @Nullable
    private Handler mainHandler;

    @NonNull
    private Handler getMainHandler() {
        // Created on first use; web service results are delivered through it so the subclass
        // callbacks run on the main thread.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public void setGdprConsent(boolean gdprConsent) {
        this.gdprConsent = gdprConsent;
    }

    public void setLocation(@Nullable Location location) {
        mLocation = location;
    }

    @Nullable
    Context getContext() {
        return mRefContext.get();
    }

    @Nullable
    Ad getAd() {
        return mAd;
    }

    @NonNull
    abstract RtbAdRequest.Builder createRequestBuilder(@NonNull Context context);

    public void load() {
        load(null);
    }

    /**
     * Loads an ad.
     *
     * @param zone extra URL query; if empty, the options passed to the constructor are used
     */
    public void load(@Nullable String zone) {
        Context context = mRefContext.get();
        if (context == null) {
            loadFailed("context is null");
            return;
        }

        String osv = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        float ppi = context.getResources().getDisplayMetrics().densityDpi;
        float pxratio = context.getResources().getDisplayMetrics().density;
        String lng = Locale.getDefault().getISO3Language();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String networkOperatorName = Utils.getNetworkOperatorName(context);
        String conType = Utils.getRtbConnectionType(context);

        // The subclass builder sets the format and size; the device fields are added on top of it.
        RtbAdRequest.Builder builder = createRequestBuilder(context)
                .androidId(androidId)
                .osVersion(osv)
                .model(model)
                .deviceWidth(width)
                .deviceHeight(height)
                .ppi(ppi)
                .pixelRatio(pxratio)
                .language(lng)
                .carrier(networkOperatorName)
                .connectionType(conType);
        if (mLocation != null) {
            builder.lat(mLocation.getLatitude())
                    .lon(mLocation.getLongitude());
        }
        builder.gdprConsent(gdprConsent);

        // A non-blank zone wins over the constructor options, and a blank or whitespace-only zone
        // falls back to them: load("  ") with options "a=1" sends "a=1".
        if (zone != null && zone.trim().length() > 0) {
            builder.extraUrlQuery(zone);
        } else if (mOptions != null && mOptions.trim().length() > 0) {
            builder.extraUrlQuery(mOptions);
        }

        adWebService.getRtbAd(builder.build(), new WebServiceCallback<String>() {
            @Override
            public void onSuccess(@NonNull final String response) {
                // Posting moves the response to the main thread, whatever thread the web service
                // calls back on.
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        completeLoad(response);
                    }
                });
            }

            @Override
            public void onError(@NonNull final WebServiceError error) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadFailed(error.getMessage());
                    }
                });
            }
        });
    }

    private void completeLoad(@NonNull String response) {
        try {
            JSONObject json = new JSONObject(response);
            String status = JSONObjectExt.optString(json, "status");
            JSONObject adJson = json.optJSONObject("ad");
            // Success needs status "ok" and an "ad" object; otherwise the failure message carries
            // the status, so status "error" gives "There is no data downloaded, status: error".
            if (status.equals("ok") && adJson != null) {
                mAd = new Ad(adJson);
                loadSuccess(mAd.getProviderId(), mAd.getExt());
            } else {
                loadFailed(String.format("There is no data downloaded, status: %s", status));
            }
        } catch (JSONException e) {
            loadFailed("There is no data downloaded, status: invalid json");
        }
    }

    /**
     * True once any load has succeeded; see mAd for why it can stay true after a later failure.
     */
    public boolean isReadyToShow() {
        return mAd != null;
    }


    // events

    abstract void loadSuccess(int providerId, Ad.Ext ext);

    abstract void loadFailed(@Nullable String error);

    abstract void click();

    // apis

    void openClickUrl(@NonNull String clickUrl) {
        // a click that no installed app can open is ignored
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(clickUrl));

        Context context = getContext();
        if (context != null) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK on Android.
            if (!(context instanceof Activity)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

}
