/*
 * Converts one SdkLog to a flat JSON string and back, with the error code and text nested under an
 * "error" object. Serialization leaves out some keys depending on the log's values.
 * Deserialization reads each key with a default, so keys that are missing or left out come back as
 * 0, false or an empty value instead of failing.
 */
package com.torneren.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.toolkit.JSONObjectExt;
import com.torneren.toolkit.JsonStringDeserialization;
import com.torneren.toolkit.JsonStringSerialization;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance serves both directions and keeps no state, so one instance can be shared.
 */
public class LogJsonStringSerialization implements JsonStringSerialization<SdkLog>, JsonStringDeserialization<SdkLog> {

    // region Public methods

    @NonNull
    @Override
    public String serialize(@NonNull SdkLog sdkLog) {
        try {
            JSONObject jsonError = new JSONObject();
            JSONObject json = new JSONObject();

            jsonError.put("code", sdkLog.getErrorCode());
            jsonError.put("text", sdkLog.getErrorText());

            json.put("provider_id", sdkLog.getProviderId());
            // A value of 0 or below is treated as "no RTB provider" and the key is left out;
            // parseSdkLog then reads the missing key back as 0.
            if (sdkLog.getRtbProviderId() > 0) {
                json.put("rtb_provider_id", sdkLog.getRtbProviderId());
            }
            json.put("waterfall_index", sdkLog.getWaterfallIndex());
            // Only one of "clicked" and "ok" is written: a clicked log gives "clicked": true and
            // no "ok", so on parse its isOK becomes false.
            if (sdkLog.isClicked()) {
                json.put("clicked", sdkLog.isClicked());
            } else {
                json.put("ok", sdkLog.isOK());
            }
            json.put("ts", sdkLog.getTimestamp());
            json.put("sk", sdkLog.getSk());
            json.put("format", sdkLog.getFormat());
            if(sdkLog.getZone() != null) {
                json.put("zone", sdkLog.getZone());
            }
            json.put("id", sdkLog.getSessionId());
            json.put("error", jsonError);
            json.put("st", sdkLog.getSessionTime());

            return json.toString();
        } catch (JSONException ignored) {
        }
        // Reached only when a put throws, so callers get "{}" rather than an exception.
        return new JSONObject().toString();
    }

    @Nullable
    @Override
    public SdkLog deserialize(@Nullable String text) {
        // Returns null for null or malformed text instead of throwing.
        if (text == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(text);
            return parseSdkLog(jsonObject);
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * The "ts" and "sk" keys are not read because build() stamps a fresh timestamp and signature,
     * so a parsed log carries the time of parsing.
     */
    private SdkLog parseSdkLog(JSONObject jsonObject) {
        SdkLog.Builder builder = new SdkLog.Builder()
                .sessionId(JSONObjectExt.optString(jsonObject, "id"))
                .providerId(jsonObject.optInt("provider_id"))
                .rtbProviderId(jsonObject.optInt("rtb_provider_id"))
                .waterfallIndex(jsonObject.optInt("waterfall_index"))
                .isClicked(jsonObject.optBoolean("clicked"))
                .isOK(jsonObject.optBoolean("ok"))
                .format(JSONObjectExt.optString(jsonObject, "format"))
                .zone(JSONObjectExt.optString(jsonObject, "zone"))
                .sessionTime(jsonObject.optInt("st"));

        // The error fields stay at their builder defaults (0 and null) when "error" is absent.
        JSONObject jsonError = jsonObject.optJSONObject("error");
        if (jsonError != null) {
            builder.errorCode(jsonError.optInt("code"));
            builder.errorText(JSONObjectExt.optString(jsonError, "text"));
        }
        return builder.build();
    }

    // endregion
}
