/*
 * Error value carrying an optional cause and an optional message; each one-argument constructor
 * leaves the other field null, so either getter may return null.
 */
package com.torneren.ads.base;

import androidx.annotation.Nullable;

public class WebServiceError {

    private Throwable exception;

    private String message;

    public WebServiceError(final Throwable exception, final String message) {
        this.exception = exception;
        this.message = message;
    }

    public WebServiceError(final Throwable exception) {
        this.exception = exception;
    }

    public WebServiceError(final String message) {
        this.message = message;
    }

    @Nullable
    public Throwable getException() {
        return exception;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

}
