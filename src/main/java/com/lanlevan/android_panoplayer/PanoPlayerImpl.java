/*
 * Turns a scene description into the current PanoData and drives the player and plugin callbacks
 * for it, alongside the GL view's resume, pause and frame events. Every play call takes a new load
 * id. Work is split between one background loader thread (fetching and parsing XML, reading
 * pictures) and the main thread (switching scene, labels, callbacks), and each hop back to the
 * main thread checks the id, so a superseded load reports nothing. Decor labels live in the view's
 * hot layout and are repositioned on the main thread, requested from the GL thread once per frame
 * with at most one request pending. close bumps the id, stops the plugin and shuts the loader,
 * after which play calls return at once.
 */
package com.lanlevan.android_panoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.android_panoplayer.core.DLog;
import com.lanlevan.android_panoplayer.renderer.DetuGLSurfaceView;
import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.IPanoPluginListener;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.enitity.PanoData;
import com.player.panoplayer.enitity.PanoDeviceId;
import com.player.panoplayer.enitity.PanoNodeImage;
import com.player.panoplayer.enitity.PanoNodeView;
import com.player.panoplayer.enitity.PanoPlayerError;
import com.player.panoplayer.enitity.PanoPlayerOption;
import com.player.panoplayer.enitity.PanoPlayerStatus;
import com.player.panoplayer.enitity.PanoPluginStatus;
import com.player.panoplayer.enitity.PanoResourceType;
import com.player.panoplayer.enitity.PanoViewMode;
import com.player.panoplayer.plugin.Plugin;
import com.player.panoplayer.plugin.VideoPlugin;
import com.player.panoplayer.view.LayoutParams;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The panorama player the screens talk to. Its renderer (PanoPlayer) is a plain stand-in: it keeps
 * the view state and fires the callbacks, but its GL calls only clear the frame; the picture read
 * here and the video played by the VideoPlugin are not drawn.
 * <p>
 * playByXml takes the DetuVr XML (given, or fetched over HTTP with HttpURLConnection off the main
 * thread, so http.proxyHost/http.proxyPort apply):
 * <pre>
 * &lt;DetuVr&gt;
 *   &lt;settings init='pano1' .../&gt;
 *   &lt;scenes&gt;
 *     &lt;scene name='pano1'&gt;
 *       &lt;image type='sphere|video|obj3D' url='a|b|c|d' device='4001' biaoding='...'/&gt;
 *       &lt;view viewmode='default' isptselect='true'/&gt;
 *       &lt;litedecor name='smart' ath='0' atv='0'/&gt;
 *     &lt;/scene&gt;
 *   &lt;/scenes&gt;
 * &lt;/DetuVr&gt;
 * </pre>
 * The scene named by settings init (else the first) becomes the current PanoData. Then, on the
 * main thread: onPanoPlayerConfigLoaded(deviceId), LOADING (the listener hands over calibration
 * and weights), the picture is read off the main thread (or a VideoPlugin opens the video), and
 * LOADED (for a video once it is open). Failures are ERROR with the PanoPlayerError name.
 */
public class PanoPlayerImpl extends PanoPlayer implements PanoPlayerSurfaceView.GLSurfaceViewEvent {
    private static final String TAG = PanoPlayerImpl.class.getSimpleName();
    /**
     * Used as both the connect and the read timeout of every HTTP fetch, in milliseconds.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Largest side a decoded picture may keep; readPicture raises the sample until the picture
     * fits.
     */
    private static final int MAX_TEXTURE_SIZE = 4096;

