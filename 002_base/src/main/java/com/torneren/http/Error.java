/*
 * Wraps the Throwable behind a failed request so callbacks can both inspect it and print it. The
 * message is the throwable's toString, so it holds the exception class name together with its
 * detail text.
 */
package com.torneren.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A transport failure: refused connection, timeout or bad URL.
 */
public class Error {

    @NonNull
    private final Throwable exception;

    public Error(@NonNull final Throwable exception) {
        this.exception = exception;
    }

    @NonNull
    public Throwable getException() {
        return exception;
    }

    @Nullable
    public String getMessage() {
        return exception.toString();
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
