/*
 * Stateless static helpers for copying files, formatting dates, naming and placing new image
 * files, and registering a saved image with the MediaStore.
 */
package com.fennolor.gallery.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GalleryFileUtils {
    /**
     * Copies in 1 KB chunks until read reports end of stream. dest is created or truncated, and
     * both streams close even when a read or write throws.
     */
    public static void copyFile(File source, File dest) throws IOException {
        try (FileInputStream inStream = new FileInputStream(source);
             FileOutputStream outStream = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }
        }
    }

    public static String formatDateLong(Date date) {
        // Uses the default locale, so day and month names follow the system language.
        return new SimpleDateFormat("EEEE, MMM dd yyyy").format(date);
    }

    public static String formatDateWithPattern(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatTimestamp(long time) {
        // The single s leaves seconds unpadded, so five seconds prints as 5, not 05.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:s", Locale.getDefault()).format(new Date(time));
    }

    public static File getCacheFile(Context context, String str) {
        return new File(context.getCacheDir(), generateFileName());
    }

    public static File getEditsDirectory() {
        File directory = new File(Environment.getExternalStorageDirectory(), "/GalleryEdits");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    public static String generateFileName() {
        // The name comes from the current millisecond, so two calls within the same millisecond
        // return the same name; new File(dir, name) still places it inside dir despite the leading
        // slash.
        return "/Pic_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Height comes before width; the image is recorded as JPEG with a fixed description.
     */
    public static void insertIntoMediaStore(Context context, File file, int h, int w) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DESCRIPTION, "edited_from_gallery");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.WIDTH, w);
        values.put(MediaStore.Images.Media.HEIGHT, h);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
