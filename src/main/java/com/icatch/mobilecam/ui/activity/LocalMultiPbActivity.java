/*
 * Rescans the media folder on every onResume into two lists: photos go into the shared GlobalInfo
 * list, videos into a local one. The radio group only switches which list curList returns, and the
 * adapter, the empty view and play all read through curList. Thumbnails are decoded lazily while
 * rows bind and are cached until the next rescan. Stitching shows a blocking dialog, runs on a
 * single background thread, posts its result back to the main thread, and then rescans so a new
 * panorama shows up.
 */
package com.icatch.mobilecam.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.icatch.mobilecam.Log.AppLog;
import com.icatch.mobilecam.R;
import com.icatch.mobilecam.data.AppInfo.ConfigureInfo;
import com.icatch.mobilecam.data.GlobalApp.GlobalInfo;
import com.icatch.mobilecam.data.entity.LocalPbItemInfo;
import com.icatch.mobilecam.ui.ExtendComponent.MyProgressDialog;
import com.icatch.mobilecam.ui.appdialog.AppToast;
import com.lanlevan.szStitch.StitchUtils;
import com.sydanix.camera.activity.PanoramaPlayerActivity;
import com.sydanix.camera.widget.CustomRoundAngleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本地相册：DCIM/SYDANIX 下的照片（CUR_POSITION 0）或视频（1），最新的在前。
 */
public class LocalMultiPbActivity extends AppCompatActivity {

    private static final String TAG = LocalMultiPbActivity.class.getSimpleName();
    // the panorama of 20240101_120000_0.jpg .. _3.jpg is 20240101_120000_PANO.jpg
    private static final String PANO_SUFFIX = "PANO.jpg";
    /**
     * Target width in pixels for photo thumbnails; decodeThumbnail keeps halving while the sampled
     * width stays at least this wide.
     */
    private static final int THUMB_SIZE = 240;

    private int curPosition; // 0 照片, 1 视频
    /**
     * Videos live only in this activity, while photos go into the shared GlobalInfo list.
     */
    private final List<LocalPbItemInfo> videoList = new ArrayList<>();
    // decoded once per load, not on every bind of a row
    private final Map<File, Bitmap> thumbnails = new HashMap<>();
    private ListView listView;
    private TextView txtEmpty;
    private LocalPbAdapter adapter;
    /**
     * A single thread, so stitch jobs run one after another in the order they were tapped.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Brings stitch results back to the main thread, where the dialog, toasts and list may be
     * touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_multi_pb);
        // Any value other than 1 selects photos.
        curPosition = getIntent().getIntExtra("CUR_POSITION", 0);
        listView = findViewById(R.id.list_local);
        txtEmpty = findViewById(R.id.txt_empty);
        RadioGroup rgType = findViewById(R.id.rg_type);
        // The initial selection is set before the listener exists, so it does not fire the
        // listener; the adapter is only created further down.
        rgType.check(curPosition == 1 ? R.id.rb_video : R.id.rb_photo);
        rgType.setOnCheckedChangeListener((group, checkedId) -> {
            curPosition = checkedId == R.id.rb_video ? 1 : 0;
            // Only the view changes. Both lists stay loaded, so switching tabs needs no rescan.
            adapter.notifyDataSetChanged();
            showEmpty();
        });
        adapter = new LocalPbAdapter();
        listView.setAdapter(adapter);
        // The position indexes whichever list curList returns at the moment of the tap.
        listView.setOnItemClickListener((parent, view, position, id) -> play(position));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reloads on every return, so a photo deleted in the player is gone
        loadList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown refuses new submissions but lets an already queued stitch finish.
        executorService.shutdown();
    }

    /**
     * Returns videoList when curPosition is 1, otherwise the shared photo list.
     */
    private List<LocalPbItemInfo> curList() {
        return curPosition == 1 ? videoList : GlobalInfo.getInstance().getLocalPhotoList();
    }

