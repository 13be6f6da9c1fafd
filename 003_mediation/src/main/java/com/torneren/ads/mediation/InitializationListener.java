package com.torneren.ads.mediation;

/**
 * Reports initialization results; id tells the listener which initialization finished.
 */
public interface InitializationListener {
    void onInitializationSuccess(int id);
    void onInitializationFail(int id);
}
