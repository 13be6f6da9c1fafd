/*
 * Receives either the parsed native content or a failure message.
 */
package com.torneren.ads.rtb;

public interface NativeAdEventListener {
    void onAdLoad(NativeAdContent nativeAdContent);

    void onAdFailedToLoad(String error);
}
