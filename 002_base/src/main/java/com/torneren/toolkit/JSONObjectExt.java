package com.torneren.toolkit;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public final class JSONObjectExt {

    private JSONObjectExt() {
    }

    /**
     * Null for a null object, a missing key or a JSON null; any other value as text.
     */
    @Nullable
    public static String optString(@Nullable final JSONObject jsonObject, final String key) {
        // isNull is true both for a missing key and for JSON null. optString's "" default is never
        // returned for either.
        if (jsonObject == null || jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.optString(key);
    }

    /**
     * 0 for a null object, a missing key or a value that is not a number.
     */
    public static int optInt(@Nullable final JSONObject jsonObject, final String key) {
        if (jsonObject == null) {
            return 0;
        }
        // optInt also turns numeric strings into numbers and truncates decimals, for example "12"
        // gives 12 and 2.9 gives 2.
        return jsonObject.optInt(key);
    }
}
