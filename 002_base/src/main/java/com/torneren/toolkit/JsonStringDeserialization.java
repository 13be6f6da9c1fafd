package com.torneren.toolkit;

import androidx.annotation.Nullable;

/**
 * Reads an object from JSON text; null for null or unreadable text.
 */
public interface JsonStringDeserialization<T> {

    /**
     * Implementations return null instead of throwing, so callers must check for null.
     */
    @Nullable
    T deserialize(@Nullable String text);
}
