/*
 * Static logging front end shared by the whole SDK. Each level method first forwards the message
 * and throwable to the optional LogEventListener, whatever the settings. It then writes to
 * Android's Log only when logging is on and the level is at or above lowestLevel. The one-argument
 * methods pass a null throwable to the two-argument ones. All settings are static fields, so a
 * change made by any caller affects every later log call.
 */
package com.torneren.ads.mediation.logger;

import android.util.Log;

import com.torneren.ads.mediation.BuildConfig;

public final class AdsATALog {

    /**
     * The tag carries the build's version name, so logcat lines show which SDK build wrote them.
     */
    private static String TAG = "AdMediationSDK-" + BuildConfig.VERSION_NAME;
    private static LogEventListener logEventListener;
    public static boolean logEnabled = false;
    /**
     * Threshold compared with the android.util.Log priorities (VERBOSE 2 up to ERROR 6); a message
     * prints only when its priority is at least this value.
     */
    public static int lowestLevel = Log.INFO;

    public static void setLogEventListener(LogEventListener newListener){
        logEventListener = newListener;
    }

    /**
     * Splits text into 1000-character chunks sent one by one through v(). For example, 2500
     * characters give chunks of 1000, 1000 and 500, and an empty string sends nothing. Each chunk
     * also reaches the listener.
     */
    public static void logLongText(String text){
        if (logEnabled && lowestLevel >= Log.VERBOSE){
            while (text.length() > 0){
                if(text.length() > 1000){
                    String parse =  text.substring(0,1000);
                    text =  text.substring(1000,text.length());
                    v(parse);
                }else{
                    v(text);
                    text = "";
                }
            }
        }
    }

    public static void setLogEnabled(boolean enabled){
        logEnabled = enabled;
    }

    /**
     * Zero turns logging off; any other value turns it on and becomes the threshold. For example,
     * setLogLevel(Log.WARN) lets w and e print, while d, i and v still reach only the listener.
     */
    public static void setLogLevel(int logLevel){
        logEnabled = (logLevel != 0);
        lowestLevel = logLevel;
    }

    public static void d(String msg){
        d(msg, null);
    }

    public static void e(String msg){
        e(msg,null);
    }

    public static void i(String msg){
        i(msg,null);
    }

    public static void w(String msg){
        w(msg,null);
    }

    public static void v(String msg){
        v(msg, null);
    }

    /**
     * The listener is called before and independently of the enabled and level checks, so it sees
     * every message.
     */
    public static void d(String msg, Throwable t){
        if (logEventListener!=null){
            logEventListener.onLogD(msg, t);
        }

        if (logEnabled && lowestLevel <= Log.DEBUG) {
            Log.d(TAG, msg, t);
        }
    }

    public static void e(String msg, Throwable t){
        if (logEventListener!=null){
            logEventListener.onLogE(msg, t);
        }

        if (logEnabled && lowestLevel <= Log.ERROR) {
            Log.e(TAG, msg, t);
        }
    }

    public static void i(String msg, Throwable t){
        if (logEventListener!=null){
            logEventListener.onLogI(msg, t);
        }

        if (logEnabled && lowestLevel <= Log.INFO) {
            Log.i(TAG, msg, t);
        }
    }

    public static void w(String msg, Throwable t){
        if (logEventListener!=null){
            logEventListener.onLogW(msg, t);
        }

        if (logEnabled && lowestLevel <= Log.WARN) {
            Log.w(TAG, msg, t);
        }
    }

    public static void v(String msg, Throwable t){
        if (logEventListener!=null){
            logEventListener.onLogV(msg, t);
        }

        if (logEnabled && lowestLevel <= Log.VERBOSE) {
            Log.v(TAG, msg, t);
        }
    }
}
