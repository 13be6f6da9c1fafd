/*
 * Loads credentials from the mediation web service, caches the raw JSON of a response whose status
 * is ok, and reports results to an optional listener. When the device is offline or the request
 * fails, it schedules a retry 10 seconds later on a lazily created background thread. A failed
 * request also falls back to the cached JSON. The pending future stops a second retry from being
 * queued, and shouldTryToReload makes a queued retry do nothing once a newer load has gone online.
 * The context is held weakly, and each context-dependent step has a fallback for when it is gone.
 */
package com.torneren.ads.mediation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.base.WebServiceCallback;
import com.torneren.ads.base.WebServiceError;
import com.torneren.ads.mediation.common.Utilities;
import com.torneren.toolkit.ListExt;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("WeakerAccess")
public class CredentialsService {

    public interface OnCredentialsLoadListener {
        void onCredentialsLoaded(@NonNull CredentialsResponse credentialsResponse);
        void onCredentialsLoadFailed(@NonNull String errorMessage);
    }

    private final int TIMEOUT_SEC = 10;

    /**
     * Local storage key under which doOnSuccess stores the raw response and doOnError reads it
     * back.
     */
    private final String PROVIDER_PARAMS = "providerParams";

    @NonNull private final MediationWebService mediationWebService;
    @NonNull private final WeakReference<Context> contextRef;
    private ScheduledExecutorService worker;
    private ScheduledFuture future;
    /**
     * Set true whenever a retry is wanted and false when a load reaches the network. The scheduled
     * task checks it, so an earlier retry is skipped if a later call already went online.
     */
    private boolean shouldTryToReload;

    public CredentialsService(@NonNull Context context, @NonNull MediationWebService mediationWebService) {
        this.contextRef = new WeakReference<>(context);
        this.mediationWebService = mediationWebService;
    }

    /**
     * If the context has been collected, the connectivity check is skipped and the request is sent
     * anyway. While offline the listener is not called until a retry reaches the network; after
     * that, results arrive through doOnSuccess or doOnError.
     */
    public void loadCredentials(@NonNull final AdFormat[] formats, @Nullable final OnCredentialsLoadListener onCredentialsLoadListener) {
        Context context = contextRef.get();
        if (context != null && !Utilities.isNetworkConnected(context)) {
            shouldTryToReload = true;
            tryReload(formats, onCredentialsLoadListener);
            return;
        }

        shouldTryToReload = false;

        List<String> list = ListExt.map(Arrays.asList(formats), new ListExt.Mapper<AdFormat, String>() {
            @Nullable
            @Override
            public String map(@NonNull AdFormat object) {
                return object.getName();
            }
        });

        CredentialsRequest credentialsRequest = new CredentialsRequest(list.toArray(new String[0]), getOpenDate(), getClickId());
        mediationWebService.getCredentialsRaw(credentialsRequest, new WebServiceCallback<String>() {
            @Override
            public void onSuccess(@NonNull String response) {
                doOnSuccess(response, onCredentialsLoadListener);
            }
            @Override
            public void onError(@NonNull WebServiceError error) {
                doOnError(formats, error, onCredentialsLoadListener);
            }
        });
    }

    /**
     * While future is set, further calls return without scheduling, so only one retry is pending
     * at a time.
     */
    private void tryReload(@NonNull final AdFormat[] formats, @Nullable final OnCredentialsLoadListener onCredentialsLoadListener) {
        if (worker == null) {
            worker = Executors.newSingleThreadScheduledExecutor();
        }
        if (future != null) {
            return;
        }
        future = worker.schedule(new Runnable() {
            @Override
            public void run() {
                // Must be cleared before loadCredentials; otherwise a reload that is offline again
                // would find future set, schedule nothing and stop the 10-second retries.
                future = null;
                if (shouldTryToReload) {
                    loadCredentials(formats, onCredentialsLoadListener);
                }
            }
        }, TIMEOUT_SEC, TimeUnit.SECONDS);
    }

    /**
     * Reports "Response is not valid" for JSON that cannot be parsed and reports the status text
     * for a non-ok status. Only ok responses are written to the cache, so the copy that doOnError
     * reads has passed this status check.
     */
    private void doOnSuccess(@NonNull String response, @Nullable OnCredentialsLoadListener onCredentialsLoadListener) {
        CredentialsJsonStringDeserialization jsonDeserialization = new CredentialsJsonStringDeserialization();
        CredentialsResponse credentialsResponse = jsonDeserialization.deserialize(response);

        if (credentialsResponse == null) {
            if (onCredentialsLoadListener != null) {
                onCredentialsLoadListener.onCredentialsLoadFailed("Response is not valid");
            }
            return;
        }

        if (!credentialsResponse.isStatusOk()) {
            if (onCredentialsLoadListener != null) {
                onCredentialsLoadListener.onCredentialsLoadFailed(credentialsResponse.getStatus());
            }
            return;
        }

        Context context = contextRef.get();
        if (context != null) {
            Utilities.saveStringLocalData(context, PROVIDER_PARAMS, response);
        }

        if (onCredentialsLoadListener != null) {
            onCredentialsLoadListener.onCredentialsLoaded(credentialsResponse);
        }
    }

    /**
     * Schedules a retry first and then answers from the cache. The listener can therefore get a
     * loaded callback now with cached data and again later when the retry succeeds. With nothing
     * usable cached, it reports "No params in cache".
     */
    private void doOnError(@NonNull AdFormat[] formats, @NonNull WebServiceError error, @Nullable OnCredentialsLoadListener onCredentialsLoadListener) {
        shouldTryToReload = true;
        tryReload(formats, onCredentialsLoadListener);

        Context context = contextRef.get();
        if (context == null) {
            if (onCredentialsLoadListener != null) {
                onCredentialsLoadListener.onCredentialsLoadFailed("Initialization error");
            }
            return;
        }

        String jsonString = Utilities.readStringLocalData(context, PROVIDER_PARAMS);
        CredentialsJsonStringDeserialization jsonDeserialization = new CredentialsJsonStringDeserialization();
        CredentialsResponse credentialsResponse = jsonDeserialization.deserialize(jsonString);

        if (credentialsResponse == null) {
            if (onCredentialsLoadListener != null) {
                onCredentialsLoadListener.onCredentialsLoadFailed("No params in cache");
            }
            return;
        }

        if (onCredentialsLoadListener != null) {
            onCredentialsLoadListener.onCredentialsLoaded(credentialsResponse);
        }
    }

    /**
     * Uses the current time when the context is gone.
     */
    private Date getOpenDate() {
        Context context = contextRef.get();
        if (context == null) {
            return new Date();
        }
        return Utilities.getOpenDate(context);
    }

    /**
     * Maps an empty or missing id to null, so the request never carries an empty click id.
     */
    @Nullable
    private String getClickId() {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        String clickId = Utilities.getInHouseClickId(context);
        if (clickId != null && clickId.length() != 0) {
            return clickId;
        }
        return null;
    }

}
