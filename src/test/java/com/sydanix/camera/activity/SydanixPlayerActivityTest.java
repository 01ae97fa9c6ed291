package com.sydanix.camera.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.icatch.mobilecam.R;
import com.icatch.mobilecam.data.GlobalApp.GlobalInfo;
import com.icatch.mobilecam.data.entity.LocalPbItemInfo;
import com.lanlevan.getmaskandweight.FileReadandWrite;
import com.player.panoplayer.enitity.PanoViewMode;
import com.player.panoplayer.plugin.VideoPlugin;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The sydanix player as the album opens it (playTag, path, curFilePosition). */
@RunWith(RobolectricTestRunner.class)
public class SydanixPlayerActivityTest {
    static final String XML = "<DetuVr><settings init='p'/><scenes><scene name='p'>"
            + "<image type='%s' url='%s' device='%d'/><view viewmode='default' isptselect='true'/></scene></scenes></DetuVr>";
    final Map<String, byte[]> served = new HashMap<>();
    HttpServer server;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = served.get(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    static File jpeg(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    static File mp4() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4");
        Files.write(f.toPath(), new byte[16]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return f;
    }

    static PanoramaPlayerActivity start(int tag, String path) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PanoramaPlayerActivity.class)
                .putExtra("playTag", tag).putExtra("path", path).putExtra("curFilePosition", 1);
        return Robolectric.buildActivity(PanoramaPlayerActivity.class, i).setup().get();
    }

