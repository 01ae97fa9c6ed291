package com.sydanix.camera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;

import com.icatch.mobilecam.Application.PanoramaApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {

    @Test
    public void firstStartRecordsAndSecondStopsLeavingARecording() {
        PanoramaApp app = PanoramaApp.getInstance();
        // the grant as PanoramaPlayerActivity keeps it after the capture-permission screen
        Intent grant = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        app.setResultCode(Activity.RESULT_OK);
        app.setResultIntent(grant);
        app.setMpMgr((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE));

        ServiceController<RecordService> controller = Robolectric.buildService(RecordService.class,
                new Intent().putExtra("isRecording", true)).create().startCommand(0, 1);
        RecordService service = controller.get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/SYDANIX").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d{8}_\\d{6}_RECORD\\.mp4"));

        controller.withIntent(new Intent().putExtra("isRecording", false)).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(files[0].exists());
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(files[0]), scan.getData());
    }
}
