package com.torneren.toolkit;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

public final class Base64Ext {

    private Base64Ext() {
    }

    /**
     * Base64 of the UTF-8 bytes, on one line.
     */
    @NonNull
    public static String encode(@NonNull final String text) {
        // Without NO_WRAP, Android's Base64 adds a line break every 76 characters.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
