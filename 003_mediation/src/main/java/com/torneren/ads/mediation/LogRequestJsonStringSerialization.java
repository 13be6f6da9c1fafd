/*
 * Serializes a batch of logs into one JSON array by running each log through
 * LogJsonStringSerialization and re-parsing the result into an object. An empty list gives "[]".
 */
package com.torneren.ads.mediation;

import androidx.annotation.NonNull;

import com.torneren.toolkit.JsonStringSerialization;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogRequestJsonStringSerialization implements JsonStringSerialization<LogRequest> {

    // region Public methods

    @NonNull
    @Override
    public String serialize(@NonNull LogRequest object) {
        JSONArray jsonArr = new JSONArray();
        // The string is parsed back into a JSONObject so the array holds nested objects rather
        // than quoted strings. A log whose own serialization failed arrives as "{}" and is added
        // as an empty object. Only a parse failure skips an entry.
        LogJsonStringSerialization logJsonStringSerialization = new LogJsonStringSerialization();
        for (SdkLog sdkLog : object.getSdkLogs()) {
            String jsonString = logJsonStringSerialization.serialize(sdkLog);
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                jsonArr.put(jsonObject);
            } catch (Throwable ignored) {
            }
        }
        return jsonArr.toString();
    }

    // endregion
}
