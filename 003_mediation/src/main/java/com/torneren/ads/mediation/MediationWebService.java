/*
 * Asynchronous credential lookup, offered with three result shapes for the same request: a parsed
 * CredentialsResponse, a JSONObject or the raw response string.
 */
package com.torneren.ads.mediation;

import androidx.annotation.NonNull;

import com.torneren.ads.base.WebServiceCallback;

import org.json.JSONObject;

public interface MediationWebService {

    void getCredentials(@NonNull CredentialsRequest request, @NonNull WebServiceCallback<CredentialsResponse> callback);

    void getCredentialsJson(@NonNull CredentialsRequest request, @NonNull WebServiceCallback<JSONObject> callback);

    void getCredentialsRaw(@NonNull CredentialsRequest request, @NonNull WebServiceCallback<String> callback);
}
