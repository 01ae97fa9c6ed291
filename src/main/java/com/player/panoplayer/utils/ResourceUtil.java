/*
 * Looks up a styleable value by name through reflection on the app's generated R class.
 */
package com.player.panoplayer.utils;

import android.content.Context;
import android.util.Log;

public class ResourceUtil {
    private static final String TAG = ResourceUtil.class.getSimpleName();

    /**
     * The int value of the app's R.styleable field of that name, e.g. the index of an attribute
     * in its declare-styleable; 0 when there is no such field.
     */
    public static int getR(Context context, String name) {
        try {
            // R must sit in the package named by the context; any lookup failure is logged and
            // returns 0, the same as a real field whose value is 0.
            Class<?> styleable = Class.forName(context.getPackageName() + ".R$styleable");
            return styleable.getField(name).getInt(null);
        } catch (Exception e) {
            Log.e(TAG, "getR: no R.styleable." + name, e);
            return 0;
        }
    }
}
