/*
 * Holds an HTTP call's URL, headers, optional body and method, assembled through Builder and read
 * by the client that sends it. Builder collects the values, and build hands them to the private
 * constructor, which also picks the method when none was set.
 */
package com.torneren.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    public enum Method {
        GET, POST, PUT
    }

    @NonNull
    private final String url;

    @NonNull
    private final Map<String, String> headers;

    @Nullable
    private final String body;

    @NonNull
    private final Method method;

    private Request(@NonNull final Builder builder) {
        url = builder.url;
        headers = builder.headers;
        body = builder.body;
        // A body without an explicit method is sent as POST.
        if (builder.method != null) {
            method = builder.method;
        } else {
            // For example, body "hello" with no method becomes POST, no body becomes GET, and an
            // explicit PUT stays PUT even without a body.
            method = body != null ? Method.POST : Method.GET;
        }
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    @NonNull
    public Method getMethod() {
        return method;
    }

    /**
     * Only the URL is required; every setter returns the builder, so calls can be chained before
     * build.
     */
    public static class Builder {

        @NonNull
        private final String url;

        /**
         * Headers are sent in the order they were added; adding a name again replaces its value
         * but keeps its first position.
         */
        @NonNull
        private final Map<String, String> headers = new LinkedHashMap<>();

        @Nullable
        private String body;

        @Nullable
        private Method method;

        public Builder(@NonNull final String url) {
            this.url = url;
        }

        /**
         * A header whose value is null is left out.
         */
        @NonNull
        public Builder header(@NonNull final String name, @Nullable final String value) {
            // A null value never removes a header that was added earlier under the same name.
            if (value != null) {
                headers.put(name, value);
            }
            return this;
        }

        @NonNull
        public Builder body(@Nullable final String body) {
            this.body = body;
            return this;
        }

        @NonNull
        public Builder method(@NonNull final Method method) {
            this.method = method;
            return this;
        }

        @NonNull
        public Request build() {
            return new Request(this);
        }
    }
}
