/*
 * Builds one permission list for the running SDK, used both to check and to request with
 * ALL_REQUEST_CODE, so the activity's result callback can recognise the request by that code.
 * Below API 33 the list holds the two storage permissions and the two location ones; from API 33
 * on it holds only location.
 */
package com.icatch.mobilecam.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionTools {
    public static final int ALL_REQUEST_CODE = 102;

    private static String[] getPermissions() {
        List<String> list = new ArrayList<>();
        // Android 13 起存储权限不再授予，请求只会被拒绝
        if (Build.VERSION.SDK_INT < 33) {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // 读取 Wi-Fi 名称需要定位权限
        list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        return list.toArray(new String[0]);
    }

    /**
     * Returns true only when every listed permission is granted, and stops at the first one that
     * is not.
     */
    public static boolean checkAllSelfPermission(Activity activity) {
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestAllPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, getPermissions(), ALL_REQUEST_CODE);
    }
}
