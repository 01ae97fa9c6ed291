package com.icatch.mobilecam.data.AppInfo;

import android.content.Context;
import android.os.Environment;

import com.icatch.mobilecam.Log.AppLog;

import java.io.File;

public class ConfigureInfo {
    private static final String TAG = "ConfigureInfo";
    // 拼接、录屏写入，本地相册读取
    private static final String MEDIA_DIR = "/DCIM/SYDANIX/";
    private static ConfigureInfo instance;

    public static synchronized ConfigureInfo getInstance() {
        if (instance == null) {
            instance = new ConfigureInfo();
        }
        return instance;
    }

    public void initCfgInfo(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory() + MEDIA_DIR);
        if (!dir.exists()) {
            boolean ret = dir.mkdirs();
            AppLog.i(TAG, "create " + dir.getAbsolutePath() + " : " + ret);
        }
    }
}
