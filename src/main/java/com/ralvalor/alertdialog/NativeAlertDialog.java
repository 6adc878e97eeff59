/*
 * Shows a native Android alert dialog on an activity stored by receiveUnityActivity and forwards
 * button presses and dismissal to an AlertCallback. receiveUnityActivity must be called before
 * showAlert, because the builder is created from that static activity.
 */
package com.ralvalor.alertdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class NativeAlertDialog {
    static private Activity unityActivity;
    public static void receiveUnityActivity(Activity activity) {
        unityActivity = activity;
    }

    AlertDialog.Builder builder;

    public void showAlert(final String title, final String message, final String positive, final String negative, final String neutral, final boolean canceledOnTouchOutside, final AlertCallback alertCallback)
    {
        // The builder field is replaced on every call, so it only ever holds the most recent
        // dialog's builder.
        builder = new AlertDialog.Builder(unityActivity);
        builder.setMessage(message);
        builder.setTitle(title);
        // A button is added only when its label is non-null and not blank, so passing null or
        // whitespace leaves that button out.
        if (positive != null && !positive.trim().isEmpty())
        {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    alertCallback.onPositive();
                    // Cancelling here fires the cancel listener below, so onClose always follows
                    // the button's own callback.
                    dialog.cancel();
                }
            });
        }
        if (negative != null && !negative.trim().isEmpty())
        {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    alertCallback.onNegative();
                    dialog.cancel();
                }
            });
        }
        if (neutral != null && !neutral.trim().isEmpty())
        {
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    alertCallback.onNeutral();
                    dialog.cancel();
                }
            });
        }
        // Runs on back press, on an outside touch when that is enabled, and after each button's
        // cancel call.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alertCallback.onClose();
            }
        });
        AlertDialog alert = builder.create();
        // When false, touches outside the dialog do not dismiss it, so onClose then comes only
        // from a button or back press.
        alert.setCanceledOnTouchOutside(canceledOnTouchOutside);
        alert.show();
    }
}