    /** The status lines the screen logs, in order. */
    static String statuses() {
        return ShadowLog.getLogsForTag("PanoramaPlayerActivity").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("onPanoPlayerStatusChanged") || m.startsWith("onPanoPluginStateChanged, PLAYING"))
                .map(m -> m.substring(m.lastIndexOf(' ') + 1)).collect(Collectors.joining(" "));
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static View row(int i) {
        return ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dt_list_items)).getChildAt(i);
    }

    @Test
    public void job1_playsPictureVideoOrXmlByTag() throws Exception {
        File jpg = jpeg("a.jpg");
        PanoramaPlayerActivity a = start(1, jpg.getPath());
        waitFor(() -> statuses().endsWith("loaded!"));
        assertEquals("loading! loaded!", statuses());
        assertEquals(jpg.getPath(), a.panoramaPlayer.getCurrentPanoData().nodeImage.urls[0]);
        assertFalse(a.panoramaPlayer.getCurrentPanoData().nodeView.isPointSelecting);
        assertEquals(View.VISIBLE, a.delete.getVisibility());

        ShadowLog.clear();
        a = start(2, mp4().getPath());
        waitFor(() -> statuses().contains("PLAYING!"));
        assertEquals("loading! loaded! PLAYING!", statuses());
        assertTrue(a.panoramaPlayer.getPlugin() instanceof VideoPlugin);
        assertEquals(View.VISIBLE, a.btnReplay.getVisibility());
        assertEquals(View.GONE, a.delete.getVisibility());

        served.put("/a.xml", String.format(XML, "sphere", "http://pano.example/a.jpg", 0).getBytes());
        served.put("/a.jpg", Files.readAllBytes(jpg.toPath()));
        ShadowLog.clear();
        a = start(3, "http://pano.example/a.xml");
        waitFor(() -> statuses().endsWith("loaded!"));
        assertEquals("http://pano.example/a.jpg", a.panoramaPlayer.getCurrentPanoData().nodeImage.urls[0]);

        start(3, "");
        assertEquals("请输入xml", ShadowToast.getTextOfLatestToast());
        start(3, "http://pano.example/a.jpg");
        assertEquals("输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job2_modeAndFunctionMenus() throws Exception {
        PanoramaPlayerActivity a = start(1, jpeg("a.jpg").getPath());
        waitFor(() -> statuses().endsWith("loaded!"));
        a.btnViewMode.performClick();
        row(6).performClick();
        assertEquals(PanoViewMode.LITTLEPLANET, a.panoramaPlayer.getCurrentPanoViewMode());
        assertEquals("小行星", a.btnViewMode.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        a.btnViewMode.performClick();
        assertTrue(((TextView) row(6)).getText().toString().endsWith("●"));
        assertTrue(((TextView) row(0)).getText().toString().endsWith("○"));

        a.btnChooseSwitch.performClick();
        for (int i = 0; i < 8; i++) {
            TextView r = (TextView) row(i);
            boolean on = r.getText().toString().endsWith("打开");
            r.performClick();
            assertEquals("row " + i, !on, r.getText().toString().endsWith("打开"));
        }
        assertTrue(a.ppSurfaceView.getGyroEnable());
        assertFalse(a.ppSurfaceView.getZoomEnable());
        assertFalse(a.ppSurfaceView.getGestureEnable());
        assertFalse(a.ppSurfaceView.getGyroModeShouldMove());
        assertTrue(a.panoramaPlayer.getCurrentPanoData().nodeView.isPointSelecting);
    }

    @Test
    public void job3_deleteConfirmRemovesFileAndClosesCancelKeeps() throws Exception {
        File keep = jpeg("k.jpg"), gone = jpeg("g.jpg");
        List<LocalPbItemInfo> list = GlobalInfo.getInstance().getLocalPhotoList();
        list.clear();
        list.add(new LocalPbItemInfo(keep));
        list.add(new LocalPbItemInfo(gone));
        PanoramaPlayerActivity a = start(1, gone.getPath());
        a.delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(gone.exists());
        assertEquals(2, list.size());
        assertFalse(a.isFinishing());

        Thread.sleep(600);
        a.delete.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.image_delete_des), shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(a::isFinishing);
        assertFalse(gone.exists());
        assertEquals(1, list.size());
        assertSame(keep, list.get(0).file);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(gone), scan.getData());
    }

    @Test
    public void job4_replayKeepsViewModeAndGesture() throws Exception {
        PanoramaPlayerActivity a = start(2, mp4().getPath());
        waitFor(() -> statuses().contains("PLAYING!"));
        a.btnViewMode.performClick();
        row(1).performClick();
        float[] g = a.panoramaPlayer.getCurrentGesturedata();
        g[0] = 70;
        g[2] = 0.3f;
        a.panoramaPlayer.setCurrentGestureData(g);
        ShadowLog.clear();
        a.btnReplay.performClick();
        waitFor(() -> statuses().contains("loaded!"));
        assertEquals(PanoViewMode.FISHEYE, a.panoramaPlayer.getCurrentPanoViewMode());
        assertArrayEquals(g, a.panoramaPlayer.getCurrentGesturedata(), 1e-6f);
    }

    /** Draws frames as the GL thread would, until GLGesture has seen the swipe's release. */
    static float swipe(PanoramaPlayerActivity a, View button) throws Exception {
        ShadowLog.clear();
        button.performClick();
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
    public void job5_turnButtonsSwipePitchAndTapTogglesControls() throws Exception {
        RuntimeEnvironment.setQualifiers("w400dp-h1000dp");
        PanoramaPlayerActivity a = start(1, jpeg("a.jpg").getPath());
        for (int visibility : new int[]{View.INVISIBLE, View.VISIBLE}) {
            long t = android.os.SystemClock.uptimeMillis();
            a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
            a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
            assertEquals(visibility, a.back.getVisibility());
            assertEquals(visibility, a.localPbBottomLayout.getVisibility());
            assertEquals(visibility, a.txtRecord.getVisibility());
        }
        waitFor(() -> statuses().endsWith("loaded!"));
        float up = swipe(a, a.turnUp);
        assertEquals(a.getString(R.string.turn_up), ShadowToast.getTextOfLatestToast());
        assertTrue("pitch " + up, up > 0.5f);
        float down = swipe(a, a.turnDown);
        assertEquals(a.getString(R.string.turn_down), ShadowToast.getTextOfLatestToast());
        assertTrue("pitch " + down, down < up - 0.5f);
    }

    static void rmrf(File f) {
        File[] in = f.listFiles();
        if (in != null) for (File c : in) rmrf(c);
        f.delete();
    }

    static String calibration(PanoramaPlayerActivity a) throws Exception {
        waitFor(() -> statuses().endsWith("loaded!"));
        ShadowLog.clear();
        return a.panoramaPlayer.getCurrentPanoData().nodeImage.calibration;
    }

    @Test
    public void job6_multiLensDevicesGetWeightsAndCalibrationCached() throws Exception {
        // the paths the screen names; made here and removed afterwards
        File sd = new File("/mnt/sdcard"), f4 = new File(sd, "F4PlusWeightPath"), m1 = new File(sd, "M1WeightPath");
        boolean madeSd = !sd.exists() && sd.mkdirs();
        rmrf(f4);
        rmrf(m1);
        try {
            served.put("/a.jpg", Files.readAllBytes(jpeg("a.jpg").toPath()));
            served.put("/f4.xml", String.format(XML, "sphere", "http://pano.example/a.jpg", 4001).getBytes());
            served.put("/m1.xml", String.format(XML, "sphere", "http://pano.example/a.jpg", 4003).getBytes());
            PanoramaPlayerActivity a = start(3, "http://pano.example/f4.xml");
            String cali = calibration(a);
            assertTrue(cali.startsWith("A:_4000_3000_"));
            assertEquals(cali, FileReadandWrite.readtxt(new File(f4, "biaoding.txt")));
            for (int i = 0; i < 4; i++) {
                assertEquals(f4 + "/wt" + i + ".jpg", a.weightPath[i]);
                Bitmap w = BitmapFactory.decodeFile(a.weightPath[i]);
                assertEquals(1024, w.getWidth());
                assertEquals(512, w.getHeight());
            }
            FileReadandWrite.writetxt(f4 + "/biaoding.txt", "cached");
            assertEquals("cached", calibration(start(3, "http://pano.example/f4.xml")));

            m1.mkdir();
            FileReadandWrite.writetxt(m1 + "/pat.pts", "M1 pattern");
            a = start(3, "http://pano.example/m1.xml");
            assertEquals("M1 pattern", calibration(a));
            assertTrue(new File(m1, "wt3.jpg").isFile());
            assertEquals("M1 pattern", FileReadandWrite.readtxt(new File(m1, "biaoding.txt")));
        } finally {
            rmrf(f4);
            rmrf(m1);
            if (madeSd) sd.delete();
        }
    }
}
