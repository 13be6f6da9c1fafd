/*
 * Callback that receives every AdsATALog message and throwable, one method per level.
 */
package com.torneren.ads.mediation.logger;

public interface LogEventListener {

    void onLogD(String msg, Throwable t);
    void onLogE(String msg, Throwable t);
    void onLogI(String msg, Throwable t);
    void onLogW(String msg, Throwable t);
    void onLogV(String msg, Throwable t);
}
