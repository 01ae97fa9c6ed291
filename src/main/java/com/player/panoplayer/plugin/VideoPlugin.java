/*
 * open() creates and prepares one MediaPlayer per url, all together; onPrepared counts them and
 * reports PREPARED only after the last one, starting playback if start() came earlier. wantPlay
 * holds the caller's last start or pause across preparation and refresh, while stopped is final
 * and blocks both start and refresh. release() frees every player and the progress timer, and
 * fail, refresh and stop all use it. No field is guarded, so every call must come on the main
 * thread.
 */
package com.player.panoplayer.plugin;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.player.panoplayer.IPanoPluginListener;
import com.player.panoplayer.enitity.PanoPlayerOption;
import com.player.panoplayer.enitity.PanoPluginError;
import com.player.panoplayer.enitity.PanoPluginStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a video scene through android.media.MediaPlayer, one player per url (a multi-lens camera
 * gives one stream per lens; the first one leads: its state and progress are reported). Build it
 * on the main thread: the callbacks come there.
 * <p>
 * Reports PREPARED when every stream is open, PLAYING, PAUSE, STOP, FINISH when the first stream
 * ends, and progress (position, buffered, duration in ms) every second while playing. A stream
 * that fails over the network (a remote source, or an I/O, time-out or server error) is ERROR
 * with the NETWORK name; any other failure stops playback (STOP with the reason).
 * <p>
 * MediaPlayer picks its own decoder and RTSP transport, so the options (detu_hw_decoder,
 * rtsp_transport) are kept with the plugin and logged only.
 */
public class VideoPlugin extends Plugin {
    private static final String TAG = VideoPlugin.class.getSimpleName();
    private static final long PROGRESS_INTERVAL = 1000;

    private final String[] urls;
    private final List<PanoPlayerOption> options;
    private final IPanoPluginListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Players of the current open() that have finished preparing; PREPARED waits until this
     * reaches players.size().
     */
    private int preparedCount;
    private boolean prepared;
    private boolean playing;
    private boolean wantPlay;
    private boolean stopped;
    /**
     * Lead stream's buffered percent: a local lead counts as full from the start, a remote one as
     * empty until buffering updates arrive.
     */
    private int bufferedPercent;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (playing && !players.isEmpty()) {
                MediaPlayer lead = players.get(0);
                long duration = lead.getDuration();
                // Buffered ms is duration × percent / 100 in long arithmetic: a 120000 ms video
                // that is 25% buffered reports 30000.
                listener.onPanoPluginProgressChanged(lead.getCurrentPosition(), duration * bufferedPercent / 100, duration);
                // Reposts only while playing; pause, completion and release also remove a pending
                // run.
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public VideoPlugin(String[] urls, List<PanoPlayerOption> options, IPanoPluginListener listener) {
        this.urls = urls;
        this.options = options == null ? new ArrayList<PanoPlayerOption>() : options;
        this.listener = listener;
        for (PanoPlayerOption option : this.options) {
            Log.i(TAG, "option " + option.type + " " + option.name + "=" + option.value);
        }
        // Preparation starts here, so PREPARED can arrive before the caller's start(); wantPlay
        // covers that case.
        open();
    }

    private static boolean isRemote(String url) {
        // Any scheme but file counts as remote; a bare path has no scheme and counts as local.
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && !scheme.equalsIgnoreCase("file");
    }

    private void open() {
        preparedCount = 0;
        prepared = false;
        playing = false;
        bufferedPercent = isRemote(urls[0]) ? 0 : 100;
        for (final String url : urls) {
            MediaPlayer player = new MediaPlayer();
            players.add(player);
            // The first url is the lead: only it reports completion and buffering.
            final boolean lead = players.size() == 1;
            player.setOnPreparedListener(mp -> onPrepared());
            player.setOnErrorListener((mp, what, extra) -> {
                // A remote url counts as a network failure whatever the codes; a local one only on
                // server-died, I/O or time-out.
                boolean network = isRemote(url) || what == MediaPlayer.MEDIA_ERROR_SERVER_DIED
                        || extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT;
                fail(network, "error " + what + "," + extra + " " + url);
                // Returning true marks the error handled, so MediaPlayer doesn't also call the
                // completion listener and report FINISH.
                return true;
            });
            if (lead) {
                player.setOnCompletionListener(mp -> {
                    playing = false;
                    handler.removeCallbacks(progressTask);
                    listener.onPanoPluginStateChanged(PanoPluginStatus.FINISH, "");
                });
                player.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
            }
            try {
                player.setDataSource(url);
                player.prepareAsync();
            } catch (Exception e) {
                Log.e(TAG, "open " + url, e);
                // Stops at the first url that can't be set or prepared; fail releases the players
                // created so far, and later urls are never opened.
                fail(isRemote(url) || e instanceof java.io.IOException, e.toString());
                return;
            }
        }
    }

    private void onPrepared() {
        // Example with two lenses: the first callback makes the count 1 and returns, the second
        // reaches 2 and reports PREPARED.
        if (++preparedCount < players.size()) {
            return;
        }
        prepared = true;
        listener.onPanoPluginStateChanged(PanoPluginStatus.PREPARED, "");
        if (wantPlay) {
            start();
        }
    }

    /**
     * Releases before reporting so no freed player calls back; stopped is left false, so refresh
     * can open the streams again.
     */
    private void fail(boolean network, String reason) {
        release();
        if (network) {
            listener.onPanoPluginStateChanged(PanoPluginStatus.ERROR, PanoPluginError.NETWORK.name());
        } else {
            listener.onPanoPluginStateChanged(PanoPluginStatus.STOP, reason);
        }
    }

    private void release() {
        handler.removeCallbacks(progressTask);
        for (MediaPlayer player : players) {
            player.release();
        }
        players.clear();
        prepared = false;
        playing = false;
    }

    /**
     * Plays, or plays as soon as the streams are open.
     */
    public void start() {
        wantPlay = true;
        // wantPlay is set even when starting now is not possible, so a later PREPARED plays at
        // once; after stop it changes nothing.
        if (stopped || !prepared || playing) {
            return;
        }
        for (MediaPlayer player : players) {
            player.start();
        }
        playing = true;
        listener.onPanoPluginStateChanged(PanoPluginStatus.PLAYING, "");
        handler.postDelayed(progressTask, PROGRESS_INTERVAL);
    }

    public void pause() {
        // Cleared even when not playing, so streams that are still preparing stay paused once
        // prepared.
        wantPlay = false;
        if (!playing) {
            return;
        }
        for (MediaPlayer player : players) {
            player.pause();
        }
        playing = false;
        handler.removeCallbacks(progressTask);
        listener.onPanoPluginStateChanged(PanoPluginStatus.PAUSE, "");
    }

    /**
     * Opens the streams again and plays them from the start.
     */
    @Override
    public void refresh() {
        if (stopped) {
            return;
        }
        release();
        // Set before reopening, so the fresh streams play once prepared even if they were paused
        // before.
        wantPlay = true;
        open();
    }

    @Override
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        release();
        // A deliberate stop carries an empty extra, while the STOP from a non-network failure
        // carries its reason.
        listener.onPanoPluginStateChanged(PanoPluginStatus.STOP, "");
    }
}
