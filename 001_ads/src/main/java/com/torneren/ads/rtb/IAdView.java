/*
 * Declares onResume and onPause lifecycle callbacks for ad views.
 */
package com.torneren.ads.rtb;

public interface IAdView {
    public void onResume();
    public void onPause();
}
