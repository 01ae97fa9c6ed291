/*
 * Shows a short toast for a string resource on the caller's thread; unlike AppToast, it does not
 * hop to the main thread.
 */
package com.icatch.mobilecam.ui.ExtendComponent;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

    public static void show(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }
}
