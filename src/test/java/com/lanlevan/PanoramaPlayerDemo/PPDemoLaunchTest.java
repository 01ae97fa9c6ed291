/*
 * Drives the demo launcher activity under Robolectric and checks the intents it starts for the
 * panorama player. Each test builds and sets up a fresh activity, clicks its buttons or feeds it a
 * picker result, then pops the started intents from the shadow activity. The player helper fails
 * unless an intent targets PanoramaPlayerActivity. The extras checked are playTag, path and
 * isHwDecoder. A faked content-resolver cursor plays the media store row that turns a picked
 * content URI into a file path.
 */
package com.lanlevan.PanoramaPlayerDemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.icatch.mobilecam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PPDemoLaunchTest {

    /**
     * Pops the next started intent and asserts it targets the player. The queue is consumed, so
     * each click that starts the player needs its own call, or later checks read the wrong intent.
     */
    static Intent player(ShadowActivity sa) {
        Intent i = sa.getNextStartedActivity();
        assertEquals(PanoramaPlayerActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void buttonsStartThePlayerWithTagPathAndDecoder() {
        PPDemoLaunch a = Robolectric.buildActivity(PPDemoLaunch.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        TextView codec = a.findViewById(R.id.tv_codec);
        // One click turns hardware decoding off: every button below must send isHwDecoder false,
        // and the label beside the switch shows the text checked here.
        a.findViewById(R.id.switch_decoder).performClick();
        assertEquals("软解", codec.getText().toString());
        // Each pair is a button id and the playTag it must send. Picture modes use 10 to 16 and
        // video modes use 20 to 25.
        int[][] buttons = {{R.id.btn_picture_2_1, 10}, {R.id.btn_picture_cube, 11}, {R.id.btn_picture_fishEye, 12},
                {R.id.btn_picture_fishEye2, 13}, {R.id.btn_picture_real3d, 14}, {R.id.btn_picture_space3d, 15},
                {R.id.btn_picture_f4pic, 16}, {R.id.btn_video_2_1, 20}, {R.id.btn_video_f4s, 21},
                {R.id.btn_video_f4sLive, 22}, {R.id.btn_m1, 23}, {R.id.btn_video_fishEye, 24}, {R.id.btn_video_fishEye2, 25}};
        for (int[] b : buttons) {
            a.findViewById(b[0]).performClick();
            Intent i = player(sa);
            assertEquals(b[1], i.getIntExtra("playTag", -1));
            // The default of true makes this fail when the extra is missing, not only when it is
            // true.
            assertFalse(i.getBooleanExtra("isHwDecoder", true));
        }
        // A second click flips the switch back, so link play must now carry isHwDecoder true.
        a.findViewById(R.id.switch_decoder).performClick();
        assertEquals("硬解", codec.getText().toString());
        // With the path field left empty, link play sends playTag 3 and a fixed default XML
        // address.
        a.findViewById(R.id.btn_linkPlay).performClick();
        Intent link = player(sa);
        assertEquals(3, link.getIntExtra("playTag", -1));
        assertEquals("http://pano.example/ajax/pano/xml/412780", link.getStringExtra("path"));
        assertTrue(link.getBooleanExtra("isHwDecoder", false));
        ((EditText) a.findViewById(R.id.et_path)).setText("http://pano.example/mine.xml");
        // Once the path field holds text, that text is sent as path instead of the default.
        a.findViewById(R.id.btn_linkPlay).performClick();
        assertEquals("http://pano.example/mine.xml", player(sa).getStringExtra("path"));
    }

    @Test
    public void pickerResultStartsThePlayerWithTheFilePath() {
        PPDemoLaunch a = Robolectric.buildActivity(PPDemoLaunch.class).setup().get();
        // the media store's row of the picked file
        shadowOf(a.getContentResolver()).setCursor(new BaseCursor() {
            // Every query gets this cursor: any column resolves to index 0 and reads the same
            // path, so both picks below map to it.
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String c) { return 0; }
            public String getString(int i) { return "/sdcard/DCIM/p"; }
            public void close() { }
        });
        ShadowActivity sa = shadowOf(a);
        int[][] pickers = {{R.id.btn_localPicture, 1}, {R.id.btn_localVideo, 2}};
        for (int[] p : pickers) {
            a.findViewById(p[0]).performClick();
            // The picker is started for a result. Its type and data choose the image or the video
            // collection, by the second value of the pair.
            Intent pick = sa.getNextStartedActivityForResult().intent;
            assertEquals(p[1] == 1 ? "image/*" : "video/*", pick.getType());
            assertEquals(p[1] == 1 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
            // Answering RESULT_OK with a content URI makes the activity query the resolver and
            // start the player with playTag 1 for a picture or 2 for a video.
            sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album/" + p[1])));
            Intent i = player(sa);
            assertEquals(p[1], i.getIntExtra("playTag", -1));
            assertEquals("/sdcard/DCIM/p", i.getStringExtra("path"));
        }
    }

    @Test
    public void pickWithNoMediaRowIsNotFound() {
        PPDemoLaunch a = Robolectric.buildActivity(PPDemoLaunch.class).setup().get();
        boolean[] closed = {false};
        shadowOf(a.getContentResolver()).setCursor(new BaseCursor() {
            // moveToFirst returning false means the query found no row. The activity must then
            // show the not-found toast and still close the cursor, which closed records.
            public boolean moveToFirst() { return false; }
            public int getColumnIndex(String c) { return 0; }
            public void close() { closed[0] = true; }
        });
        ShadowActivity sa = shadowOf(a);
        a.findViewById(R.id.btn_localPicture).performClick();
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album/1")));
        assertEquals("图片没找到", ShadowToast.getTextOfLatestToast());
        assertTrue(closed[0]);
        // No player is started: the next started activity is a pick action.
        assertEquals(Intent.ACTION_PICK, sa.getNextStartedActivity().getAction());
    }
}
