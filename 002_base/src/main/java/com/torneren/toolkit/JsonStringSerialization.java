/*
 * Writes a non-null object of type T as JSON text.
 */
package com.torneren.toolkit;

import androidx.annotation.NonNull;

public interface JsonStringSerialization<T> {

    @NonNull
    String serialize(@NonNull T object);
}
