/*
 * Static helpers for Base64 text encoding, one shared indeterminate progress dialog, and a
 * closable message dialog. The progress dialog lives in a static field, so showProgressDialog
 * replaces any dialog still showing and hideProgressDialog dismisses the newest one.
 */
package com.velvivan.imepaysdk.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

public class GeneralUtils {

    /**
     * Joins the two values as "username:password" before encoding; for example "a" and "b" become
     * "a:b" and then "YTpi". NO_WRAP keeps line breaks out of the result.
     */
    public static String getConvertedStringBase64(String username, String password) {
        String finalAccess = username + ":" + password;
        return new String(Base64.encode(finalAccess.getBytes(), Base64.NO_WRAP));
    }

    public static String getConvertedStringBase64(String value) {
        // getBytes uses the platform default charset, so non-ASCII input encodes as that charset's
        // bytes.
        return new String(Base64.encode(value.getBytes(), Base64.NO_WRAP));
    }

    /**
     * The only reference to the current dialog; it is not cleared on hide, so a later hide
     * dismisses the same dialog again.
     */
    private static ProgressDialog barProgressDialog;

    public static void showProgressDialog(String message, Context context) {
        // An earlier dialog is dismissed first, since only the newest one is kept.
        if (barProgressDialog != null) {
            barProgressDialog.dismiss();
        }
        barProgressDialog = new ProgressDialog(context);
        barProgressDialog.setMessage(message);
        // The back key cannot dismiss the dialog, so each one ends with hideProgressDialog or
        // the next show.
        barProgressDialog.setCancelable(false);
        barProgressDialog.setIndeterminate(true);
        barProgressDialog.show();
    }

    public static void hideProgressDialog() {
        if (barProgressDialog != null) {
            barProgressDialog.dismiss();
        }
    }

    /**
     * Cancelable, so the back key or an outside tap closes it as well as the Close button.
     */
    public static void showSimpleDialog(Context ctx, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(true);
        builder.setMessage(message);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
