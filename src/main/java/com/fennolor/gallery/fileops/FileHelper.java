/*
 * Changes files on shared storage in one of two ways: java.io when the parent folder is writable,
 * otherwise the granted DocumentFile tree. getDocumentFile maps an absolute path onto that tree by
 * matching it against the tree's volume root and then walking the path one name at a time.
 * getOutputStream and mkdir try java.io first and fall back to the tree with create on. renameFile
 * does the same without create and then moves the media store row so the gallery sees the new
 * name. Every tree fallback needs a stored tree URI; without one, each of them fails.
 */
package com.fennolor.gallery.fileops;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.fennolor.gallery.utils.AppController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes, creates folders and renames. Where java.io can write the folder it is used directly;
 * elsewhere (a removable volume) the work goes through the document tree the user granted, whose
 * URI AppController.getDocumentUri holds.
 */
public class FileHelper {

    /**
     * Opens target for writing, replacing its content. length is the size the caller read for
     * target; opening the stream does not need it.
     */
    public static OutputStream getOutputStream(File target, Context context, long length) throws IOException {
        // The parent is checked rather than target, because target may not exist yet;
        // FileOutputStream then creates it or truncates it.
        if (isWritable(target.getParentFile())) {
            return new FileOutputStream(target);
        }
        // create=true with isDirectory=false makes any missing folders and an empty file, so a new
        // target can be opened as well as an existing one.
        DocumentFile document = getDocumentFile(target, false, true, context);
        if (document == null) {
            throw new FileNotFoundException("No write access to " + target.getPath());
        }
        // Mode "wt" truncates the file, so bytes beyond the new length do not remain.
        return context.getContentResolver().openOutputStream(document.getUri(), "wt");
    }

    /**
     * Creates folder and any missing parents. True when the folder exists afterwards.
     */
    public static boolean mkdir(File folder, Context context) {
        // Checking isDirectory first makes an existing folder count as success, since mkdirs
        // returns false for it.
        if (folder.isDirectory() || folder.mkdirs()) {
            return true;
        }
        DocumentFile document = getDocumentFile(folder, true, true, context);
        // The isDirectory check rejects a name that already exists in the tree as a file.
        return document != null && document.isDirectory();
    }

    /**
     * Renames source to target (in the same folder) and moves the media store row with it: the
     * row whose path is the old one gets the new path, display name and title. When no row holds
     * the old path, one is added for the new file, with the width and height read from
     * resolution ("w * h"). False when the file could not be renamed.
     */
    public static boolean renameFile(File source, File target, String resolution, Context context) {
        // An existing target is never overwritten; the call fails instead.
        if (!source.exists() || target.exists()) {
            return false;
        }
        boolean renamed = source.renameTo(target);
        if (!renamed) {
            // create=false so that a source missing from the tree is not made empty just to be
            // renamed. DocumentFile.renameTo takes only a name, which is why target must lie in
            // source's folder.
            DocumentFile document = getDocumentFile(source, false, false, context);
            renamed = document != null && document.renameTo(target.getName());
        }
        if (!renamed) {
            return false;
        }
        // The rename has already happened at this point, so a media store failure is only logged
        // and the result stays true.
        try {
            updateMediaStore(source, target, resolution, context);
        } catch (Exception e) {
            Log.e("FileHelper", "Media store not updated for " + target.getPath(), e);
        }
        return true;
    }

