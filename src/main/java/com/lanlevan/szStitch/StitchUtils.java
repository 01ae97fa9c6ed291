/*
 * Turns four camera images into one panorama through the native SzStitch library. stitchExec
 * copies the four inputs into the app cache and reads a calibration string from the first copy's
 * EXIF MakerNote with getCaliTextOfExifByFile. It then builds a JSON parameter object from that
 * string, the cached paths and the values kept in the shared SPUtils store, and passes it to
 * SzStitch.CaliExecByContent. The stitcher's pano.jpg in the cache is then copied out to external
 * storage and handed to a media scan. copyFile does every byte copy and closes the stream it is
 * given.
 */
package com.lanlevan.szStitch;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.blankj.utilcode.util.SPUtils;
import com.lanlevan.libszstitch.SzStitch;
import com.icatch.mobilecam.Log.AppLog;
import com.icatch.mobilecam.ui.appdialog.AppToast;
import com.icatch.mobilecam.utils.MediaRefresh;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, and the only shared state is the preference
 * store below.
 */
public class StitchUtils {

    private static final String TAG = "StitchUtils";

    /**
     * Name of the preference file that holds the stitch settings; the KEY_ constants are keys
     * inside it, and stitchExec reads them with the DEFAULT_ values as fallbacks.
     */
    public static final String SP = "stitch_param";
    /**
     * KEY_MULTI, KEY_OPT, KEY_MUTILUV, KEY_LOGO_SIZE, KEY_WIDTH and KEY_HEIGHT are spelled the
     * same as the JSON fields stitchExec writes, so a stored setting and its stitcher parameter
     * share one name.
     */
    public static final String KEY_MULTI = "ismulti";
    public static final String KEY_OPT = "isopt";
    public static final String KEY_MUTILUV = "mutiluv";
    public static final String KEY_LOGO_SIZE = "logoheight";
    public static final String KEY_WIDTH = "dstwidth";
    public static final String KEY_HEIGHT = "dstheight";
    /**
     * Holds the ordinal of a LogoType, not a file name; stitchExec indexes LogoType.values() with
     * it.
     */
    public static final String KEY_LOGO = "logo";
    private static final String SYDANIX_LOGO_JPG = "sydanix_logo.jpg";
    public static final String CACHE_LOGO = "logo.jpg";
    public static final String CUSTOMER_LOGO = "customer.jpg";
    private static final String PANO_JPG = "pano.jpg";
    /**
     * Matches names ending in eight digits, underscore, six digits, underscore, a digit 0 to 3 and
     * a JPEG extension, such as 12345678_123456_2.jpg; the trailing $ anchors the end only.
     */
    public static final String REGEX = "\\d{8}_\\d{6}_[0-3](.JPEG|.jpeg|.JPG|.jpg)$";
    /**
     * Same eight-and-six digit stamp as REGEX, followed by RECORD and an mp4 extension.
     */
    public static final String REGEX_RECORD = "\\d{8}_\\d{6}_RECORD(.mp4|.MP4)$";
    public static final String REGEX_FRONT = "\\d{8}_\\d{6}_";
    /**
     * Created once when the class loads and shared by every stitchExec call.
     */
    private static SPUtils spUtils = SPUtils.getInstance(SP);
    private static final String accessKey = "YOUR_ACCESS_KEY";

    public static final int DEFAULT_MULTI = 1;
    public static final int DEFAULT_OPT = 1;
    public static final int DEFAULT_MUTILUV = 1;
    public static final int DEFAULT_LOGO_SIZE = 13;
    /**
     * The default output is 7680 by 3840, a 2:1 frame; the width equals RESOLUTION_MAX.
     */
    public static final int DEFAULT_WIDTH = 7680;
    public static final int DEFAULT_HEIGHT = 3840;
    public static final LogoType DEFAULT_LOGO = LogoType.SYDANIX;

    public static final int RESOLUTION_MAX = 7680;

    /**
     * The stored KEY_LOGO value is an ordinal, so reordering or inserting constants changes which
     * logo saved settings select.
     */
    public enum LogoType {
        NONE, SYDANIX, CUSTOMER
    }

