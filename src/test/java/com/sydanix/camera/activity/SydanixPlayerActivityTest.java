/*
 * Robolectric tests of PanoramaPlayerActivity started the way the album starts it: an intent with
 * playTag (1 picture, 2 video, 3 xml url), a path and curFilePosition. Progress is read from
 * logcat through ShadowLog. statuses() reduces the player's status lines to their last word, so
 * tests wait with the rule's waitFor for sequences such as "loading! loaded!". Media is faked:
 * jpeg() writes the rule's image bytes to the cache dir, and mp4() writes 16 zero bytes and
 * registers them with ShadowMediaPlayer. Tests that open pano.example urls first put bodies into
 * the rule's served map under those paths. Real sleeps appear where the activity uses wall-clock
 * delays or ignores repeated clicks.
 */
package com.sydanix.camera.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import static com.lanlevan.PanoramaPlayerDemo.PlayerScreensContent.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.icatch.mobilecam.Application.PanoramaApp;
import com.icatch.mobilecam.R;
import com.icatch.mobilecam.data.GlobalApp.GlobalInfo;
import com.icatch.mobilecam.data.entity.LocalPbItemInfo;
import com.lanlevan.PanoramaPlayerDemo.PlayerScreensContent;
import com.lanlevan.getmaskandweight.FileReadandWrite;
import com.player.panoplayer.enitity.PanoViewMode;
import com.player.panoplayer.plugin.VideoPlugin;
import com.sydanix.camera.service.RecordService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** The sydanix player as the album opens it. */
@RunWith(RobolectricTestRunner.class)
public class SydanixPlayerActivityTest {
    @Rule
    public final PlayerScreensContent content = new PlayerScreensContent();