    private final PanoPlayerSurfaceView surfaceView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so fetches, parses and picture reads of successive loads run in call order.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private IPanoPlayerListener playerListener;
    private IPanoPluginListener pluginListener;
    private IPanoPlayerHotpotListener hotpotListener;
    /**
     * Never null: it starts as an empty scene, so the setters below can write into it before any
     * load.
     */
    private PanoData currentPanoData = emptyPanoData();
    /**
     * The running VideoPlugin of a video scene; it is stopped on each new load and on close.
     */
    private Plugin plugin;
    /**
     * Emptied on each load and replaced through setWeight.
     */
    private String[] weights = new String[0];
    // 轻量装饰: the named decors of the current scene, each shown as a label tagged with its name
    // in the view's hot layout, kept over its point of the panorama
    private final Map<String, LayoutParams> liteDecors = new LinkedHashMap<>();
    /**
     * Set on the GL thread when placeDecors is posted and cleared when the runnable starts, so
     * frames never queue more than one reposition; both sides lock on the placeDecors runnable.
     */
    private boolean placeDecorsPosted;
    private final Runnable placeDecors = new Runnable() {
        @Override
        public void run() {
            synchronized (this) {
                // Cleared before placing, so a frame drawn during placement can already post the
                // next run.
                placeDecorsPosted = false;
            }
            for (Map.Entry<String, LayoutParams> decor : liteDecors.entrySet()) {
                View label = surfaceView.getHotLayout().findViewWithTag(decor.getKey());
                // ath and atv are in degrees. ath+90 and 90-atv are converted to radians for
                // calWinPointByDeg, so ath 0, atv 0 gives π/2 and π/2. A null point hides the
                // label.
                PointF p = calWinPointByDeg(Math.toRadians(decor.getValue().ath + 90), Math.toRadians(90 - decor.getValue().atv));
                label.setVisibility(p == null ? View.INVISIBLE : View.VISIBLE);
                if (p != null) {
                    // Centres the label on the point using its measured width and height.
                    label.setX(p.x - label.getWidth() / 2f);
                    label.setY(p.y - label.getHeight() / 2f);
                }
            }
        }
    };
    // counts loads: a result of an older load is dropped
    private int loadId;

    /**
     * Registers itself as the view's GLSurfaceViewEvent.
     */
    public PanoPlayerImpl(PanoPlayerSurfaceView surfaceView, Context context) {
        this.surfaceView = surfaceView;
        // context is a field inherited from PanoPlayer.
        this.context = context;
        surfaceView.setGLSurfaceViewEvent(this);
    }

    /**
     * Both nodes are filled, so code that writes into nodeImage or nodeView never meets null.
     */
    private static PanoData emptyPanoData() {
        PanoData data = new PanoData();
        data.nodeImage = new PanoNodeImage();
        data.nodeView = new PanoNodeView();
        return data;
    }

    public void setPanoPlayerListener(IPanoPlayerListener listener) {
        playerListener = listener;
    }

    public void setPanoPluginListener(IPanoPluginListener listener) {
        pluginListener = listener;
    }

    public void setHotpotListener(IPanoPlayerHotpotListener listener) {
        hotpotListener = listener;
    }

    public void playByXml(PanoPlayerUrl url) {
        playByXml(url, null);
    }

