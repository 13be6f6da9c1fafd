// Stand-in for the MoPub SDK: the initialization listener.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