    static File jpeg(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), PlayerScreensContent.jpeg());
        return f;
    }

    static File mp4() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4");
        Files.write(f.toPath(), new byte[16]);
        // ShadowMediaPlayer needs media info for a data source before it will play it; here the
        // duration is 5000 ms and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return f;
    }

    /**
     * setup() takes the activity through create, start and resume. curFilePosition is always 1,
     * which in the delete test is the index of the file being shown.
     */
    static PanoramaPlayerActivity start(int tag, String path) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PanoramaPlayerActivity.class)
                .putExtra("playTag", tag).putExtra("path", path).putExtra("curFilePosition", 1);
        return Robolectric.buildActivity(PanoramaPlayerActivity.class, i).setup().get();
    }

    /** The status words the screen logs, in order. */
    static String statuses() {
        // Only player status lines and the PLAYING plugin line are kept, each cut to the word
        // after its last space. For example, a picture load yields "loading! loaded!".
        return ShadowLog.getLogsForTag("PanoramaPlayerActivity").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("onPanoPlayerStatusChanged") || m.startsWith("onPanoPluginStateChanged, PLAYING"))
                .map(m -> m.substring(m.lastIndexOf(' ') + 1)).collect(Collectors.joining(" "));
    }

    @Test
    public void playsPictureVideoOrXmlByTag() throws Exception {
        File jpg = jpeg("a.jpg");
        PanoramaPlayerActivity a = start(1, jpg.getPath());
        waitFor(() -> statuses().equals("loading! loaded!"));
        // The picture path becomes the first url of the node image.
        assertEquals(jpg.getPath(), a.panoramaPlayer.getCurrentPanoData().nodeImage.urls[0]);
        // Point selection starts off; modeAndFunctionMenus shows that one toggle of its row turns
        // it on.
        assertFalse(a.panoramaPlayer.getCurrentPanoData().nodeView.isPointSelecting);

        ShadowLog.clear();
        a = start(2, mp4().getPath());
        // A video adds PLAYING! after loaded!.
        waitFor(() -> statuses().equals("loading! loaded! PLAYING!"));
        assertTrue(a.panoramaPlayer.getPlugin() instanceof VideoPlugin);
        // For tag 2 the replay button is shown and delete is hidden.
        assertEquals(View.VISIBLE, a.btnReplay.getVisibility());
        assertEquals(View.GONE, a.delete.getVisibility());

        // tag 3 with an xml url
        start(3, "");
        assertEquals("请输入xml", ShadowToast.getTextOfLatestToast());
        start(3, "http://pano.example/a.jpg");
        // Tag 3 accepts only an xml url: an empty one and a jpg url each give a different toast.
        assertEquals("输入有误，请重新输入", ShadowToast.getTextOfLatestToast());

        // a video that fails over the network is loaded again from the xml url
        content.served.put("/v.xml", xml("video", "http://pano.example/v.mp4", 0));
        // Preparing the video url fails with an IOException. The player then loads the xml again,
        // so the log starts with two loading! entries; only that prefix is checked.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://pano.example/v.mp4"), new IOException("down"));
        ShadowLog.clear();
        start(3, "http://pano.example/v.xml");
        waitFor(() -> statuses().startsWith("loading! loading!"));
    }

    @Test
    public void controlsHideOnTheMainThreadThreeSecondsAfterOpening() throws Exception {
        PanoramaPlayerActivity a = start(1, jpeg("a.jpg").getPath());
        // After sleeping past the three seconds, the controls are still visible until the main
        // looper is idled. This shows the hide is posted to the main thread rather than done from
        // the timer's thread.
        Thread.sleep(3300);
        assertEquals(View.VISIBLE, a.txtRecord.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, a.txtRecord.getVisibility());
        assertEquals(View.INVISIBLE, a.back.getVisibility());
        assertEquals(View.INVISIBLE, a.localPbBottomLayout.getVisibility());
    }

    @Test
    public void modeAndFunctionMenus() throws Exception {
        PanoramaPlayerActivity a = start(1, jpeg("a.jpg").getPath());
        waitFor(() -> statuses().endsWith("loaded!"));
        a.btnViewMode.performClick();
        // Row 6 of the view-mode menu is LITTLEPLANET, and the button takes the mode's name.
        row(6).performClick();
        assertEquals(PanoViewMode.LITTLEPLANET, a.panoramaPlayer.getCurrentPanoViewMode());
        assertEquals("小行星", a.btnViewMode.getText().toString());
        // The posted work from the first menu runs before it is opened again; the reopened menu
        // marks the current mode with ●.
        shadowOf(Looper.getMainLooper()).idle();
        a.btnViewMode.performClick();
        assertTrue(((TextView) row(6)).getText().toString().endsWith("●"));

        a.btnChooseSwitch.performClick();
        // Each of the eight function rows flips its text between ending with 打开 and not. After one
        // pass, gyro is on, zoom is off and point selection is on, so those started the other way.
        for (int i = 0; i < 8; i++) {
            TextView r = (TextView) row(i);
            boolean on = r.getText().toString().endsWith("打开");
            r.performClick();
            assertEquals("row " + i, !on, r.getText().toString().endsWith("打开"));
        }
        assertTrue(a.ppSurfaceView.getGyroEnable());
        assertFalse(a.ppSurfaceView.getZoomEnable());
        assertTrue(a.panoramaPlayer.getCurrentPanoData().nodeView.isPointSelecting);
    }

    @Test
    public void deleteConfirmRemovesFileAndClosesCancelKeeps() throws Exception {
        // The album list holds keep at 0 and gone at 1, matching curFilePosition 1.
        File keep = jpeg("k.jpg"), gone = jpeg("g.jpg");
        List<LocalPbItemInfo> list = GlobalInfo.getInstance().getLocalPhotoList();
        list.clear();
        list.add(new LocalPbItemInfo(keep));
        list.add(new LocalPbItemInfo(gone));
        PanoramaPlayerActivity a = start(1, gone.getPath());
        a.delete.performClick();
        // In this dialog the positive button keeps the file and the player open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(gone.exists());
        assertEquals(2, list.size());
        assertFalse(a.isFinishing());

        // Waits past the 500 ms in which a repeated click is ignored, so the second delete click
        // is handled.
        Thread.sleep(600);
        a.delete.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.image_delete_des), shadowOf(d).getTitle().toString());
        // The negative button deletes; the file is removed and the activity finishes
        // asynchronously, hence the waitFor.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(a::isFinishing);
        assertFalse(gone.exists());
        assertEquals(1, list.size());
        // The remaining entry is the same File object, and the first broadcast of the test carries
        // the deleted file's Uri.
        assertSame(keep, list.get(0).file);
        assertEquals(Uri.fromFile(gone), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData());
    }

    @Test
    public void replayKeepsViewModeAndGesture() throws Exception {
        PanoramaPlayerActivity a = start(2, mp4().getPath());
        waitFor(() -> statuses().contains("PLAYING!"));
        a.btnViewMode.performClick();
        // Row 1 is FISHEYE, as asserted after replay.
        row(1).performClick();
        float[] g = a.panoramaPlayer.getCurrentGesturedata();
        // Elements 0 and 2 of the gesture array are changed; swipe() reads element 2 as pitch.
        // Replay must restore both values within 1e-6.
        g[0] = 70;
        g[2] = 0.3f;
        a.panoramaPlayer.setCurrentGestureData(g);
        ShadowLog.clear();
        a.btnReplay.performClick();
        waitFor(() -> statuses().contains("loaded!"));
        assertEquals(PanoViewMode.FISHEYE, a.panoramaPlayer.getCurrentPanoViewMode());
        assertArrayEquals(g, a.panoramaPlayer.getCurrentGesturedata(), 1e-6f);
    }

    /** Draws frames, as the GL thread would, past the swipe's release. */
    static float swipe(PanoramaPlayerActivity a, View button) throws Exception {
        ShadowLog.clear();
        button.performClick();
        // No GL thread runs here, so the test draws frames itself until GLGesture logs a
        // "pitchand" line. It then draws 40 more frames so the motion after release settles before
        // pitch is read.
        waitFor(() -> {
            a.panoramaPlayer.onDrawFrame(null);
            return ShadowLog.getLogsForTag("GLGesture").stream().anyMatch(l -> l.msg.contains("pitchand"));
        });
        for (int i = 0; i < 40; i++) {
            a.panoramaPlayer.onDrawFrame(null);
        }
        return a.panoramaPlayer.getCurrentGesturedata()[2];
    }

    @Test
    public void turnButtonsSwipePitchAndTapTogglesControls() throws Exception {
        // Qualifiers affect only activities built after they are set, so the screen size is fixed
        // before start.
        RuntimeEnvironment.setQualifiers("w400dp-h1000dp");
        PanoramaPlayerActivity a = start(1, jpeg("a.jpg").getPath());
        // The first tap hides the back button and bottom bar, and the second shows them again.
        for (int visibility : new int[]{View.INVISIBLE, View.VISIBLE}) {
            long t = SystemClock.uptimeMillis();
            a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
            a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
            assertEquals(visibility, a.back.getVisibility());
            assertEquals(visibility, a.localPbBottomLayout.getVisibility());
        }
        waitFor(() -> statuses().endsWith("loaded!"));
        float up = swipe(a, a.turnUp);
        assertEquals(a.getString(R.string.turn_up), ShadowToast.getTextOfLatestToast());
        // Turning up leaves pitch above 0.5, and turning down ends at least 0.5 below that value.
        assertTrue("pitch " + up, up > 0.5f);
        float down = swipe(a, a.turnDown);
        assertEquals(a.getString(R.string.turn_down), ShadowToast.getTextOfLatestToast());
        assertTrue("pitch " + down, down < up - 0.5f);
    }

    static String calibration(PanoramaPlayerActivity a) throws Exception {
        waitFor(() -> statuses().endsWith("loaded!"));
        // The log is cleared after the wait so that the next call's waitFor cannot match this
        // load's "loaded!".
        ShadowLog.clear();
        return a.panoramaPlayer.getCurrentPanoData().nodeImage.calibration;
    }

    @Test
    public void multiLensDevicesGetWeightsAndCalibrationCached() throws Exception {
        File f4 = new File(SD, "F4PlusWeightPath"), m1 = new File(SD, "M1WeightPath");
        content.served.put("/a.jpg", PlayerScreensContent.jpeg());
        // The two xml bodies differ only in the number passed to xml; the asserts below show which
        // weight folder each one uses.
        content.served.put("/f4.xml", xml("sphere", "http://pano.example/a.jpg", 4001));
        content.served.put("/m1.xml", xml("sphere", "http://pano.example/a.jpg", 4003));
        PanoramaPlayerActivity a = start(3, "http://pano.example/f4.xml");
        String cali = calibration(a);
        // With no pattern file present, a calibration starting with "A:_4000_3000_" is produced
        // and cached as biaoding.txt in the F4Plus folder. All weight images, wt0 to wt3, are
        // decoded at 512 pixels high.
        assertTrue(cali.startsWith("A:_4000_3000_"));
        assertEquals(cali, FileReadandWrite.readtxt(new File(f4, "biaoding.txt")));
        assertEquals(f4 + "/wt3.jpg", a.weightPath[3]);
        for (String w : a.weightPath) assertEquals(512, BitmapFactory.decodeFile(w).getHeight());
        // A second player returns the overwritten text, so a cached biaoding.txt is read instead
        // of being produced again.
        FileReadandWrite.writetxt(f4 + "/biaoding.txt", "cached");
        assertEquals("cached", calibration(start(3, "http://pano.example/f4.xml")));

        m1.mkdir();
        // For M1 a pat.pts pattern file already exists, and its text becomes the calibration; it
        // is cached to biaoding.txt as well.
        FileReadandWrite.writetxt(m1 + "/pat.pts", "M1 pattern");
        a = start(3, "http://pano.example/m1.xml");
        assertEquals("M1 pattern", calibration(a));
        assertTrue(new File(m1, "wt3.jpg").isFile());
        assertEquals("M1 pattern", FileReadandWrite.readtxt(new File(m1, "biaoding.txt")));
    }

    @Test
    public void recordButtonAsksForGrantThenRecordsAndStops() throws Exception {
        PanoramaApp app = PanoramaApp.getInstance();
        // Clears any grant held by PanoramaApp, so the first record click has to ask for it.
        app.setResultIntent(null);
        app.setResultCode(0);
        PanoramaPlayerActivity a = start(1, jpeg("r.jpg").getPath());
        a.txtRecord.performClick();
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        MediaProjectionManager mgr = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // filterEquals compares action, data, type, component and categories, not extras.
        assertTrue(mgr.createScreenCaptureIntent().filterEquals(ask));
        // No service is started before the grant arrives.
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(a).receiveResult(ask, Activity.RESULT_OK,
                new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder()));
        Intent begin = shadowOf(app).getNextStartedService();
        assertTrue(begin.getBooleanExtra("isRecording", false));
        // The service runs with startId 1 and creates its file in DCIM/SYDANIX, named as 8 digits,
        // an underscore, 6 digits and _RECORD.mp4.
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class, begin).create().startCommand(0, 1);
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/SYDANIX").listFiles();
        assertTrue(files[0].getName().matches("\\d{8}_\\d{6}_RECORD\\.mp4"));

        Thread.sleep(510); // ClickUtils: a second click within 500 ms is ignored
        a.txtRecord.performClick();
        Intent end = shadowOf(app).getNextStartedService();
        assertFalse(end.getBooleanExtra("isRecording", true));
        // The stop intent runs as startId 2; the service stops itself, the file stays, and its Uri
        // is broadcast.
        service.withIntent(end).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(files[0].isFile());
        assertEquals(Uri.fromFile(files[0]), shadowOf(app).getBroadcastIntents().get(0).getData());

        // a later player records at once with the grant kept in PanoramaApp
        Thread.sleep(510);
        // A new player with the grant still held in PanoramaApp starts recording without asking.
        a = start(1, jpeg("r.jpg").getPath());
        a.txtRecord.performClick();
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("isRecording", false));
        // Another click after the debounce window, as the first player used to stop.
        Thread.sleep(510);
        a.txtRecord.performClick();
    }
}
