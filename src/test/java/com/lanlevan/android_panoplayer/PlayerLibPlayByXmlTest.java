/*
 * Checks the status sequence and the error names that the panorama player's playByXml reports,
 * under Robolectric. The instance initializer registers listeners that append to events every
 * player status (with its extra after a colon), every config-loaded device id and every plugin
 * state. play clears events and starts playback. It then idles the main looper until a LOADED or
 * ERROR entry appears and returns the events joined by commas. The content comes as inline XML, as
 * local cache files, or from an HTTP server reached through the proxy properties.
 */
package com.lanlevan.android_panoplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanlevan.PanoramaPlayerDemo.PlayerScreensContent;
import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.IPanoPluginListener;
import com.player.panoplayer.enitity.PanoPlayerStatus;
import com.player.panoplayer.enitity.PanoPluginStatus;
import com.player.panoplayer.enitity.PanoViewMode;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** playByXml: the status sequence the screens rely on, and its errors. */
@RunWith(RobolectricTestRunner.class)
public class PlayerLibPlayByXmlTest {
    /**
     * The format arguments are, in order, the image type, the image URL, the device id and the
     * view mode.
     */
    private static final String XML = "<DetuVr><settings init='p'/><scenes><scene name='p'>"
            + "<image type='%s' url='%s' device='%d'/><view viewmode='%s' isptselect='true'/></scene></scenes></DetuVr>";
    private final List<String> events = new ArrayList<>();
    private final PanoPlayerSurfaceView view = new PanoPlayerSurfaceView(RuntimeEnvironment.getApplication());
    /**
     * The player is the view's renderer, so view lifecycle calls such as onPause reach it.
     */
    private final PanoPlayerImpl player = view.getRender();

    {
        player.setPanoPlayerListener(new IPanoPlayerListener() {
            public void onPanoPlayerStatusChanged(PanoPlayerStatus s, String extra) {
                // An empty extra adds nothing, so plain statuses read as bare names and errors
                // read as ERROR:NAME.
                events.add(s + (extra.isEmpty() ? "" : ":" + extra));
            }

            public void onPanoPlayerConfigLoaded(int deviceId) {
                events.add("config:" + deviceId);
            }
        });
        player.setPanoPluginListener(new IPanoPluginListener() {
            public void onPanoPluginStateChanged(PanoPluginStatus s, String extra) {
                events.add(s.name());
            }

            public void onPanoPluginProgressChanged(long pos, long buffered, long duration) {
            }
        });
    }

    private String play(String content, String url) throws Exception {
        events.clear();
        PanoPlayerUrl playerUrl = new PanoPlayerUrl();
        playerUrl.setXmlContent(content);
        playerUrl.setXmlUrl(url);
        // When both are null, no PanoPlayerUrl is passed at all, which must give
        // PLAY_URL_IS_EMPTY. Otherwise the one field that is set chooses inline content or a URL.
        player.playByXml(content == null && url == null ? null : playerUrl);
        // Stops at the first LOADED or ERROR, after at most 500 rounds of 10 ms. Events recorded
        // before the check are kept, so the video case still shows PLAYING after LOADED.
        for (int i = 0; i < 500 && !String.join(",", events).matches(".*(LOADED|ERROR).*"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return String.join(",", events);
    }

    private static String xml(String type, String url, int device) {
        // Every scene gets view mode flat, which the first test reads back as PanoViewMode.FLAT.
        return String.format(XML, type, url, device, "flat");
    }

    private static File file(String name, byte[] bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    private static File jpeg() throws Exception {
        return file("p.jpg", PlayerScreensContent.jpeg());
    }

    @Test
    public void pictureAndVideoLoadInOrder() throws Exception {
        String path = jpeg().getPath();
        // Device -1 in the XML is reported as config:-1 before loading starts.
        assertEquals("config:-1,LOADING,LOADED", play(xml("sphere", path, -1), null));
        assertEquals(path, player.getCurrentPanoData().nodeImage.urls[0]);
        assertTrue(player.getCurrentPanoData().nodeView.isPointSelecting);
        assertEquals(PanoViewMode.FLAT, player.getCurrentPanoViewMode());

        String video = file("v.mp4", new byte[16]).getPath();
        // Registers a 5000 ms duration for this data source, so the shadow media player can
        // prepare the 16-byte file as a video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        assertEquals("config:-1,LOADING,PREPARED,LOADED,PLAYING", play(xml("video", video, -1), null));
        // the player is the view's GLSurfaceViewEvent: the view's pause reaches the plugin
        view.onPause();
        assertEquals("PAUSE", events.get(events.size() - 1));
    }

    @Test
    public void xmlAndPictureFetchedOverHttpThroughProxy() throws Exception {
        byte[] picture = Files.readAllBytes(jpeg().toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String p = ex.getRequestURI().toString();
            // Answers pano.xml with XML whose picture URL is also fetched through this proxy,
            // answers p.jpg with the JPEG, and answers 404 for anything else.
            byte[] body = p.endsWith("pano.xml") ? xml("sphere", "http://pano.example/p.jpg", 0).getBytes()
                    : p.endsWith("p.jpg") ? picture : new byte[0];
            // An empty body answers 404 with length -1.
            ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            assertEquals("config:0,LOADING,LOADED", play(null, "http://pano.example/pano.xml"));
            // A 404 for the XML leaves no data, reported as PLAY_MANAGER_DATA_IS_EMPTY with no
            // config or LOADING event before it.
            assertEquals("ERROR:PLAY_MANAGER_DATA_IS_EMPTY", play(null, "http://pano.example/none.xml"));
        } finally {
            // The properties are cleared in finally, so a failed assert does not leave later tests
            // pointed at a stopped proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    @Test
    public void errorsCarryTheirNames() throws Exception {
        // Errors found while parsing arrive before any config event. In this order they are: no
        // URL, text that is not XML, no settings, settings with no scenes, and an empty image url.
        assertEquals("ERROR:PLAY_URL_IS_EMPTY", play(null, null));
        assertEquals("ERROR:PLAY_MANAGER_DATA_IS_EMPTY", play("not xml", null));
        assertEquals("ERROR:SETTING_DATA_IS_EMPTY", play("<DetuVr><scenes/></DetuVr>", null));
        assertEquals("ERROR:PANORAMALIST_IS_EMPTY", play("<DetuVr><settings init='p'/></DetuVr>", null));
        assertEquals("ERROR:PLAY_URL_IS_EMPTY", play(xml("sphere", "", 0), null));
        String text = file("t.jpg", "text".getBytes()).getPath();
        // A file that does not decode as an image fails only after config and LOADING, as
        // IMAGE_LOAD_ERROR.
        assertEquals("config:-1,LOADING,ERROR:IMAGE_LOAD_ERROR", play(xml("sphere", text, -1), null));
        // A valid JPEG with device 4001 also passes config and LOADING, then fails with
        // LACK_CALIBRATION.
        assertEquals("config:4001,LOADING,ERROR:LACK_CALIBRATION", play(xml("sphere", jpeg().getPath(), 4001), null));
    }
}
