/*
 * Keeps the running Application in a static field and initialises utilcode in onCreate. Other code
 * reaches the Application through getInstance, which returns null until onCreate has run. It also
 * holds the screen-capture grant (result intent, result code and MediaProjectionManager) as plain
 * fields that one screen sets and others read. Nothing here checks that they were set or that they
 * belong together.
 */
package com.icatch.mobilecam.Application;

import android.app.Application;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.blankj.utilcode.util.Utils;

public class PanoramaApp extends Application {
    /**
     * Assigned once in onCreate and never cleared; MediaRefresh sends its broadcast through it.
     */
    private static PanoramaApp instance;
    // 录屏授权，保存后其它界面无需再次申请
    private Intent resultIntent;
    private int resultCode;
    private MediaProjectionManager mpMgr;

    public static PanoramaApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // utilcode 的启动 provider 未合并进清单，在此初始化 SPUtils、AppUtils、NetworkUtils
        Utils.init(this);
    }

    public Intent getResultIntent() {
        return resultIntent;
    }

    public void setResultIntent(Intent resultIntent) {
        this.resultIntent = resultIntent;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public MediaProjectionManager getMpMgr() {
        return mpMgr;
    }

    public void setMpMgr(MediaProjectionManager mpMgr) {
        this.mpMgr = mpMgr;
    }
}