    private void loadList() {
        // PanoramaPlayerActivity's DeleteThread indexes this list with curFilePosition
        List<LocalPbItemInfo> photoList = GlobalInfo.getInstance().getLocalPhotoList();
        // Both lists are emptied and refilled in place, so the shared photo list keeps its
        // identity for everyone holding it.
        photoList.clear();
        videoList.clear();
        thumbnails.clear();
        // listFiles returns null when the folder is missing or cannot be read; the lists then stay
        // empty.
        File[] files = ConfigureInfo.mediaDir().listFiles();
        if (files != null) {
            // newest first; the names carry the capture time, so they break ties
            Arrays.sort(files, (a, b) -> a.lastModified() != b.lastModified()
                    ? Long.compare(b.lastModified(), a.lastModified())
                    : b.getName().compareTo(a.getName()));
            // Files are sorted before they are split, so each list keeps newest-first order. When
            // times are equal, x_2.jpg comes ahead of x_1.jpg because names compare in descending
            // order.
            for (File file : files) {
                // Lower-cased with Locale.ROOT, so .JPG and .Mp4 also match regardless of the
                // device language.
                String name = file.getName().toLowerCase(Locale.ROOT);
                if (!file.isFile()) {
                    continue;
                }
                // Directories and files with any other extension are skipped.
                if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                    photoList.add(new LocalPbItemInfo(file));
                } else if (name.endsWith(".mp4")) {
                    videoList.add(new LocalPbItemInfo(file));
                }
            }
        }
        AppLog.d(TAG, "photos: " + photoList.size() + ", videos: " + videoList.size());
        // Redraws the rows, which refills the thumbnail cache that was just cleared.
        adapter.notifyDataSetChanged();
        showEmpty();
    }

    private void showEmpty() {
        // The empty text replaces the list whenever the selected list has no items.
        boolean empty = curList().isEmpty();
        txtEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void play(int position) {
        File file = curList().get(position).file;
        Intent intent = new Intent(this, PanoramaPlayerActivity.class);
        intent.putExtra("path", file.getAbsolutePath());
        // Videos get playTag 2 and no index. Photos get playTag 1 plus their index in the shared
        // list as curFilePosition, so the player acts on the same entry.
        if (curPosition == 1) {
            intent.putExtra("playTag", 2);
        } else {
            intent.putExtra("playTag", 1);
            intent.putExtra("curFilePosition", position);
        }
        startActivity(intent);
    }

    /**
     * Lens shot 0 of a capture (StitchUtils.REGEX) carries the stitch button for its four shots.
     */
    private static boolean isFirstLensShot(String name) {
        return name.matches(StitchUtils.REGEX) && name.charAt(16) == '0';
    }

    private void stitch(File shot) {
        // The prefix is the part matched by REGEX_FRONT at the start of the name. If it matched
        // P_, tapping P_0.jpg stitches P_0.jpg to P_3.jpg from the same folder into P_PANO.jpg. A
        // name that does not start with the pattern does nothing.
        Matcher matcher = Pattern.compile(StitchUtils.REGEX_FRONT).matcher(shot.getName());
        if (!matcher.lookingAt()) {
            return;
        }
        String prefix = matcher.group();
        // Only the final extension is kept, and the tapped file's extension is reused for the
        // other three paths.
        String ext = shot.getName().substring(shot.getName().lastIndexOf('.'));
        String[] paths = new String[4];
        for (int i = 0; i < 4; i++) {
            paths[i] = new File(shot.getParentFile(), prefix + i + ext).getAbsolutePath();
        }
        String outputName = prefix + PANO_SUFFIX;
        // Shown before the job is submitted and closed only in the posted result, so the
        // non-cancelable dialog covers the screen for the whole stitch.
        MyProgressDialog.showProgressDialog(this, R.string.dialog_stitching);
        executorService.submit(() -> {
            // Runs on the executor thread. A return of 0 counts as success; any other value is
            // shown in the failure message.
            int ret = StitchUtils.stitchExec(LocalMultiPbActivity.this,
                    paths[0], paths[1], paths[2], paths[3], outputName);
            handler.post(() -> {
                MyProgressDialog.closeProgressDialog();
                if (ret == 0) {
                    AppToast.show(this, getString(R.string.stitch_success, outputName));
                } else {
                    AppToast.show(this, getString(R.string.stitch_failed, ret));
                }
                // Rescans after success and after failure, so a newly written panorama appears in
                // the list.
                loadList();
            });
        });
    }

    private static Bitmap decodeThumbnail(File file, boolean video) {
        // Videos take the platform's mini-kind frame, which is null when no frame can be made.
        if (video) {
            return ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
                    MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // Doubles the sample while the next halving would still be at least THUMB_SIZE wide. For a
        // 4000-pixel-wide photo, the widths tried are 2000, 1000, 500 and 250, giving sample 16
        // (250 wide) because 4000/32 = 125 is below 240. An unreadable file reports width -1, so
        // the sample stays 1 and the second decode returns null.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Reads through curList on every call, so it follows the selected tab without being rebuilt.
     */
    private class LocalPbAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return curList().size();
        }

        @Override
        public Object getItem(int position) {
            return curList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are plain positions, so they are not stable across a rescan.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses the recycled row when one is given; every field below is set on each bind, so
            // nothing carries over from the row's previous file.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_pb, parent, false);
            }
            File file = curList().get(position).file;
            ((TextView) view.findViewById(R.id.txt_name)).setText(file.getName());
            CustomRoundAngleImageView thumb = view.findViewById(R.id.img_thumb);
            // curPosition chooses video or photo decoding. computeIfAbsent does not store a null
            // result, so a file that fails to decode is tried again on each bind and shows the
            // placeholder meanwhile.
            Bitmap bitmap = thumbnails.computeIfAbsent(file, f -> decodeThumbnail(f, curPosition == 1));
            if (bitmap != null) {
                thumb.setImageBitmap(bitmap);
            } else {
                thumb.setImageResource(R.drawable.thumb_placeholder);
            }
            View btnStitch = view.findViewById(R.id.btn_stitch);
            // The button shows only in the photo tab and only on shot 0 of a capture, so each
            // capture gets one stitch button. The listener is reset on every bind because the row
            // may be recycled.
            if (curPosition == 0 && isFirstLensShot(file.getName())) {
                btnStitch.setVisibility(View.VISIBLE);
                btnStitch.setOnClickListener(v -> stitch(file));
            } else {
                btnStitch.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
