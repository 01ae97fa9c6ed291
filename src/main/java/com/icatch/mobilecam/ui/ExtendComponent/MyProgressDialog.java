/*
 * Keeps at most one blocking progress dialog app-wide in a static field. Showing a new dialog
 * first dismisses the previous one, and closing does nothing when none is shown.
 */
package com.icatch.mobilecam.ui.ExtendComponent;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog {
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, int messageID) {
        closeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(messageID));
        // Because the dialog is not cancelable, only closeProgressDialog removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
