/*
 * Requests a native RTB ad and parses the returned content into a NativeAdContent that the app
 * renders itself. The request declares an empty native asset list with version 1.0 and the MRAID
 * frameworks. On success, the ad's HTML field is read as a JSON object of title, description,
 * icon, image and click fields. Results and failures go only to NativeAdEventListener.
 */
package com.torneren.ads.rtb;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.base.SdkPlugin;
import com.torneren.toolkit.JSONObjectExt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd extends RTBAd {
    @Nullable
    private NativeAdEventListener nativeAdEventListener;

    public NativeAd(@NonNull Context context, @NonNull String key, @Nullable String options, @NonNull SdkPlugin sdkPlugin) {
        super(context, key, options, sdkPlugin);
    }

    public void setNativeAdEventListener(@Nullable NativeAdEventListener nativeAdEventListener) {
        this.nativeAdEventListener = nativeAdEventListener;
    }

    @NonNull
    @Override
    RtbAdRequest.Builder createRequestBuilder(@NonNull Context context) {
        // Joins the three MRAID constants with commas, which gives "3,5,6".
        String apiFrameworks = String.format("%s,%s,%s", API_FRAMEWORK_MRAID_1, API_FRAMEWORK_MRAID_2, API_FRAMEWORK_MRAID_3);
        String ver = "1.0";
        JSONObject requestJsonObj = new JSONObject();
        try {
            JSONObject requestNative = new JSONObject();
            JSONArray requestAssets = new JSONArray();
            requestNative.put("ver", ver);
            requestNative.put("assets", requestAssets);
            requestJsonObj.put("native", requestNative);
        } catch (JSONException ex) {
        }
        // The request body is {"native":{"ver":"1.0","assets":[]}}.
        String request = requestJsonObj.toString();
        return new RtbAdRequest.Builder("native")
                .api(apiFrameworks)
                .ver(ver)
                .request(request);
    }

    // events

    @Override
    void loadSuccess(int providerId, Ad.Ext ext) {
        // Without a listener the response is not parsed at all, since nothing would receive the
        // result.
        if (nativeAdEventListener == null) {
            return;
        }
        Ad ad = getAd();
        if (ad == null) {
            nativeAdEventListener.onAdFailedToLoad("empty ad object");
            return;
        }
        String html = ad.getHTML();
        if (html == null) {
            nativeAdEventListener.onAdFailedToLoad("empty ad html content");
            return;
        }
        try {
            // For native ads the HTML field carries JSON, not markup; a body that is not a JSON
            // object is reported as a parse error. The impression URL comes from the Ad itself,
            // not from this JSON.
            JSONObject json = new JSONObject(html);
            NativeAdContent nativeAdContent = new NativeAdContent(
                    JSONObjectExt.optString(json, "title"),
                    JSONObjectExt.optString(json, "description"),
                    JSONObjectExt.optString(json, "iconUrl"),
                    JSONObjectExt.optInt(json, "iconWidth"),
                    JSONObjectExt.optInt(json, "iconHeight"),
                    JSONObjectExt.optString(json, "imageUrl"),
                    JSONObjectExt.optInt(json, "imageWidth"),
                    JSONObjectExt.optInt(json, "imageHeight"),
                    JSONObjectExt.optString(json, "clickUrl"),
                    ad.getImpression()
            );
            nativeAdEventListener.onAdLoad(nativeAdContent);
        } catch (JSONException ignored) {
            nativeAdEventListener.onAdFailedToLoad("error on parsing native ad content");
        }
    }

    @Override
    void loadFailed(@Nullable String error) {
        if (nativeAdEventListener != null) {
            nativeAdEventListener.onAdFailedToLoad(error);
        }
    }

    @Override
    void click() {
        // not used here
    }

}
