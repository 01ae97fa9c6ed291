package com.lanlevan.PanoramaPlayerDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.Switch;
import android.widget.TextView;

import com.icatch.mobilecam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PPDemoLaunchTest {

    /** The media store as the picker's uri reaches it: one row with the file's path. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{"/sdcard/DCIM/" + u.getLastPathSegment()});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private Intent started(ShadowActivity sa, Class<?> cls) {
        Intent i = sa.getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void buttonsStartThePlayerWithTagPathAndDecoder() {
        PPDemoLaunch a = Robolectric.buildActivity(PPDemoLaunch.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        Switch sw = a.findViewById(R.id.switch_decoder);
        TextView codec = a.findViewById(R.id.tv_codec);
        sw.performClick();
        assertEquals("软解", codec.getText().toString());
        int[][] buttons = {{R.id.btn_picture_2_1, 10}, {R.id.btn_picture_cube, 11}, {R.id.btn_picture_fishEye, 12},
                {R.id.btn_picture_fishEye2, 13}, {R.id.btn_picture_real3d, 14}, {R.id.btn_picture_space3d, 15},
                {R.id.btn_picture_f4pic, 16}, {R.id.btn_video_2_1, 20}, {R.id.btn_video_f4s, 21},
                {R.id.btn_video_f4sLive, 22}, {R.id.btn_m1, 23}, {R.id.btn_video_fishEye, 24}, {R.id.btn_video_fishEye2, 25}};
        for (int[] b : buttons) {
            a.findViewById(b[0]).performClick();
            Intent i = started(sa, PanoramaPlayerActivity.class);
            assertEquals(b[1], i.getIntExtra("playTag", -1));
            assertFalse(i.getBooleanExtra("isHwDecoder", true));
        }
        sw.performClick();
        assertEquals("硬解", codec.getText().toString());
        a.findViewById(R.id.btn_linkPlay).performClick();
        Intent link = started(sa, PanoramaPlayerActivity.class);
        assertEquals(3, link.getIntExtra("playTag", -1));
        assertEquals("http://pano.example/ajax/pano/xml/412780", link.getStringExtra("path"));
        assertEquals(true, link.getBooleanExtra("isHwDecoder", false));
    }

    @Test
    public void pickerResultStartsThePlayerWithTheFilePath() {
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        PPDemoLaunch a = Robolectric.buildActivity(PPDemoLaunch.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        int[][] pickers = {{R.id.btn_localPicture, 1}, {R.id.btn_localVideo, 2}};
        for (int[] p : pickers) {
            a.findViewById(p[0]).performClick();
            Intent pick = sa.getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            assertEquals(p[1] == 1 ? "image/*" : "video/*", pick.getType());
            sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/" + p[1])));
            Intent i = started(sa, PanoramaPlayerActivity.class);
            assertEquals(p[1], i.getIntExtra("playTag", -1));
            assertEquals("/sdcard/DCIM/" + p[1], i.getStringExtra("path"));
        }
    }
}
