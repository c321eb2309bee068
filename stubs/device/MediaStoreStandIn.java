package device;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Device stand-in, for running the app under Robolectric only: the system media store (the
 * provider of authority "media"), which the host does not have. It keeps one SQLite table of files
 * and answers the URIs the app uses, for any volume name:
 * <ul>
 * <li>images: content://media/&lt;volume&gt;/images/media[/&lt;id&gt;] (media_type 1)</li>
 * <li>videos: content://media/&lt;volume&gt;/video/media[/&lt;id&gt;] (media_type 3)</li>
 * <li>files: content://media/&lt;volume&gt;/file[/&lt;id&gt;] (every row)</li>
 * </ul>
 * query, insert, update and delete take the app's projection, selection, selection args and sort
 * order as given. On insert, as the device's media scanner does, the columns the caller leaves out
 * are filled from the file named by _data: _display_name, title, mime_type, _size, date_added,
 * date_modified, datetaken, width, height (picture bounds, or the video's size when readable),
 * duration (videos, 0 when unreadable), orientation 0; bucket_id and bucket_display_name always come
 * from the file's parent folder (bucket_id = the folder path lowercased, hashCode();
 * bucket_display_name = the folder name), also when an update changes _data. Deleting a row does
 * not delete the file.
 * <p>
 * Test or start code registers it with
 * {@code Robolectric.setupContentProvider(device.MediaStoreStandIn.class, "media")}, then fills it
 * with {@link #fill(Context, File)}; {@link #scan(Context, String...)} does what the media scanner
 * does for files the app writes (e.g. after MediaScannerConnection.scanFile, whose paths
 * Robolectric only records).
 */
public class MediaStoreStandIn extends ContentProvider {

    private static final String AUTHORITY = "media";
    private static final String TABLE = "files";

    private static final int MEDIA_TYPE_NONE = 0;
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_AUDIO = 2;
    private static final int MEDIA_TYPE_VIDEO = 3;

    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static final int VIDEOS = 3;
    private static final int VIDEO_ID = 4;
    private static final int FILES = 5;
    private static final int FILE_ID = 6;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(AUTHORITY, "*/images/media/#", IMAGE_ID);
        MATCHER.addURI(AUTHORITY, "*/video/media", VIDEOS);
        MATCHER.addURI(AUTHORITY, "*/video/media/#", VIDEO_ID);
        MATCHER.addURI(AUTHORITY, "*/file", FILES);
        MATCHER.addURI(AUTHORITY, "*/file/#", FILE_ID);
    }

    /**
     * Only these extensions are known; a file with any other, such as .dng or .mpg, which the
     * platform scanner treats as media, gets a null mime_type and media_type 0 on insert and is
     * skipped by fill and scan.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("heic", "image/heic");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("m4v", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("avi", "video/avi");
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media_standin.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "_data TEXT, "
                        + "_size INTEGER, "
                        + "_display_name TEXT, "
                        + "title TEXT, "
                        + "description TEXT, "
                        + "mime_type TEXT, "
                        + "media_type INTEGER NOT NULL DEFAULT 0, "
                        + "date_added INTEGER, "
                        + "date_modified INTEGER, "
                        + "datetaken INTEGER, "
                        + "width INTEGER, "
                        + "height INTEGER, "
                        + "orientation INTEGER, "
                        + "duration INTEGER, "
                        + "bucket_id INTEGER, "
                        + "bucket_display_name TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The rows a URI stands for, as a WHERE clause with its arguments. */
    private static final class Scope {
        final String where;
        final String[] args;

        Scope(String where, String... args) {
            this.where = where;
            this.args = args;
        }

        /** This scope AND the caller's selection; the caller's text passes through as given. */
        String where(String selection) {
            if (selection == null || selection.trim().isEmpty()) {
                return where;
            }
            return where == null ? selection : where + " AND (" + selection + ")";
        }

        String[] args(String[] selectionArgs) {
            if (selectionArgs == null || selectionArgs.length == 0) {
                return args.length == 0 ? selectionArgs : args;
            }
            String[] all = Arrays.copyOf(args, args.length + selectionArgs.length);
            System.arraycopy(selectionArgs, 0, all, args.length, selectionArgs.length);
            return all;
        }
    }

    private static Scope scope(Uri uri) {
        switch (MATCHER.match(uri)) {
            case IMAGES:
                return new Scope("media_type=?", String.valueOf(MEDIA_TYPE_IMAGE));
            case IMAGE_ID:
                return new Scope("media_type=? AND _id=?", String.valueOf(MEDIA_TYPE_IMAGE), uri.getLastPathSegment());
            case VIDEOS:
                return new Scope("media_type=?", String.valueOf(MEDIA_TYPE_VIDEO));
            case VIDEO_ID:
                return new Scope("media_type=? AND _id=?", String.valueOf(MEDIA_TYPE_VIDEO), uri.getLastPathSegment());
            case FILES:
                return new Scope(null);
            case FILE_ID:
                return new Scope("_id=?", uri.getLastPathSegment());
            default:
                // Audio, download and other platform media-store URIs land here and throw, where
                // the platform provider serves them.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * No storage permission is checked: any caller reads every row, while the platform provider
     * limits what an app without read access sees.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Scope scope = scope(uri);
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, scope.where(selection),
                scope.args(selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case IMAGES:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/image";
            case VIDEOS:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/video";
            case FILES:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/file";
            case IMAGE_ID:
            case VIDEO_ID:
            case FILE_ID:
                try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
                    return cursor.moveToFirst() ? cursor.getString(0) : null;
                }
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues given) {
        int match = MATCHER.match(uri);
        if (match != IMAGES && match != VIDEOS && match != FILES) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        ContentValues values = new ContentValues(given);
        String path = values.getAsString("_data");
        // The platform store on Android 10 and later builds the path itself from _display_name and
        // relative_path; here _data is required, and relative_path, is_pending or any other column
        // missing from the table makes the SQLite insert fail, so insert returns null.
        if (path == null) {
            throw new IllegalArgumentException("_data is required");
        }
        File file = new File(path);
        if (!values.containsKey("mime_type") || values.getAsString("mime_type") == null) {
            values.put("mime_type", mimeType(file.getName()));
        }
        int mediaType = match == IMAGES ? MEDIA_TYPE_IMAGE
                : match == VIDEOS ? MEDIA_TYPE_VIDEO
                : mediaType(values.getAsString("mime_type"));
        values.put("media_type", mediaType);
        putIfAbsent(values, "_display_name", file.getName());
        putIfAbsent(values, "title", baseName(file.getName()));
        if (!values.containsKey("date_added")) {
            values.put("date_added", System.currentTimeMillis() / 1000);
        }
        complete(values, file, mediaType);
        putBucket(values, file);
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        Uri row = uri.buildUpon().appendPath(String.valueOf(id)).build();
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues given, String selection, String[] selectionArgs) {
        Scope scope = scope(uri);
        ContentValues values = new ContentValues(given);
        String path = values.getAsString("_data");
        if (path != null) {
            putBucket(values, new File(path));
        }
        int count = helper.getWritableDatabase().update(TABLE, values, scope.where(selection), scope.args(selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Scope scope = scope(uri);
        int count = helper.getWritableDatabase().delete(TABLE, scope.where(selection), scope.args(selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Fills what the file tells and values leaves out: _size, date_modified, datetaken, and for a
     * picture its bounds and orientation 0, for a video its size and duration.
     */
    private static void complete(ContentValues values, File file, int mediaType) {
        if (!values.containsKey("_size")) {
            values.put("_size", file.length());
        }
        long modified = file.exists() ? file.lastModified() : System.currentTimeMillis();
        if (!values.containsKey("date_modified")) {
            values.put("date_modified", modified / 1000);
        }
        if (!values.containsKey("datetaken")) {
            // datetaken is the file's modification time in milliseconds, whereas the platform
            // scanner takes it from the picture's EXIF date where there is one.
            values.put("datetaken", modified);
        }
        boolean noSize = isZero(values, "width") || isZero(values, "height");
        if (mediaType == MEDIA_TYPE_IMAGE) {
            if (noSize) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (InputStream in = new FileInputStream(file)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                } catch (IOException unreadable) {
                    // Width and height stay 0.
                }
                values.put("width", Math.max(bounds.outWidth, 0));
                values.put("height", Math.max(bounds.outHeight, 0));
            }
            if (!values.containsKey("orientation")) {
                // Always 0: the EXIF orientation tag that the platform scanner reads is not
                // consulted, so a rotated camera picture is reported as upright.
                values.put("orientation", 0);
            }
        } else if (mediaType == MEDIA_TYPE_VIDEO && (noSize || !values.containsKey("duration"))) {
            long[] video = readVideo(file.getPath());
            if (noSize) {
                values.put("width", video[1]);
                values.put("height", video[2]);
            }
            if (!values.containsKey("duration")) {
                values.put("duration", video[0]);
            }
        }
    }

    private static void putBucket(ContentValues values, File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            values.put("bucket_id", parent.getPath().toLowerCase(Locale.ROOT).hashCode());
            values.put("bucket_display_name", parent.getName());
        }
    }

    private static void putIfAbsent(ContentValues values, String key, String value) {
        if (!values.containsKey(key) || values.get(key) == null) {
            values.put(key, value);
        }
    }

    private static boolean isZero(ContentValues values, String key) {
        Long value = values.getAsLong(key);
        return value == null || value == 0;
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The MIME type for a file name's extension, or null when it is not a known picture or video. */
    private static String mimeType(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private static int mediaType(String mimeType) {
        if (mimeType == null) {
            return MEDIA_TYPE_NONE;
        }
        if (mimeType.startsWith("image/")) {
            return MEDIA_TYPE_IMAGE;
        }
        if (mimeType.startsWith("video/")) {
            return MEDIA_TYPE_VIDEO;
        }
        if (mimeType.startsWith("audio/")) {
            return MEDIA_TYPE_AUDIO;
        }
        return MEDIA_TYPE_NONE;
    }

    /** {duration ms, width, height} of a video, 0 for what cannot be read. */
    private static long[] readVideo(String path) {
        long[] result = new long[3];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            result[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            result[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            result[2] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException unreadable) {
            // Stays 0.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Copies the pictures and videos of sourceFolder into the device storage
     * (Environment.getExternalStorageDirectory()) and adds a media-store row for each, through the
     * registered provider. Files directly in sourceFolder go to DCIM/Camera; those of each subfolder
     * go to a folder of the same relative path under the storage root (so each subfolder becomes an
     * album named after it). Files keep their modification time. Other files are skipped.
     *
     * @return the paths of the copies, in the order they were added
     */
    public static List<String> fill(Context context, File sourceFolder) throws IOException {
        File root = Environment.getExternalStorageDirectory();
        List<String> added = new ArrayList<>();
        File[] children = sourceFolder.listFiles();
        if (children == null) {
            throw new IOException("not a folder: " + sourceFolder);
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                copyFolder(context, child, new File(root, child.getName()), added);
            } else {
                copyMedia(context, child, new File(root, "DCIM/Camera"), added);
            }
        }
        return added;
    }

    private static void copyFolder(Context context, File source, File target, List<String> added) throws IOException {
        File[] children = source.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                copyFolder(context, child, new File(target, child.getName()), added);
            } else {
                copyMedia(context, child, target, added);
            }
        }
    }

    private static void copyMedia(Context context, File source, File targetFolder, List<String> added) throws IOException {
        int mediaType = mediaType(mimeType(source.getName()));
        if (mediaType != MEDIA_TYPE_IMAGE && mediaType != MEDIA_TYPE_VIDEO) {
            return;
        }
        if (!targetFolder.isDirectory() && !targetFolder.mkdirs()) {
            throw new IOException("cannot create " + targetFolder);
        }
        File target = new File(targetFolder, source.getName());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        target.setLastModified(source.lastModified());
        ContentValues values = new ContentValues();
        values.put("_data", target.getAbsolutePath());
        context.getContentResolver().insert(mediaType == MEDIA_TYPE_IMAGE
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        added.add(target.getAbsolutePath());
    }

    /**
     * What the device's media scanner does for each path: a picture or video file gets its row
     * added, or its size, dates and dimensions re-read when it has one; a path whose file is gone loses its rows. Other files are
     * left alone.
     */
    public static void scan(Context context, String... paths) {
        ContentResolver resolver = context.getContentResolver();
        Uri files = MediaStore.Files.getContentUri("external");
        for (String path : paths) {
            File file = new File(path);
            String absolute = file.getAbsolutePath();
            if (!file.isFile()) {
                resolver.delete(files, "_data=?", new String[]{absolute});
                continue;
            }
            int mediaType = mediaType(mimeType(file.getName()));
            if (mediaType != MEDIA_TYPE_IMAGE && mediaType != MEDIA_TYPE_VIDEO) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_data", absolute);
            values.put("mime_type", mimeType(file.getName()));
            ContentValues fresh = new ContentValues(values);
            complete(fresh, file, mediaType);
            if (resolver.update(files, fresh, "_data=?", new String[]{absolute}) > 0) {
                continue;
            }
            resolver.insert(mediaType == MEDIA_TYPE_IMAGE
                    ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }
}
