package com.lanlevan.getmaskandweight;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * STAND-IN for the native weight-and-mask library (libMaskAndWeight), which cannot be had.
 * Plain Java: it writes one weight image per lens, each lens owning an equal share of the
 * panorama's longitude with feathered seams (the weights of all lenses add up to 255 in every
 * column), and returns the calibration text: the text of the pattern file when the pattern names
 * a readable file, else the pattern itself.
 */
public class GetWeightAndMaskHelper {

    public String GetWgetWeightAndMaskInfo(String pattern, int[] size, String[] weightPaths) {
        String calibration = pattern;
        File patFile = new File(pattern);
        if (patFile.isFile() && patFile.canRead()) {
            calibration = FileReadandWrite.readtxt(patFile);
        }
        int width = size[0];
        int height = size[1];
        int lenses = weightPaths.length;
        double share = 2 * Math.PI / lenses;
        double half = share / 2;
        double feather = half / 4;
        for (int lens = 0; lens < lenses; lens++) {
            double center = share * lens + half;
            int[] row = new int[width];
            for (int x = 0; x < width; x++) {
                double lon = 2 * Math.PI * (x + 0.5) / width;
                double d = Math.abs(lon - center);
                d = Math.min(d, 2 * Math.PI - d);
                // 1 inside the share, 0 outside, a linear ramp of 2 * feather across each seam
                double w = Math.max(0, Math.min(1, (half + feather - d) / (2 * feather)));
                int v = (int) Math.round(w * 255);
                row[x] = 0xff000000 | (v << 16) | (v << 8) | v;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < height; y++) {
                bitmap.setPixels(row, 0, width, 0, y, width, 1);
            }
            try (OutputStream out = new FileOutputStream(weightPaths[lens])) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            bitmap.recycle();
        }
        return calibration;
    }
}
