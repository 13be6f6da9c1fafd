package com.torneren.toolkit;

import androidx.annotation.Nullable;

/**
 * Hands the text on unchanged; the caller parses it itself.
 */
public class RawJsonStringDeserialization implements JsonStringDeserialization<String> {

    @Nullable
    @Override
    public String deserialize(@Nullable final String text) {
        // Null stays null, and the text is not checked to be valid JSON.
        return text;
    }
}
