/*
 * Tests for StitchUtils: reading calibration text from a JPEG's EXIF maker note, and running a
 * four-image stitch into the media folder. jpegWithMakerNote writes a small JPEG to the cache,
 * stores filler plus text as the maker note through ExifInterface, and reopens the file as a
 * stream. The stitch test puts the output size and logo type into the shared preferences that
 * StitchUtils reads, and clears them at the end.
 */
package com.lanlevan.szStitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class StitchUtilsTest {

    /** A JPEG whose maker note has `offset` filler bytes, then the given text. */
    private static InputStream jpegWithMakerNote(int offset, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cali.jpg");
        try (FileOutputStream os = new FileOutputStream(file)) {
            Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        StringBuilder note = new StringBuilder();
        for (int i = 0; i < offset; i++) {
            note.append('x');
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_MAKER_NOTE, note.append(text).toString());
        exif.saveAttributes();
        return new FileInputStream(file);
    }

    @Test
    public void caliTextIsReadFromOffset33669UpToTheCarriageReturn() throws Exception {
        String cali = "A:_4000_3000_-3_-465_&&";
        // 33669 filler characters put the text exactly at the read offset. Reading stops at the
        // carriage return, so the trailing text is dropped.
        try (InputStream is = jpegWithMakerNote(33669, cali + "\rtail")) {
            assertEquals(cali, StitchUtils.getCaliTextOfExifByFile(is));
        }
        // With 30000 filler characters the note is only 30024 characters long (30000 + 23 + 1),
        // ending before offset 33669, so nothing is found and the result is null.
        try (InputStream is = jpegWithMakerNote(30000, cali + "\r")) {
            assertNull(StitchUtils.getCaliTextOfExifByFile(is));
        }
    }

    @Test
    public void stitchMakesTheMissingMediaFolderAndFailsWhenThePanoramaCannotBeWritten() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SPUtils sp = SPUtils.getInstance(StitchUtils.SP);
        // An output of 40 by 20 with no logo keeps the stitch small.
        sp.put(StitchUtils.KEY_WIDTH, 40);
        sp.put(StitchUtils.KEY_HEIGHT, 20);
        sp.put(StitchUtils.KEY_LOGO, StitchUtils.LogoType.NONE.ordinal());
        String[] in = new String[4];
        for (int i = 0; i < 4; i++) {
            File f = new File(app.getFilesDir(), "20240101_120000_" + i + ".jpg");
            try (FileOutputStream os = new FileOutputStream(f)) {
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            in[i] = f.getPath();
        }
        // The media folder is emptied and removed first, so stitchExec must create it itself. Only
        // files directly inside are deleted before the folder.
        File media = new File(Environment.getExternalStorageDirectory(), "DCIM/SYDANIX");
        File[] old = media.listFiles();
        if (old != null) for (File f : old) f.delete();
        media.delete();
        try {
            assertEquals(0, StitchUtils.stitchExec(app, in[0], in[1], in[2], in[3], "p.jpg"));
            assertTrue(new File(media, "p.jpg").isFile());
            // A folder named q.jpg blocks writing a file of that name, so the stitch must return
            // -1.
            new File(media, "q.jpg").mkdir();
            assertEquals(-1, StitchUtils.stitchExec(app, in[0], in[1], in[2], in[3], "q.jpg"));
        } finally {
            // The preferences are cleared in finally, so these sizes never reach other tests.
            sp.clear(true);
        }
    }
}
