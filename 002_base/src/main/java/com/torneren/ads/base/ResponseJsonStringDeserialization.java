/*
 * Parses a JSON object's "status" string into a BaseResponse. Null text, text that is not a JSON
 * object, or a missing status key each give null, which executeRequest reports as an error.
 */
package com.torneren.ads.base;

import androidx.annotation.Nullable;

import com.torneren.toolkit.JsonStringDeserialization;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseJsonStringDeserialization
    implements JsonStringDeserialization<BaseResponse> {

    private static final String STATUS = "status";

    @Override
    @Nullable
    public BaseResponse deserialize(@Nullable final String text) {
        if (text == null) {
            return null;
        }
        try {
            final JSONObject jsonObject = new JSONObject(text);
            final String status = jsonObject.getString(STATUS);
            return new BaseResponse(status);
        } catch (final JSONException x) {
            return null;
        }
    }

}
