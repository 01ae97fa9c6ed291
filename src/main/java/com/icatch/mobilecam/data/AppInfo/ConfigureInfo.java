/*
 * Names the media folder, DCIM/SYDANIX under external storage, and creates it on demand. mediaDir
 * is static and returns a new File on every call, while initCfgInfo is reached through the lazily
 * created singleton.
 */
package com.icatch.mobilecam.data.AppInfo;

import android.content.Context;
import android.os.Environment;

import com.icatch.mobilecam.Log.AppLog;

import java.io.File;

public class ConfigureInfo {
    private static final String TAG = "ConfigureInfo";
    private static ConfigureInfo instance;

    public static synchronized ConfigureInfo getInstance() {
        if (instance == null) {
            instance = new ConfigureInfo();
        }
        return instance;
    }

    // 拼接、录屏写入，本地相册读取
    public static File mediaDir() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/SYDANIX");
    }

    /**
     * The Context is not used. When mkdirs fails, the result is only logged, not reported to the
     * caller.
     */
    public void initCfgInfo(Context context) {
        File dir = mediaDir();
        if (!dir.exists()) {
            boolean ret = dir.mkdirs();
            AppLog.i(TAG, "create " + dir.getAbsolutePath() + " : " + ret);
        }
    }
}
