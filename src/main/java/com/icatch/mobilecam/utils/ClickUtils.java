/*
 * One static record of the last click's time and view id serves every caller, so clicks on
 * different screens share it.
 */
package com.icatch.mobilecam.utils;

import android.view.View;

public class ClickUtils {
    private static final long INTERVAL = 500;
    private static long lastClickTime;
    private static int lastViewId;

    // 同一控件在 INTERVAL 毫秒内再次点击
    public static boolean isFastDoubleClick(View view) {
        long time = System.currentTimeMillis();
        // Every call updates the record, even when it reports a fast click. Clicks at 0, 300 and
        // 600 ms on one view give false, true, true, while a click on another view in between
        // starts over.
        boolean fast = view.getId() == lastViewId && time - lastClickTime < INTERVAL;
        lastClickTime = time;
        lastViewId = view.getId();
        return fast;
    }
}
