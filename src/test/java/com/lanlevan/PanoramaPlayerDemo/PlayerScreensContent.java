/*
 * A test rule that serves fake panorama content over HTTP and gives the player screens a clean
 * storage folder to write into. before starts an HTTP server on a free loopback port and points
 * the http.proxyHost and http.proxyPort properties at it. From then on, any plain http URL the
 * code opens is answered from served, keyed by request path. after clears the properties, stops
 * the server and removes what the screens wrote. The static helpers build the XML and JPEG bodies
 * that tests put in served, poll for asynchronous results, and reach the rows of the latest list
 * dialog.
 */
package com.lanlevan.PanoramaPlayerDemo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.icatch.mobilecam.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * An HTTP server on 127.0.0.1, set as the http proxy, answers the screens' addresses from served;
 * /mnt/sdcard, where the screens write, is made if missing and cleared.
 */
public class PlayerScreensContent extends ExternalResource {
    /**
     * The format arguments are, in order, the image type, the image URL and the device id as an
     * integer.
     */
    public static final String XML = "<DetuVr><settings init='p'/><scenes><scene name='p'><image type='%s' url='%s' device='%d'/>"
            + "<view viewmode='default' isptselect='true'/><litedecor name='smart' ath='0' atv='0'/></scene></scenes></DetuVr>";
    public static final File SD = new File("/mnt/sdcard");
    public final Map<String, byte[]> served = new HashMap<>();
    private HttpServer server;
    private boolean madeSd;

    @Override
    protected void before() throws Exception {
        // This is true only when this rule made the folder, so after deletes the folder only in
        // that case.
        madeSd = !SD.exists() && SD.mkdirs();
        clearSd();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Through a proxy the request URI is absolute, and getPath drops the scheme and host.
            // A proxied request for path /p.jpg on any host looks up the key /p.jpg.
            byte[] body = served.get(ex.getRequestURI().getPath());
            // A missing key answers 404 with length -1, which sends no body.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
        clearSd();
        if (madeSd) SD.delete();
    }

    private static void clearSd() {
        for (String d : new String[]{"space3D", "F4PlusWeightPath", "M1WeightPath"}) rmrf(new File(SD, d));
    }

    /**
     * Deletes depth-first, children before their folder, because a folder that is not empty is not
     * deleted. listFiles returns null for a plain file or a missing path, which ends the
     * recursion.
     */
    private static void rmrf(File f) {
        File[] in = f.listFiles();
        if (in != null) for (File c : in) rmrf(c);
        f.delete();
    }

    public static byte[] xml(String type, String url, int device) {
        return String.format(XML, type, url, device).getBytes();
    }

    public static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static void waitFor(BooleanSupplier done) throws Exception {
        // Polls up to 500 times with 10 ms sleeps, about five seconds in all. Each round runs the
        // main-looper tasks, so posted callbacks can make done true. The final assert fails the
        // test if done never became true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Row i of the last DTListDialog. */
    public static View row(int i) {
        // The rows are the children of the dialog's item layout, counted from 0 in the order they
        // were added.
        return ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dt_list_items)).getChildAt(i);
    }
}
