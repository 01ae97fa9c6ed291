package com.icatch.mobilecam.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.blankj.utilcode.util.SPUtils;
import com.icatch.mobilecam.R;
import com.icatch.mobilecam.data.GlobalApp.GlobalInfo;
import com.icatch.mobilecam.data.entity.LocalPbItemInfo;
import com.lanlevan.szStitch.StitchUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalMultiPbActivityTest {
    private File dir;
    private ActivityController<LocalMultiPbActivity> controller;
    private ListView list;

    @Before
    public void setUp() {
        SPUtils.getInstance(StitchUtils.SP).clear(true);
        dir = new File(Environment.getExternalStorageDirectory(), "DCIM/SYDANIX");
        dir.mkdirs();
    }

    private File jpeg(String name, int color, long time) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
        }
        file.setLastModified(time);
        return file;
    }

    private LocalMultiPbActivity launch(int position) {
        controller = Robolectric.buildActivity(LocalMultiPbActivity.class,
                new Intent().putExtra("CUR_POSITION", position)).setup();
        list = controller.get().findViewById(R.id.list_local);
        return controller.get();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((LocalPbItemInfo) list.getAdapter().getItem(i)).file.getName());
        }
        return names;
    }

    private Intent open(LocalMultiPbActivity activity, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsPhotosNewestFirstAndVideosAndOpensThePlayer() throws Exception {
        File older = jpeg("IMG_2.jpg", Color.RED, 1_000_000L);
        File newer = jpeg("IMG_1.jpg", Color.GREEN, 2_000_000L);
        File record = new File(dir, "20240103_100000_RECORD.mp4");
        record.createNewFile();
        LocalMultiPbActivity activity = launch(0);

        assertEquals(Arrays.asList("IMG_1.jpg", "IMG_2.jpg"), names());
        assertSame(GlobalInfo.getInstance().getLocalPhotoList().get(1), list.getAdapter().getItem(1));
        ImageView thumb = list.getAdapter().getView(0, null, list).findViewById(R.id.img_thumb);
        assertTrue(thumb.getDrawable() instanceof BitmapDrawable);
        Intent intent = open(activity, 1);
        assertEquals("com.sydanix.camera.activity.PanoramaPlayerActivity", intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("playTag", 0));
        assertEquals(older.getAbsolutePath(), intent.getStringExtra("path"));
        assertEquals(1, intent.getIntExtra("curFilePosition", -1));

        activity.findViewById(R.id.rb_video).performClick();
        assertEquals(Arrays.asList(record.getName()), names());
        intent = open(activity, 0);
        assertEquals(2, intent.getIntExtra("playTag", 0));
        assertEquals(record.getAbsolutePath(), intent.getStringExtra("path"));

        // a photo deleted in the player is gone when the album resumes
        activity.findViewById(R.id.rb_photo).performClick();
        newer.delete();
        controller.pause().resume();
        assertEquals(Arrays.asList("IMG_2.jpg"), names());
    }

    private void stitchAndWait(String toast) throws Exception {
        int row = names().indexOf("20240101_120000_0.jpg");
        list.getAdapter().getView(row, null, list).findViewById(R.id.btn_stitch).performClick();
        for (int i = 0; i < 600 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stitchesFourLensShotsIntoAPanoramaWithTheLogo() throws Exception {
        SPUtils sp = SPUtils.getInstance(StitchUtils.SP);
        sp.put(StitchUtils.KEY_WIDTH, 400);
        sp.put(StitchUtils.KEY_HEIGHT, 200);
        sp.put(StitchUtils.KEY_LOGO_SIZE, 40);
        int[] colors = {Color.RED, Color.GREEN, Color.YELLOW, Color.WHITE};
        for (int i = 0; i < 4; i++) {
            jpeg("20240101_120000_" + i + ".jpg", colors[i], 1_000_000L + i);
        }
        launch(0);
        String panoName = "20240101_120000_PANO.jpg";
        stitchAndWait("拼接完成：" + panoName);
        assertEquals(panoName, names().get(0));

        Bitmap pano = BitmapFactory.decodeFile(new File(dir, panoName).getAbsolutePath());
        assertEquals(400, pano.getWidth());
        assertEquals(200, pano.getHeight());
        for (int i = 0; i < 4; i++) {
            int p = pano.getPixel(50 + 100 * i, 40);
            assertTrue(Math.abs(Color.red(p) - Color.red(colors[i])) < 16 && Math.abs(Color.green(p) - Color.green(colors[i])) < 16);
        }
        // the placeholder logo (a blue disc, 40 of 180 degrees tall) sits at the bottom centre
        int logo = pano.getPixel(200, 193);
        assertTrue(Color.blue(logo) > 150 && Color.red(logo) < 80 && Color.green(logo) < 150);

        new File(dir, panoName).delete();
        new File(dir, "20240101_120000_3.jpg").delete();
        stitchAndWait("拼接失败：-1");
        assertFalse(new File(dir, panoName).exists());
        assertFalse(names().contains(panoName));
    }
}