    private static void updateMediaStore(File source, File target, String resolution, Context context) {
        ContentResolver resolver = context.getContentResolver();
        String name = target.getName();
        int dot = name.lastIndexOf('.');
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // For example, "IMG_1.jpg" gives the title "IMG_1". The dot > 0 test keeps a leading-dot
        // name such as ".hidden" whole.
        values.put(MediaStore.MediaColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
        // Matches on the old absolute path in the files table, which holds images and videos
        // alike.
        int rows = resolver.update(MediaStore.Files.getContentUri("external"), values,
                MediaStore.MediaColumns.DATA + "=?", new String[]{source.getAbsolutePath()});
        if (rows > 0) {
            return;
        }
        String mimeType = URLConnection.guessContentTypeFromName(name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        if (resolution != null) {
            // For example, "4032 * 3024" and "4032*3024" both give width 4032 and height 3024;
            // text of any other shape leaves both unset.
            Matcher matcher = Pattern.compile("(\\d+)\\s*\\*\\s*(\\d+)").matcher(resolution);
            if (matcher.find()) {
                values.put(MediaStore.MediaColumns.WIDTH, Integer.parseInt(matcher.group(1)));
                values.put(MediaStore.MediaColumns.HEIGHT, Integer.parseInt(matcher.group(2)));
            }
        }
        boolean isVideo = mimeType != null && mimeType.startsWith("video/");
        // A null or non-video MIME type goes to the images table.
        resolver.insert(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * True when java.io can create files in folder.
     */
    static boolean isWritable(File folder) {
        return folder != null && folder.isDirectory() && folder.canWrite();
    }

    /**
     * The document for file inside the granted tree, or null when no tree is stored, file lies
     * outside it, or (without create) it does not exist. With create, missing folders are made
     * and, when isDirectory is false, the file itself is created empty.
     */
    static DocumentFile getDocumentFile(File file, boolean isDirectory, boolean create, Context context) {
        String stored = AppController.getDocumentUri();
        if (stored == null) {
            return null;
        }
        Uri treeUri = Uri.parse(stored);
        String treeId;
        try {
            treeId = DocumentsContract.getTreeDocumentId(treeUri);
        } catch (Exception e) {
            return null;
        }
        // A tree id reads "volume:folder/inside", e.g. "1A2B-3C4D:DCIM" or "primary:".
        int colon = treeId.indexOf(':');
        // "1A2B-3C4D:DCIM" gives volume "1A2B-3C4D" and inside "DCIM". "primary:" gives an empty
        // inside, so base is the volume root itself.
        String volume = colon < 0 ? treeId : treeId.substring(0, colon);
        String inside = colon < 0 ? "" : treeId.substring(colon + 1);
        String base = getVolumeRoot(volume, context) + (inside.isEmpty() ? "" : "/" + inside);
        String path = file.getAbsolutePath();
        // Comparing against base + "/" keeps "/storage/X/DCIM2" from matching the base
        // "/storage/X/DCIM".
        if (!path.equals(base) && !path.startsWith(base + "/")) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        // For example, base "/storage/1A2B-3C4D/DCIM" and path ".../DCIM/Camera/a.jpg" give {"",
        // "Camera", "a.jpg"}, and the leading empty part is skipped. A path equal to base gives
        // {""}, so the tree root itself is returned.
        String[] parts = path.substring(base.length()).split("/");
        // When a name is missing and create is off, document becomes null, which ends the loop and
        // makes the method return null.
        for (int i = 0; i < parts.length && document != null; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            DocumentFile next = document.findFile(parts[i]);
            if (next == null && create) {
                // Only the last part can become a file; every part before it is created as a
                // folder.
                if (i == parts.length - 1 && !isDirectory) {
                    next = document.createFile("application/octet-stream", parts[i]);
                } else {
                    next = document.createDirectory(parts[i]);
                }
            }
            document = next;
        }
        return document;
    }

    /**
     * The path where a storage volume is mounted: the primary one is the external storage
     * directory, another is found among the app's external files folders
     * (".../1A2B-3C4D/Android/data/...") and otherwise taken as /storage/<volume>.
     */
    private static String getVolumeRoot(String volume, Context context) {
        if ("primary".equalsIgnoreCase(volume)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                // For example, "/storage/1A2B-3C4D/Android/data/.../files" yields
                // "/storage/1A2B-3C4D", whose last name is compared with volume. index > 0 skips a
                // path that starts with the marker itself.
                if (index > 0 && new File(path.substring(0, index)).getName().equals(volume)) {
                    return path.substring(0, index);
                }
            }
        }
        // Reached when no app files folder lies on that volume, so the usual mount point is
        // assumed.
        return "/storage/" + volume;
    }
}
