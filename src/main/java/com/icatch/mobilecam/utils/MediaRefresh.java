/*
 * Two ways to make the system media store see a file. The first sends a scan broadcast through the
 * PanoramaApp instance, which needs PanoramaApp.onCreate to have run. The second asks
 * MediaScannerConnection to scan one path, with no MIME type and no completion callback.
 */
package com.icatch.mobilecam.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.icatch.mobilecam.Application.PanoramaApp;

import java.io.File;

public class MediaRefresh {

    // 通知媒体库文件已新增或删除
    public static void notifySystemToScan(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        PanoramaApp.getInstance().sendBroadcast(intent);
    }

    public static void scanFileAsync(Context context, String filePath) {
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
    }
}
