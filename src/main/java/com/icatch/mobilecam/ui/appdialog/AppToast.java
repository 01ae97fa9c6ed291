/*
 * Shows a short toast from any thread. Off the main thread, the method reposts itself to the main
 * looper and returns at once, so the toast is always made on the main thread.
 */
package com.icatch.mobilecam.ui.appdialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class AppToast {

    public static void show(Context context, String message) {
        // StitchUtils.stitchExec calls this off the main thread, where a Toast cannot be made
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> show(context, message));
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
