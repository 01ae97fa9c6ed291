/*
 * Two kinds of alert. The quit dialog cannot be cancelled, and its OK button dismisses it and
 * finishes the caller when the caller is an Activity. The warning's OK button only dismisses it.
 * The int overload of showDialogWarn resolves the string resource and passes it on to the String
 * one.
 */
package com.icatch.mobilecam.ui.appdialog;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;


public class AppDialog {

    // 按钮关闭应用（权限被拒绝）
    public static void showDialogQuit(final Context context, int messageID) {
        new AlertDialog.Builder(context)
                .setMessage(messageID)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    // For any Context that is not an Activity, the dialog just closes and nothing
                    // is finished.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                })
                .show();
    }

    public static void showDialogWarn(Context context, int messageID) {
        showDialogWarn(context, context.getString(messageID));
    }

    public static void showDialogWarn(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