    /**
     * Returns the bytes of the EXIF MakerNote from offset 33669 up to the first 0x0D byte, or to
     * the end if none, decoded as UTF-8. For example, a 33700-byte MakerNote with 0x0D at index
     * 33680 yields the 11 bytes 33669 to 33679. Returns null if EXIF cannot be parsed or the
     * MakerNote is missing or shorter than 33669 bytes. A MakerNote of exactly 33669 bytes gives
     * an empty string. The stream is read but not closed.
     */
    public static String getCaliTextOfExifByFile(InputStream is) {
        long start = System.currentTimeMillis();
        assert is != null;
        ExifInterface exifInterface = null;

        try {
            exifInterface = new ExifInterface(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifInterface == null) {
            return null;
        }
        // MakerNote
        byte[] cb = exifInterface.getAttributeBytes(ExifInterface.TAG_MAKER_NOTE);

        if (cb == null || cb.length == 0 || cb.length < 33669) {
            return null;
        } else {
            // the calibration text starts at a fixed offset and ends at a carriage return
            int i = 0;
            // i counts bytes from the offset until the carriage return and becomes the length
            // copied below.
            for (int n = 33669; n < cb.length; ++n) {
                if (0x0D == cb[n])
                    break;
                ++i;
            }
            byte[] tmp = new byte[i];
            System.arraycopy(cb, 33669, tmp, 0, i);
            String retStr = null;
            try {
                retStr = new String(tmp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (retStr != null) {
                long end = System.currentTimeMillis();
                AppLog.i(TAG, "getCaliTextOfExifByFile, take time : " + (end - start) + "ms");
                AppLog.i(TAG, "cali text of makerNote : " + retStr);
                return retStr;
            }
        }
        return null;
    }

    /**
     * Copies the four images into the app cache and stitches them with settings from SPUtils. The
     * panorama is saved as DCIM/SYDANIX/outputName on external storage. Returns the stitcher's
     * result, or -1 on a JSON or I/O failure.
     */
    public static int stitchExec(Context context,
                                 String filePathA,
                                 String filePathB,
                                 String filePathC,
                                 String filePathD,
                                 String outputName) {
        assert filePathA != null;
        assert filePathB != null;
        assert filePathC != null;
        assert filePathD != null;
        AppLog.d(TAG, "filePathA:" + filePathA);
        AppLog.d(TAG, "filePathB:" + filePathB);
        AppLog.d(TAG, "filePathC:" + filePathC);
        AppLog.d(TAG, "filePathD:" + filePathD);

        // Only the bare file names are kept, so the cache copies reuse them; two inputs with the
        // same name in different folders would share one cache file.
        String fileNameA = new File(filePathA).getName();
        String fileNameB = new File(filePathB).getName();
        String fileNameC = new File(filePathC).getName();
        String fileNameD = new File(filePathD).getName();

        AppLog.d(TAG, "fileNameA:" + fileNameA);
        AppLog.d(TAG, "fileNameB:" + fileNameB);
        AppLog.d(TAG, "fileNameC:" + fileNameC);
        AppLog.d(TAG, "fileNameD:" + fileNameD);

        String cachePath = context.getCacheDir().getAbsolutePath();
        String cacheFilePathA = new File(cachePath, fileNameA).getAbsolutePath();
        String cacheFilePathB = new File(cachePath, fileNameB).getAbsolutePath();
        String cacheFilePathC = new File(cachePath, fileNameC).getAbsolutePath();
        String cacheFilePathD = new File(cachePath, fileNameD).getAbsolutePath();

        InputStream exif = null;
        // Try-with-resources closes the four input streams on exit; copyFile has usually closed
        // them already.
        try (InputStream isA = new FileInputStream(filePathA);
             InputStream isB = new FileInputStream(filePathB);
             InputStream isC = new FileInputStream(filePathC);
             InputStream isD = new FileInputStream(filePathD);
        ) {
            // Short-circuit evaluation: the first failed copy skips the rest, and the method
            // returns -1 before any stitching.
            if (!copyFile(new File(cacheFilePathA), isA)
                    || !copyFile(new File(cacheFilePathB), isB)
                    || !copyFile(new File(cacheFilePathC), isC)
                    || !copyFile(new File(cacheFilePathD), isD)) {
                return -1;
            }

            // Calibration comes from image A's cache copy only. This stream is not a try resource,
            // so the finally block closes it.
            exif = new FileInputStream(cacheFilePathA);

            String calistr = getCaliTextOfExifByFile(exif);

            // An empty or null calibration string only raises a toast and the stitch still runs;
            // with org.json, a null calistr leaves the key out of the JSON.
            if (TextUtils.isEmpty(calistr)) {
                AppToast.show(context, "标定参数为空！");
            }
            AppLog.i(TAG, "cali_str : " + calistr);

            AppLog.d(TAG, "cacheFilePathA:" + cacheFilePathA);
            AppLog.d(TAG, "cacheFilePathB:" + cacheFilePathB);
            AppLog.d(TAG, "cacheFilePathC:" + cacheFilePathC);
            AppLog.d(TAG, "cacheFilePathD:" + cacheFilePathD);

            // A, B, C, D is the image order the stitcher receives.
            JSONArray jsonArrayImg = new JSONArray();
            jsonArrayImg.put(cacheFilePathA).put(cacheFilePathB)
                    .put(cacheFilePathC).put(cacheFilePathD);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("calistr", calistr);
            jsonObject.put("accesskey", accessKey);
            jsonObject.put("cachefile", cachePath + "/");
            jsonObject.put("img", jsonArrayImg);

            jsonObject.put("dstwidth", spUtils.getInt(KEY_WIDTH, DEFAULT_WIDTH));
            jsonObject.put("dstheight", spUtils.getInt(KEY_HEIGHT, DEFAULT_HEIGHT));
            jsonObject.put("isopt", spUtils.getInt(KEY_OPT, DEFAULT_OPT));
            jsonObject.put("ismulti", spUtils.getInt(KEY_MULTI, DEFAULT_MULTI));
            jsonObject.put("mutiluv", spUtils.getInt(KEY_MUTILUV, DEFAULT_MUTILUV));
            String logofile;
            int logoheight = spUtils.getInt(KEY_LOGO_SIZE, DEFAULT_LOGO_SIZE);
            // With nothing stored, the default constant's ordinal is used.
            LogoType logoType = LogoType.values()[spUtils.getInt(KEY_LOGO, DEFAULT_LOGO.ordinal())];
            switch (logoType) {
                // No logofile or logoheight is written, so the stitcher gets no logo parameters.
                case NONE:
                    break;
                case SYDANIX:
                    logofile = new File(cachePath, SYDANIX_LOGO_JPG).getAbsolutePath();
                    // The asset logo is copied into the cache on each run so the stitcher can open
                    // it by path.
                    copyFile(new File(logofile), context.getAssets().open(SYDANIX_LOGO_JPG));
                    jsonObject.put("logofile", logofile);
                    jsonObject.put("logoheight", logoheight);
                    AppLog.d(TAG, "sydanix logo file:" + logofile);
                    break;
                case CUSTOMER:
                    // No copy is made here; the path is passed as is, so the customer logo must
                    // already be in the cache under CUSTOMER_LOGO.
                    logofile = new File(cachePath, CUSTOMER_LOGO).getAbsolutePath();
                    jsonObject.put("logofile", logofile);
                    jsonObject.put("logoheight", logoheight);
                    AppLog.d(TAG, "customer logo file:" + logofile);
                    break;
                default:
                    logofile = new File(cachePath, CACHE_LOGO).getAbsolutePath();
                    copyFile(new File(logofile), context.getAssets().open(CACHE_LOGO));
                    jsonObject.put("logofile", logofile);
                    jsonObject.put("logoheight", logoheight);
                    AppLog.d(TAG, "detu logo file:" + logofile);
                    break;
            }

            String jsonStr = jsonObject.toString();
            AppLog.i(TAG, "json param : " + jsonStr);

            long start = System.currentTimeMillis();
            // The output is read back from pano.jpg inside the directory passed as "cachefile". An
            // earlier run's pano.jpg is removed first, so a failed run leaves none to copy.
            new File(cachePath, PANO_JPG).delete();
            int ret = SzStitch.CaliExecByContent(jsonStr);
            AppLog.i(TAG, "CaliExecByContent, take time : " + (System.currentTimeMillis() - start) + "ms");
            AppLog.i(TAG, "CaliExecByContent, result : " + ret);

            // This copy runs whatever ret is. If pano.jpg is absent, the IOException is caught and
            // the method returns -1 instead of ret, as it does when the copy fails.
            File jpgImage = new File(cachePath + "/" + PANO_JPG);
            // The panorama goes to a fixed DCIM subfolder of external storage under outputName,
            // and an existing file of that name is truncated and overwritten.
            File newFile = new File(Environment.getExternalStorageDirectory()
                    + "/DCIM/SYDANIX/", outputName);
            // The mkdirs result is ignored; if the folder is missing, copyFile cannot open the
            // destination and returns false.
            newFile.getParentFile().mkdirs();
            if (!copyFile(newFile, new FileInputStream(jpgImage))) {
                return -1;
            }
            // Requested only after a successful copy, with the same path as newFile.
            MediaRefresh.scanFileAsync(context, Environment.getExternalStorageDirectory()
                    + "/DCIM/SYDANIX/" + outputName);
            AppLog.d(TAG, "new pano image:" + newFile.getAbsolutePath());

            // The stitcher's code is returned even when it is non-zero, as long as a pano.jpg was
            // there to copy.
            return ret;
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        } finally {
            if (exif != null) {
                try {
                    exif.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * Streams is into destFile in 10 KB chunks, creating or truncating the file. Returns false on
     * any read or write error, which can leave a partial file. It also closes the caller's stream,
     * so callers may pass a freshly opened stream inline.
     */
    public static boolean copyFile(File destFile, InputStream is) {
        long start = System.currentTimeMillis();
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        assert is != null;
        assert destFile != null;

        bis = new BufferedInputStream(is);
        try {
            bos = new BufferedOutputStream(new FileOutputStream(destFile));
            int read = -1;
            byte[] b = new byte[10 * 1024];
            // read returns -1 only at end of stream; a short read writes just the bytes read.
            while ((read = bis.read(b)) != -1) {
                bos.write(b, 0, read);
            }
            AppLog.i(TAG, "copyFile success ：" + destFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.i(TAG, "copyFile fail ：" + destFile.getAbsolutePath());
            return false;
        } finally {
            try {
                if (bos != null) {
                    // Closing the buffered stream flushes its last buffered bytes into the file.
                    bos.close();
                }
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        long end = System.currentTimeMillis();
        AppLog.d(TAG, "copyFile take time : " + (end - start) + "ms");
        return true;
    }

}
