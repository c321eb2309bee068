/*
 * Prepares bitmaps for the editor in two steps. decodeFromPath reads the bounds first and
 * subsamples by powers of two, then prepareBitmap scales what remains to fit MAX_SIZE.
 */
package com.fennolor.gallery.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a picture for the editor's preview without exceeding what a canvas can draw.
 */
public class ImageUtils {

    /**
     * Longest side, in pixels, of a bitmap handed to an ImageView. Ordinary camera pictures
     * (e.g. 4032 x 3024) stay at their full size.
     */
    private static final int MAX_SIZE = 4096;

    /**
     * Decodes the file at path, halving its size while the longest side is more than twice
     * MAX_SIZE, so a huge picture never has to be held at full size. Returns null when the file
     * cannot be decoded.
     */
    public static Bitmap decodeFromPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        int longest = Math.max(options.outWidth, options.outHeight);
        // For a 20000-pixel side: 20000 > 8192 and 10000 > 8192, but 5000 is not, so sampleSize is
        // 4. The decode is then about 5000 pixels, which prepareBitmap brings down to 4096. Bounds
        // that cannot be read leave the size at -1, so the loop does not run.
        while (longest / sampleSize > MAX_SIZE * 2) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, so that its longest side is at most
     * MAX_SIZE. A bitmap that already fits, or null, is returned as it is.
     */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longest = Math.max(width, height);
        if (longest <= MAX_SIZE) {
            return bitmap;
        }
        float scale = (float) MAX_SIZE / longest;
        // For example, 5000 x 3750 gives scale 0.8192 and a 4096 x 3072 result. max(1, …) keeps a
        // very thin bitmap from getting a zero side.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        // The input is recycled once a new bitmap exists, so callers must use only the returned
        // one.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
