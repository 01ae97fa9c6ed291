package com.lanlevan.PanoramaPlayerDemo;

import static com.lanlevan.PanoramaPlayerDemo.PlayerScreensContent.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.icatch.mobilecam.R;
import com.player.panoplayer.enitity.PanoData;
import com.player.panoplayer.enitity.PanoDeviceId;
import com.player.panoplayer.enitity.PanoPlayerOption;
import com.player.panoplayer.enitity.PanoResourceType;
import com.player.panoplayer.enitity.PanoViewMode;
import com.player.panoplayer.plugin.VideoPlugin;
import com.player.panoplayer.view.LayoutParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The demo player as PPDemoLaunch starts it. */
@RunWith(RobolectricTestRunner.class)
public class DemoPlayerActivityTest {
    @Rule
    public final PlayerScreensContent content = new PlayerScreensContent();

    static PanoramaPlayerActivity start(int tag) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PanoramaPlayerActivity.class)
                .putExtra("playTag", tag).putExtra("path", "").putExtra("isHwDecoder", false);
        return Robolectric.buildActivity(PanoramaPlayerActivity.class, i).setup().get();
    }

    static PanoData loaded(PanoramaPlayerActivity a) throws Exception {
        waitFor(() -> ShadowLog.getLogsForTag("PanoramaPlayerActivity").stream().anyMatch(l -> l.msg.endsWith("loaded!")));
        ShadowLog.clear();
        return a.panoramaPlayer.getCurrentPanoData();
    }

    @Test
    public void remoteTagsLoadTheirScenes() throws Exception {
        for (String p : new String[]{"/@/sample/panorama-1000x500.jpg", "/a.jpg"}) content.served.put(p, jpeg());
        for (String p : new String[]{"/panographics.xml", "/picture/fisheyepic.xml", "/picture/fish2eyepic.xml",
                "/picture/1to1_3dpic.xml", "/sphere.xml"}) content.served.put(p, xml("sphere", "http://pano.example/a.jpg", 0));
        for (String p : new String[]{"/video/fisheyevideo.xml", "/video/fish2eyevideo.xml"})
            content.served.put(p, xml("video", "http://pano.example/v.mp4", 0));
        new File(SD, "space3D").mkdir();
        Files.write(new File(SD, "space3D/detu_vision_texture.jpg").toPath(), jpeg());
        List<String> videos = new ArrayList<>(Arrays.asList("http://media.example/@/sample/video-2048x1024.m3u8",
                "http://pano.example/v.mp4", "rtmp://192.168.8.74:1935/0B603C_1/1"));
        for (int i = 1; i <= 4; i++) {
            videos.add("http://192.168.8.94:8092/f4data/F4Plus000523_220101AA_00/f4p1" + i + ".mp4");
            videos.add("rtsp://192.168.155.10" + i + "/live");
        }
        for (String v : videos) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(v), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // tag, device, type, lenses
        Object[][] tags = {{10, 0, "sphere", 1}, {11, 0, "sphere", 1}, {12, 0, "sphere", 1}, {13, 0, "sphere", 1},
                {14, 0, "sphere", 1}, {15, 0, "obj3D", 1}, {16, 0, "sphere", 1}, {20, 0, "video", 1},
                {21, 4001, "video", 4}, {22, 4001, "video", 4}, {23, 4003, "video", 1}, {24, 0, "video", 1}, {25, 0, "video", 1}};
        for (Object[] t : tags) {
            PanoramaPlayerActivity a = start((int) t[0]);
            PanoData d = loaded(a);
            String at = "tag " + t[0];
            assertEquals(at, t[1], d.nodeImage.panoDeviceId.deviceId);
            assertEquals(at, t[2], d.nodeImage.panoResourceType.xmlName);
            assertEquals(at, t[3], d.nodeImage.urls.length);
            assertEquals(at, t[2].equals("video"), a.panoramaPlayer.getPlugin() instanceof VideoPlugin);
            if ((int) t[1] > 4000) assertEquals(at, a.Calibration, d.nodeImage.calibration);
            a.task.cancel();
        }
    }

    @Test
    public void menusDecorFovTapAndPlay() throws Exception {
        content.served.put("/b.jpg", jpeg());
        content.served.put("/sphere.xml", xml("sphere", "http://pano.example/b.jpg", 0));
        PanoramaPlayerActivity a = start(16);
        loaded(a);
        TextView fov = a.findViewById(R.id.tv_fov);
        waitFor(() -> fov.getText().toString().equals("fov:90.0"));

        a.findViewById(R.id.btn_chooseSwitch).performClick();
        row(0).performClick();
        assertFalse(a.ppSurfaceView.getGyroEnable());

        // a tap at 3/4 of the width, mid height: atan(0.5) right of the front, on the horizon
        View gl = a.ppSurfaceView.getGLSurfaceView();
        int[] at = new int[2];
        gl.getLocationInWindow(at);
        float x = at[0] + gl.getWidth() * 0.75f, y = at[1] + gl.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        String[] deg = ShadowLog.getLogsForTag("PanoramaPlayerActivity").stream().filter(l -> l.msg.startsWith("经纬度"))
                .findFirst().get().msg.split("[:\t]");
        assertEquals(Math.toDegrees(Math.atan(0.5)), Double.parseDouble(deg[1]), 0.5);
        assertEquals(0, Double.parseDouble(deg[2]), 0.5);

        a.findViewById(R.id.btn_viewMode).performClick();
        row(2).performClick();
        assertEquals(PanoViewMode.FLAT, a.panoramaPlayer.getCurrentPanoViewMode());
        waitFor(() -> fov.getText().toString().equals("scale:1.0"));

        Map<String, LayoutParams> decors = ReflectionHelpers.getField(a.panoramaPlayer, "liteDecors");
        a.findViewById(R.id.btn_liteDecor).performClick();
        row(1).performClick();
        row(1).performClick();
        assertEquals(30f, decors.get("smart").ath, 0);
        row(2).performClick();
        assertFalse(decors.containsKey("smart"));

        List<PanoPlayerOption> options = new ArrayList<>();
        a.play(PanoResourceType.SPHERE, PanoDeviceId.PanoDeviceId_SPHERE, "", new String[]{"http://pano.example/b.jpg"}, options);
        assertEquals("detu_hw_decoder=false", options.get(0).name + "=" + options.get(0).value);
        assertEquals("http://pano.example/b.jpg", loaded(a).nodeImage.urls[0]);
        assertEquals(PanoViewMode.ORIGINAL, a.panoramaPlayer.getCurrentPanoViewMode());
    }
}
