/*
 * Holds a server reply's status string; isStatusOk is a case-sensitive match against "ok", so "OK"
 * is not ok. Equality and hash depend only on status, which must be non-null because equals and
 * isStatusOk call its methods.
 */
package com.torneren.ads.base;

import androidx.annotation.NonNull;

import java.util.Objects;

@SuppressWarnings("unused")
public class BaseResponse {

    @NonNull
    public static final String STATUS_OK = "ok";

    private String status;

    public BaseResponse(@NonNull final String status) {
        this.status = status;
    }

    @NonNull
    public String getStatus() {
        return status;
    }

    public boolean isStatusOk() {
        return status.equals(STATUS_OK);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        BaseResponse that = (BaseResponse) o;
        return status.equals(that.status);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status);
    }

}
