/*
 * Shows a test-mode dialog describing SDK initialization and moderation state. Each of the three
 * display methods stores the activity and a new dialog in static fields, then calls addStateLabel,
 * which picks a message and background color, adds a label to the dialog window and shows it.
 * Calls must come from the UI thread because they create and show views.
 */
package com.torneren.ads.mediation.interstitialads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows a dialog with the initialization and moderation state of the Interstitial Ad Mediation SDK
 * while in test mode.
 */
public class InterstitialAdTest {

    /**
     * Overwritten on every display call, so they refer only to the most recent activity and
     * dialog.
     */
    static Activity mActivity;
    static Dialog dialog;

    public static void displayTestImage(Activity activity, Boolean isSDKInitialized, Boolean isModerated) {
        mActivity = activity;
        dialog = new Dialog(mActivity);
        addStateLabel(dialog, isSDKInitialized, isModerated);
    }

    public static void displayTestVideo(Activity activity, Boolean isSDKInitialized, Boolean isModerated) {
        mActivity = activity;
        dialog = new Dialog(mActivity);
        addStateLabel(dialog, isSDKInitialized, isModerated);
    }

    public static void displayTestRewarded(Activity activity, Boolean isSDKInitialized , Boolean isModerated){
        mActivity = activity;
        dialog = new Dialog(mActivity);
        addStateLabel(dialog, isSDKInitialized, isModerated);
    }

    private static void addStateLabel(Dialog dialog, Boolean isSDKInitialized, Boolean isModerated) {
        Context context = dialog.getContext();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(context);
        tv.setPadding(20, 20, 20, 20);
        String color;
        String message;
        // Both flags are unboxed, so a null argument throws NullPointerException. Example:
        // initialized true and moderated false gives the yellow "#FFFF00" message; moderated is
        // only checked once initialization is true.
        if (!isSDKInitialized) {
            message = "SDK is not initialized.";
            color = "#FF0000";
        } else if (!isModerated) {
            message = "SDK successfully initialized. Your application to moderation.";
            color = "#FFFF00";
        } else {
            message = "SDK successfully initialized. Your application has been successfully moderated. You can disable the test mode.";
            color = "#00FF00";
        }
        tv.setText(message);
        tv.setTextColor(context.getResources().getColor(android.R.color.black));
        tv.setBackgroundColor(Color.parseColor(color));
        dialog.setTitle("Welcome to Ad Mediation SDK!");
        // The label is added on top of the dialog's existing content with full width and
        // wrap-content height.
        dialog.getWindow().addContentView(tv, params);
        dialog.show();
    }
}
