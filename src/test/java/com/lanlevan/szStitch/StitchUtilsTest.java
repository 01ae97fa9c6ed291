package com.lanlevan.szStitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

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
        try (InputStream is = jpegWithMakerNote(33669, cali + "\rtail")) {
            assertEquals(cali, StitchUtils.getCaliTextOfExifByFile(is));
        }
        try (InputStream is = jpegWithMakerNote(30000, cali + "\r")) {
            assertNull(StitchUtils.getCaliTextOfExifByFile(is));
        }
    }
}