    public void playByXml(final PanoPlayerUrl url, final List<PanoPlayerOption> options) {
        // After close the loader refuses work, so playing does nothing instead of having execute
        // rejected.
        if (loader.isShutdown()) {
            return;
        }
        // Taken before validation, so even an invalid call supersedes any load still in flight,
        // and that load's results are dropped.
        final int id = newLoad();
        if (url == null || (TextUtils.isEmpty(url.xmlContent) && TextUtils.isEmpty(url.xmlUrl))) {
            postError(id, PanoPlayerError.PLAY_URL_IS_EMPTY);
            return;
        }
        loader.execute(() -> {
            // Inline XML wins over xmlUrl when both are set.
            String xml = url.xmlContent;
            if (TextUtils.isEmpty(xml)) {
                try {
                    xml = new String(fetch(url.xmlUrl), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    DLog.e(TAG, "xml " + url.xmlUrl + ": " + e);
                    // A failed fetch becomes null, which parse reports as
                    // PLAY_MANAGER_DATA_IS_EMPTY.
                    xml = null;
                }
            }
            // Filled by parse on the loader thread and handed over only through the posted load,
            // which takes it as the new decor map.
            final Map<String, LayoutParams> decors = new LinkedHashMap<>();
            final PanoData data;
            try {
                data = parse(xml, decors);
            } catch (LoadException e) {
                postError(id, e.error);
                return;
            }
            // load checks the id again, because another play may have started while this one was
            // fetching or parsing.
            mainHandler.post(() -> load(id, data, decors, options));
        });
    }

    /**
     * Plays a PanoData built by the caller, as playByXml does after parsing.
     */
    public void play(final PanoData data, final List<PanoPlayerOption> options) {
        if (loader.isShutdown()) {
            return;
        }
        final int id = newLoad();
        // A caller-built scene starts with no decors, and load performs the same checks as for
        // parsed data.
        mainHandler.post(() -> load(id, data, new LinkedHashMap<String, LayoutParams>(), options));
    }

    /**
     * The object's lock makes an id taken on one thread visible to the check on another.
     */
    private synchronized int newLoad() {
        return ++loadId;
    }

    private synchronized boolean isCurrent(int id) {
        return id == loadId;
    }

    /**
     * Carries a PanoPlayerError out of parse so that the loader can report it through postError.
     */
    private static class LoadException extends Exception {
        final PanoPlayerError error;

        LoadException(PanoPlayerError error) {
            super(error.name());
            this.error = error;
        }
    }

    /**
     * The scene of a DetuVr document; its litedecor elements go into decors.
     */
    private static PanoData parse(String xml, Map<String, LayoutParams> decors) throws LoadException {
        // Empty or blank text gives PLAY_MANAGER_DATA_IS_EMPTY, and so does any parser failure
        // below.
        if (xml == null || xml.trim().isEmpty()) {
            throw new LoadException(PanoPlayerError.PLAY_MANAGER_DATA_IS_EMPTY);
        }
        Element root;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // reports a fault by its exception only
            builder.setErrorHandler(new DefaultHandler());
            // Trimmed first, because whitespace before an XML declaration makes the parse fail.
            Document doc = builder.parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)));
            root = doc.getDocumentElement();
        } catch (Exception e) {
            DLog.e(TAG, "parse: " + e);
            throw new LoadException(PanoPlayerError.PLAY_MANAGER_DATA_IS_EMPTY);
        }
        // first searches all descendants, not only direct children, so a settings element anywhere
        // under the root counts; the same holds for scene elements below.
        Element settings = first(root, "settings");
        if (settings == null) {
            throw new LoadException(PanoPlayerError.SETTING_DATA_IS_EMPTY);
        }
        NodeList scenes = root.getElementsByTagName("scene");
        if (scenes.getLength() == 0) {
            throw new LoadException(PanoPlayerError.PANORAMALIST_IS_EMPTY);
        }
        // Defaults to the first scene; a missing or unmatched init keeps that default.
        Element scene = (Element) scenes.item(0);
        for (int i = 0; i < scenes.getLength(); i++) {
            Element s = (Element) scenes.item(i);
            if (s.getAttribute("name").equals(settings.getAttribute("init"))) {
                scene = s;
                break;
            }
        }
        // image, view and litedecor are looked up only below the chosen scene.
        Element image = first(scene, "image");
        if (image == null || image.getAttribute("url").trim().isEmpty()) {
            throw new LoadException(PanoPlayerError.PLAY_URL_IS_EMPTY);
        }
        PanoData data = emptyPanoData();
        data.nodeImage.panoResourceType = PanoResourceType.parseByString(image.getAttribute("type"));
        // Splits on | and drops the spaces around it, so 'a | b|c' gives a, b and c.
        data.nodeImage.urls = image.getAttribute("url").trim().split("\\s*\\|\\s*");
        data.nodeImage.calibration = image.getAttribute("biaoding");
        try {
            // A missing or non-numeric device attribute falls back to PanoDeviceId_LOCAL.
            data.nodeImage.panoDeviceId = PanoDeviceId.valueOf(Integer.parseInt(image.getAttribute("device").trim()));
        } catch (NumberFormatException e) {
            data.nodeImage.panoDeviceId = PanoDeviceId.PanoDeviceId_LOCAL;
        }
        Element view = first(scene, "view");
        if (view != null) {
            data.nodeView.viewMode = PanoViewMode.parseByString(view.getAttribute("viewmode"));
            // Any value other than true, ignoring case, leaves point selecting off.
            data.nodeView.isPointSelecting = Boolean.parseBoolean(view.getAttribute("isptselect").trim());
        }
        NodeList decorList = scene.getElementsByTagName("litedecor");
        for (int i = 0; i < decorList.getLength(); i++) {
            Element decor = (Element) decorList.item(i);
            LayoutParams params = new LayoutParams();
            params.ath = parseFloat(decor.getAttribute("ath"));
            params.atv = parseFloat(decor.getAttribute("atv"));
            // Keyed by name, so a second decor with the same name replaces the first one's angles
            // while keeping its place in the order.
            decors.put(decor.getAttribute("name"), params);
        }
        return data;
    }

    private static Element first(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    /**
     * Missing or malformed angles become 0 instead of failing the load.
     */
    private static float parseFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * GET over HTTP with the JVM's own client.
     */
    private static byte[] fetch(String url) throws IOException {
        // A malformed URL throws MalformedURLException, which is an IOException, so callers handle
        // it like a failed fetch.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            // Any final status other than 200 becomes an IOException carrying that code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            // Runs on every path, after the stream has been closed.
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Copies in 8 KB chunks until read reports the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean isRemote(String url) {
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && !scheme.equalsIgnoreCase("file");
    }

    private static String localPath(String url) {
        return url.startsWith("file://") ? Uri.parse(url).getPath() : url;
    }

    /**
     * On the main thread: the scene becomes current, then config loaded, LOADING, the content.
     */
    private void load(int id, PanoData data, Map<String, LayoutParams> decors, List<PanoPlayerOption> options) {
        // A load superseded while it waited on the main queue does nothing, not even report an
        // error.
        if (!isCurrent(id)) {
            return;
        }
        if (data == null) {
            // This already runs on the main thread for the current id, so errors go out directly
            // instead of through postError.
            error(PanoPlayerError.PLAY_MANAGER_DATA_IS_EMPTY);
            return;
        }
        if (data.nodeImage == null) {
            error(PanoPlayerError.PANORAMALIST_IS_EMPTY);
            return;
        }
        if (data.nodeImage.urls == null || data.nodeImage.urls.length == 0 || TextUtils.isEmpty(data.nodeImage.urls[0])) {
            error(PanoPlayerError.PLAY_URL_IS_EMPTY);
            return;
        }
        // A missing device or view is filled with a default on the caller's own object.
        if (data.nodeImage.panoDeviceId == null) {
            data.nodeImage.panoDeviceId = PanoDeviceId.PanoDeviceId_LOCAL;
        }
        if (data.nodeView == null) {
            data.nodeView = new PanoNodeView();
        }
        // The previous video is stopped before the new scene becomes current.
        stopPlugin();
        currentPanoData = data;
        // Old labels are found by their tag, which is the decor name, and removed before the map
        // is swapped.
        for (String name : liteDecors.keySet()) {
            surfaceView.getHotLayout().removeView(surfaceView.getHotLayout().findViewWithTag(name));
        }
        liteDecors.clear();
        liteDecors.putAll(decors);
        // One label per decor, tagged with its name so that placeDecors and deleteLiteDecor can
        // find it.
        for (String name : liteDecors.keySet()) {
            TextView label = new TextView(context);
            label.setTag(name);
            label.setText(name);
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(0x80000000);
            surfaceView.getHotLayout().addView(label, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        // Placed once right away instead of waiting for the next frame.
        placeDecors.run();
        weights = new String[0];
        // A scene without a view mode is reset to PanoViewMode.DEF.
        resetView(data.nodeView.viewMode == null ? PanoViewMode.DEF : data.nodeView.viewMode);
        final PanoNodeImage image = data.nodeImage;
        // These run synchronously. The listener may hand over calibration and weights through
        // setCurrentImageDataCali and setWeight, which write into the scene that was just made
        // current.
        if (playerListener != null) {
            playerListener.onPanoPlayerConfigLoaded(image.panoDeviceId.deviceId);
            playerListener.onPanoPlayerStatusChanged(PanoPlayerStatus.LOADING, "");
        }
        // Checked again after the callbacks, because one of them may have started another play.
        if (!isCurrent(id)) {
            return;
        }
        // Checked after LOADING so that the listener has had its chance to set the calibration; a
        // device id above 4000 with no calibration fails.
        if (image.panoDeviceId.deviceId > 4000 && TextUtils.isEmpty(image.calibration)) {
            error(PanoPlayerError.LACK_CALIBRATION);
            return;
        }
        if (image.panoResourceType == PanoResourceType.VIDEO) {
            for (String url : image.urls) {
                // Only local video paths are checked here; remote ones are left to the plugin.
                if (!isRemote(url) && !new File(localPath(url)).isFile()) {
                    DLog.e(TAG, "no video " + url);
                    error(PanoPlayerError.IMAGE_LOAD_ERROR);
                    return;
                }
            }
            playVideo(id, image.urls, options);
        } else if (image.panoResourceType == null) {
            error(PanoPlayerError.IMAGE_LOAD_ERROR);
        } else {
            final String[] urls = image.urls;
            // Urls are read in order on the loader thread. The first unreadable one reports
            // IMAGE_LOAD_ERROR and skips the rest, and LOADED comes only after every picture has
            // decoded.
            loader.execute(() -> {
                // the stand-in draws no texture: each picture is only read to check it
                for (String url : urls) {
                    Bitmap bitmap = readPicture(url);
                    if (bitmap == null) {
                        postError(id, PanoPlayerError.IMAGE_LOAD_ERROR);
                        return;
                    }
                    bitmap.recycle();
                }
                mainHandler.post(() -> {
                    if (isCurrent(id)) {
                        status(PanoPlayerStatus.LOADED, "");
                    }
                });
            });
        }
    }

    /**
     * A local file or a picture fetched over HTTP; null when it is not a readable picture.
     */
    private static Bitmap readPicture(String url) {
        byte[] bytes;
        try {
            // The whole file or response is read into memory first, so both decode passes work on
            // the same bytes.
            if (isRemote(url)) {
                bytes = fetch(url);
            } else {
                try (InputStream in = new FileInputStream(localPath(url))) {
                    bytes = readAll(in);
                }
            }
        } catch (IOException e) {
            DLog.e(TAG, "picture " + url + ": " + e);
            return null;
        }
        // halved until it fits a texture
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // Bytes that do not decode give no size, and the method returns null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // For 10000 x 5000, the sample goes 1 (10000 > 4096), then 2 (5000 > 4096), then 4 (2500
        // fits), so the decode gives 2500 x 1250.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_TEXTURE_SIZE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * The plugin's states reach the plugin listener; the first PREPARED of this load is LOADED.
     */
    private void playVideo(final int id, String[] urls, List<PanoPlayerOption> options) {
        // Replaces the plugin field; load has already stopped the previous plugin.
        plugin = new VideoPlugin(urls, options, new IPanoPluginListener() {
            // A per-plugin flag, so a repeated PREPARED state does not report LOADED twice.
            boolean loaded;

            @Override
            public void onPanoPluginStateChanged(PanoPluginStatus status, String extra) {
                if (pluginListener != null) {
                    pluginListener.onPanoPluginStateChanged(status, extra);
                }
                // Every state reaches the outside listener even for a superseded load; only LOADED
                // is gated by the id.
                if (status == PanoPluginStatus.PREPARED && !loaded && isCurrent(id)) {
                    loaded = true;
                    status(PanoPlayerStatus.LOADED, "");
                }
            }

            @Override
            public void onPanoPluginProgressChanged(long pos, long buffered, long duration) {
                if (pluginListener != null) {
                    pluginListener.onPanoPluginProgressChanged(pos, buffered, duration);
                }
            }
        });
        ((VideoPlugin) plugin).start();
    }

    private void stopPlugin() {
        if (plugin != null) {
            // The field is cleared before stop, so getPlugin and the resume and pause handlers no
            // longer see the plugin while or after it stops.
            Plugin old = plugin;
            plugin = null;
            old.stop();
        }
    }

    private void postError(final int id, final PanoPlayerError error) {
        // Hops to the main thread and drops the error if another load has begun meanwhile.
        mainHandler.post(() -> {
            if (isCurrent(id)) {
                error(error);
            }
        });
    }

    private void error(PanoPlayerError error) {
        DLog.e(TAG, "error " + error);
        // The error's enum name becomes the status extra.
        status(PanoPlayerStatus.ERROR, error.name());
    }

    private void status(PanoPlayerStatus status, String extra) {
        if (playerListener != null) {
            playerListener.onPanoPlayerStatusChanged(status, extra);
        }
    }

    public PanoData getCurrentPanoData() {
        return currentPanoData;
    }

    /**
     * The video plugin of the current scene; null for a picture.
     */
    public Plugin getPlugin() {
        return plugin;
    }

    public void setPointSelecting(boolean on) {
        // Writes into the current scene, which before any load is the empty one from
        // emptyPanoData.
        currentPanoData.nodeView.isPointSelecting = on;
    }

    /**
     * 标定: the calibration of the current picture (multi-lens devices).
     */
    public void setCurrentImageDataCali(String calibration) {
        currentPanoData.nodeImage.calibration = calibration;
    }

    /**
     * The blend weight images of the lenses, one path each.
     */
    public void setWeight(String[] weightPaths) {
        // null becomes an empty array, so weights is never null.
        weights = weightPaths == null ? new String[0] : weightPaths;
    }

    // The scenes played here carry no music, so the music members have nothing to start or pause.
    public void startBackgroundMusic() {
    }

    public void pauseBackgroundMusic() {
    }

    public void resumeAllBackgroundMusic() {
    }

    public void pauseAllBackgroundMusic() {
    }

    public void pauseAllHotMusic() {
    }

    /**
     * Moves a decor of the current scene (main thread); an unknown name changes nothing.
     */
    public void updateLiteDecorLayoutParamsSect(String name, LayoutParams layoutParams) {
        LayoutParams decor = liteDecors.get(name);
        if (decor != null) {
            // Copies the angles into the stored params instead of keeping the caller's object.
            decor.ath = layoutParams.ath;
            decor.atv = layoutParams.atv;
            placeDecors.run();
        }
    }

    public void deleteLiteDecor(String name) {
        // An unknown name changes nothing; otherwise the label is removed by its tag.
        if (liteDecors.remove(name) != null) {
            surfaceView.getHotLayout().removeView(surfaceView.getHotLayout().findViewWithTag(name));
        }
    }

    /**
     * Each frame also keeps the decors over their points.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        // Runs on the GL thread, so no views are touched here; placeDecors is posted unless a run
        // is already waiting.
        synchronized (placeDecors) {
            if (!liteDecors.isEmpty() && !placeDecorsPosted) {
                placeDecorsPosted = true;
                mainHandler.post(placeDecors);
            }
        }
    }

    @Override
    public void onGLSurfaceViewResume() {
        // Only the two known GL view kinds are resumed, and any other SurfaceView is left alone; a
        // video plugin restarts through start.
        SurfaceView view = surfaceView.getGLSurfaceView();
        if (view instanceof GLSurfaceView) {
            ((GLSurfaceView) view).onResume();
        } else if (view instanceof DetuGLSurfaceView) {
            ((DetuGLSurfaceView) view).onResume();
        }
        if (plugin instanceof VideoPlugin) {
            ((VideoPlugin) plugin).start();
        }
    }

    /**
     * Pauses the GL view and the plugin's playback.
     */
    @Override
    public void onGLSurfaceViewPause() {
        SurfaceView view = surfaceView.getGLSurfaceView();
        if (view instanceof GLSurfaceView) {
            ((GLSurfaceView) view).onPause();
        } else if (view instanceof DetuGLSurfaceView) {
            ((DetuGLSurfaceView) view).onPause();
        }
        if (plugin instanceof VideoPlugin) {
            ((VideoPlugin) plugin).pause();
        }
    }

    @Override
    protected int viewWidth() {
        // Falls back to the surface view's own size while the base reports 0 or less.
        return super.viewWidth() > 0 ? super.viewWidth() : surfaceView.getWidth();
    }

    @Override
    protected int viewHeight() {
        return super.viewHeight() > 0 ? super.viewHeight() : surfaceView.getHeight();
    }

    /**
     * Ends the plugin and the loads; later plays do nothing.
     */
    @Override
    public void close() {
        super.close();
        // Bumping the id makes every pending post of earlier loads drop its result.
        newLoad();
        stopPlugin();
        // shutdown lets a queued read finish but its result is dropped, and playByXml and play
        // return at once from now on.
        loader.shutdown();
    }
}
