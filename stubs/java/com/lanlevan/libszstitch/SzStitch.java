/*
 * Stand-in for the native four-lens stitcher (libszstitch), which cannot be had here.
 * Plain Java: it reads the JSON that StitchUtils.stitchExec builds and composes the panorama
 * from the four images side by side, each scaled into its quarter (left to right), with the
 * logo, when given, at the bottom centre. It does no calibrated stitching: calistr, accesskey,
 * isopt, ismulti and mutiluv are accepted and unused.
 */
package com.lanlevan.libszstitch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SzStitch {

    public static final int ERR_PARAM = -1;
    public static final int ERR_IMAGE = -2;
    public static final int ERR_WRITE = -3;

    private static final String PANO_JPG = "pano.jpg";

    /**
     * Returns 0 when cachefile/pano.jpg has been written, ERR_PARAM when the JSON lacks a needed
     * field or has a bad size, ERR_IMAGE when an image or the logo cannot be read, ERR_WRITE when
     * the panorama cannot be written.
     */
    public static int CaliExecByContent(String json) {
        String cacheFile;
        String[] img = new String[4];
        int dstWidth;
        int dstHeight;
        String logoFile;
        int logoHeight;
        try {
            JSONObject param = new JSONObject(json);
            JSONArray arr = param.getJSONArray("img");
            if (arr.length() != 4) {
                return ERR_PARAM;
            }
            for (int i = 0; i < 4; i++) {
                img[i] = arr.getString(i);
            }
            cacheFile = param.getString("cachefile");
            dstWidth = param.getInt("dstwidth");
            dstHeight = param.getInt("dstheight");
            logoFile = param.optString("logofile", null);
            logoHeight = logoFile == null ? 0 : param.getInt("logoheight");
        } catch (JSONException e) {
            return ERR_PARAM;
        }
        if (dstWidth < 4 || dstHeight < 1) {
            return ERR_PARAM;
        }
        File out = new File(cacheFile, PANO_JPG);

        Bitmap pano = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pano);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < 4; i++) {
            Bitmap src = BitmapFactory.decodeFile(img[i]);
            if (src == null) {
                pano.recycle();
                return ERR_IMAGE;
            }
            Rect dst = new Rect(dstWidth * i / 4, 0, dstWidth * (i + 1) / 4, dstHeight);
            canvas.drawBitmap(src, null, dst, paint);
            src.recycle();
        }

        if (logoFile != null) {
            Bitmap logo = BitmapFactory.decodeFile(logoFile);
            if (logo == null) {
                pano.recycle();
                return ERR_IMAGE;
            }
            // logoheight is in degrees of the panorama's 180 degrees of height
            int h = Math.max(1, dstHeight * logoHeight / 180);
            int w = Math.max(1, logo.getWidth() * h / logo.getHeight());
            int left = (dstWidth - w) / 2;
            canvas.drawBitmap(logo, null, new Rect(left, dstHeight - h, left + w, dstHeight), paint);
            logo.recycle();
        }

        try (FileOutputStream os = new FileOutputStream(out)) {
            if (!pano.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                return ERR_WRITE;
            }
        } catch (IOException e) {
            return ERR_WRITE;
        } finally {
            pano.recycle();
        }
        return 0;
    }
}
