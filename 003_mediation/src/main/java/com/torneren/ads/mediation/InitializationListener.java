package com.torneren.ads.mediation;

/**
 * Reports initialization results; adTypeMask tells the listener which initialization finished.
 */
public interface InitializationListener {
    void onInitializationSuccess(int adTypeMask);
    void onInitializationFail(int adTypeMask);
}
