/*
 * Parses text into a JSONObject, returning null for null input or for text that is not a JSON
 * object, such as "[1]" or "abc".
 */
package com.torneren.toolkit;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectJsonStringDeserialization implements JsonStringDeserialization<JSONObject> {

    @Nullable
    @Override
    public JSONObject deserialize(@Nullable final String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (final JSONException x) {
            return null;
        }
    }
}
