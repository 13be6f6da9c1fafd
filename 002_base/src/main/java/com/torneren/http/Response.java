package com.torneren.http;

import androidx.annotation.Nullable;

public class Response {

    /**
     * The raw status, including 4xx and 5xx, because every HTTP answer is delivered as a Response.
     */
    private final int httpCode;

    @Nullable
    private final String text;

    public Response(final int httpCode, @Nullable final String text) {
        this.httpCode = httpCode;
        this.text = text;
    }

    public int getHttpCode() {
        return httpCode;
    }

    /**
     * The body as UTF-8 text, or null when the body is empty.
     */
    @Nullable
    public String getText() {
        return text;
    }
}
