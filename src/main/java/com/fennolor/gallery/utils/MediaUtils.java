/*
 * Reads images and videos from the MediaStore external tables and turns the rows into GalleryImage
 * and AlbumInfo objects. Along the way it applies the photo filter, excluded folders and sort
 * settings read from AppController. getAlbums merges image and video albums, while
 * getMediaForBucket loads the media of one bucket or of every bucket and sorts it.
 * insertDateHeaders and groupByDate arrange an already loaded list by calendar day. Photo, video
 * and album totals are static and shared by all instances; they are written as side effects of a
 * filtered getMediaForBucket call and of getAlbums.
 */
package com.fennolor.gallery.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.fennolor.gallery.model.AlbumInfo;
import com.fennolor.gallery.model.GalleryImage;

import java.io.File;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

public class MediaUtils {
    private final Context context;

    public MediaUtils(Context context) {
        this.context = context;
    }

    /**
     * Pads a one-character value with a leading zero, so 5 gives "05" and 12 stays "12". A
     * negative value such as -5 is already two characters and is returned as "-5".
     */
    public static String padTwoDigits(long value) {
        String text = String.valueOf(value);
        if (text.length() < 2) {
            return "0" + text;
        }
        return text;
    }

    /**
     * Returns a map with the keys "path", "name" and "bid", built from the first row matching the
     * bucket. "path" is the parent folder of that row's file. An empty map means the id was null
     * or neither table had a matching row.
     */
    public static HashMap<String, String> getAlbumInfoByBucketId(Context context, String bucketId) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (bucketId == null) {
            System.out.println(">>>>getAlbumNameAndPathFromBucketId null bucket id::: ");
            return hashMap;
        }
        System.out.println(">>>>getAlbumNameAndPathFromBucketId ::: " + bucketId);
        String[] strArr = {bucketId};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor query = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "bucket_id = ?", strArr, "LOWER(date_modified) DESC");
        // Only the first row is read, so the sort order decides which file's folder supplies the
        // path.
        if (query != null && query.moveToFirst()) {
            String path = query.getString(query.getColumnIndexOrThrow("_data"));
            String folderId = query.getString(query.getColumnIndex("bucket_id"));
            String folderName = query.getString(query.getColumnIndex("bucket_display_name"));
            hashMap.put("path", new File(path).getParent());
            hashMap.put("name", folderName);
            hashMap.put("bid", folderId);
            query.close();
        } else if (query != null) {
            query.close();
        }
        // Fall back to the video store when no image belongs to the bucket
        if (hashMap.size() == 0) {
            String[] strArr2 = {bucketId};
            Cursor query2 = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "bucket_id = ?", strArr2, "LOWER(date_modified) DESC");
            if (query2 != null && query2.moveToFirst()) {
                String path = query2.getString(query2.getColumnIndexOrThrow("_data"));
                String folderId = query2.getString(query2.getColumnIndex("bucket_id"));
                String folderName = query2.getString(query2.getColumnIndex("bucket_display_name"));
                hashMap.put("path", new File(path).getParent());
                hashMap.put("name", folderName);
                hashMap.put("bid", folderId);
                query2.close();
            } else if (query2 != null) {
                query2.close();
            }
        }
        return hashMap;
    }

    /**
     * These totals are static, so every MediaUtils instance shares them. Each holds the last value
     * written and starts at zero.
     */
    private static int videoCount = 0;
    private static int photoCount = 0;
    private static int albumCount = 0;

    /**
     * Builds a label of weekday, abbreviated month, two-digit day and year, in the default locale
     * and time zone. Two times on the same calendar day give equal strings, which is what
     * insertDateHeaders and groupByDate compare.
     */
    private String formatDayHeader(Date date) {
        return new SimpleDateFormat("EEEE, MMM dd yyyy").format(date);
    }

    /**
     * Turns a millisecond string into minutes and zero-padded seconds. "125000" gives 2 minutes
     * and 125 - 120 = 5 seconds, so the result is "2:05 " with a trailing space. Minutes are not
     * capped at 59. Null or unparseable input keeps the fallback "0:00".
     */
    public static String formatDuration(Context context, String videoDuration) {
        String str = "0:00";
        try {
            int i = Integer.parseInt(videoDuration);
            str = String.format("%s:%s ", TimeUnit.MILLISECONDS.toMinutes(i),
                    padTwoDigits(TimeUnit.MILLISECONDS.toSeconds(i) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(i)))
            );
        } catch (Exception ignored) {
        }
        return str;
    }

    /**
     * The type is guessed from the file name's extension only. An extension the platform does not
     * know gives a null type and therefore false.
     */
    public static boolean isVideoFile(String path) {
        boolean isVideo;
        try {
            String mimeType = URLConnection.guessContentTypeFromName(path);
            isVideo = mimeType != null ? mimeType.startsWith("video") : false;
        } catch (Exception e) {
            e.printStackTrace();
            isVideo = false;
        }
        return isVideo;
    }

    /**
     * Counts image rows for the bucket. Any exception, including one from a null cursor, is caught
     * and returns 0.
     */
    private int countImagesInBucket(String bucketId) {
        int i = 0;
        try {
            String selection = "bucket_id = \"" + bucketId + "\"";
            Cursor query = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "bucket_id = " + bucketId, (String[]) null, "date_modified DESC");
            i = query.getCount();
            query.close();
            return i;
        } catch (Exception e) {
            e.printStackTrace();
            return i;
        }
    }

    /**
     * The unit comes from floor(log base 1024 of bytes): 1536 gives index 1, "1.5 KB", and 1048576
     * gives "1 MB". Zero and negative sizes give "0 B".
     */
    public static String formatFileSize(long bytes) {
        if (bytes <= 0) {
            return "0 B";
        }
        String[] strArr = {"B", "KB", "MB", "GB", "TB"};
        int log10 = (int) (Math.log10(bytes) / Math.log10(1024.0d));
        // DecimalFormat keeps at most two decimals and adds grouping separators. For example, 1023
        // bytes stays in unit index 0 and prints as "1,023 B" in a locale that uses commas.
        return new DecimalFormat("#,##0.##").format(bytes / Math.pow(1024.0d, log10)) + " " + strArr[log10];
    }

    /**
     * Removes from the second list every album whose getModifiedTime equals that of an album in
     * the first list. In getAlbums that field holds the bucket id, so a folder with both images
     * and videos is kept once, as its image album. Walking the second list backward keeps the
     * indices still to be visited valid after each removal.
     */
    private void removeDuplicateAlbums(ArrayList<AlbumInfo> arrayList, ArrayList<AlbumInfo> arrayList2) {
        for (int size = arrayList2.size() - 1; size >= 0; size--) {
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).getModifiedTime() == arrayList2.get(size).getModifiedTime()) {
                    arrayList2.remove(size);
                    break;
                }
            }
        }
    }

    /**
     * Same as countImagesInBucket, but against the video table. An exception likewise returns 0.
     */
    private int countVideosInBucket(String bucketId) {
        int i = 0;
        try {
            String selection = "bucket_id = \"" + bucketId + "\"";
            Cursor query = this.context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "bucket_id = " + bucketId, null, "date_modified DESC");
            i = query.getCount();
            query.close();
            return i;
        } catch (Exception e) {
            e.printStackTrace();
            return i;
        }
    }

    /**
     * Inserts header entries, in place, before each run of items from one day. It does this only
     * when AppController.isShowLabelPhotos() is on. A header is a new GalleryImage marked
     * selected, with the day label in editedPath. The input should already be ordered by date so
     * that each day forms a single run.
     */
    public ArrayList<GalleryImage> insertDateHeaders(ArrayList<GalleryImage> arrayList) {
        if (arrayList != null && arrayList.size() != 0 && AppController.isShowLabelPhotos()) {
            String formatDayHeader = formatDayHeader(arrayList.get(0).getDateTaken());
            GalleryImage galleryImage = new GalleryImage();
            galleryImage.setSelected(true);
            galleryImage.setEditedPath(formatDayHeader);
            arrayList.add(0, galleryImage);
            // The list grows while looping, and size is re-read on each pass. When a new day
            // appears, a header goes in at i and pushes the current item to i+1. The next pass
            // reaches that item again, finds the label equal, and sets its editedPath. For
            // example, [A day1, B day1, C day2] becomes [H1, A, B, H2, C]. Items already marked
            // selected, which includes headers, and items with no date are skipped.
            for (int i = 0; i < arrayList.size(); i++) {
                if (!arrayList.get(i).isSelected() && arrayList.get(i).getDateTaken() != null) {
                    String formatDayHeader2 = formatDayHeader(arrayList.get(i).getDateTaken());
                    if (!formatDayHeader.equalsIgnoreCase(formatDayHeader2)) {
                        GalleryImage galleryImage2 = new GalleryImage();
                        galleryImage2.setSelected(true);
                        galleryImage2.setEditedPath(formatDayHeader2);
                        arrayList.add(i, galleryImage2);
                        formatDayHeader = formatDayHeader2;
                    } else {
                        arrayList.get(i).setEditedPath(formatDayHeader);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Groups items into day lists keyed by the formatDayHeader label of new Date(getSize()). Keys
     * appear in the order their days first occur. The input should be ordered so that each day
     * forms one run.
     */
    public LinkedHashMap<String, ArrayList<GalleryImage>> groupByDate(ArrayList<GalleryImage> arrayList) {
        LinkedHashMap<String, ArrayList<GalleryImage>> linkedHashMap = new LinkedHashMap<>();
        if (arrayList != null && arrayList.size() != 0) {
            String formatDayHeader = formatDayHeader(new Date(arrayList.get(0).getSize()));
            // The first key starts empty; at i = 0 the first item matches it and is added in the
            // else branch.
            linkedHashMap.put(formatDayHeader, new ArrayList<>());
            for (int i = 0; i < arrayList.size(); i++) {
                String formatDayHeader2 = formatDayHeader(new Date(arrayList.get(i).getSize()));
                if (!formatDayHeader.equalsIgnoreCase(formatDayHeader2)) {
                    ArrayList<GalleryImage> arrayList2 = new ArrayList<>();
                    arrayList2.add(arrayList.get(i));
                    linkedHashMap.put(formatDayHeader2, arrayList2);
                    formatDayHeader = formatDayHeader2;
                } else {
                    // Each item goes to the front of its day's list, so within a day the order is
                    // reversed: input [A, B] for one day gives the list [B, A].
                    linkedHashMap.get(formatDayHeader).add(0, arrayList.get(i));
                }
            }
        }
        return linkedHashMap;
    }

    /**
     * Gives whole seconds from start to end, so (1000, 3500) gives 2. If end is not later than
     * start, it measures from start to the current time.
     */
    public long elapsedSeconds(long start, long end) {
        return end > start ? (end - start) / 1000 : (System.currentTimeMillis() - start) / 1000;
    }

    /**
     * Image albums come first. Video albums are appended after dropping those whose bucket already
     * has an image album. The merged list is sorted descending, and its size is stored in the
     * shared albumCount.
     */
    public ArrayList<AlbumInfo> getAlbums() {
        ArrayList<AlbumInfo> arrayList = new ArrayList<>();
        arrayList.addAll(getImageAlbums());
        ArrayList<AlbumInfo> videoAlbums = getVideoAlbums();
        // This must run before addAll, because the video albums are compared only against the
        // image albums.
        removeDuplicateAlbums(arrayList, videoAlbums);
        arrayList.addAll(videoAlbums);
        sortAlbumsByDate(arrayList, true);
        albumCount = arrayList.size();
        System.out.println(">>>> album size ::::" + arrayList.size());
        return arrayList;
    }

    /**
     * A null id gives an empty list; an empty id loads every bucket. With applyFilters, counts are
     * updated and excluded folders are left out of the images. Query exceptions are swallowed, so
     * the cursor stays null and that table adds nothing.
     */
    public ArrayList<GalleryImage> getMediaForBucket(String bucketId, boolean applyFilters) {
        System.out.println(">>>> bucket id for album::::" + bucketId);
        ArrayList<GalleryImage> arrayList = new ArrayList<>();
        long currentTimeMillis = System.currentTimeMillis();
        // The start time is kept for the elapsed-time log at the end of the method.
        Log.d("FileUtils", "StartTime : " + GalleryFileUtils.formatTimestamp(currentTimeMillis));
        Cursor cursor = null;
        Cursor cursor2 = null;
        try {
            if (bucketId != null) {
                if (!bucketId.equalsIgnoreCase("")) {
                    String[] selectionArgs = {bucketId};
                    // Images are skipped only with applyFilters and a filter other than "all" or
                    // "photos". Without applyFilters they always load.
                    if (!(!AppController.getFilterPhotos().equals("all") && !AppController.getFilterPhotos().equals("photos") && applyFilters)) {
                        cursor = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "bucket_id = ?", selectionArgs, "LOWER(date_modified) DESC");
                    }
                    // Videos load for "all" or "videos" whatever applyFilters is.
                    if (AppController.getFilterPhotos().equals("all") || AppController.getFilterPhotos().equals("videos")) {
                        cursor2 = this.context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "bucket_id = ?", selectionArgs, "LOWER(date_modified) DESC");
                    }
                } else {
                    // An empty bucket id loads the media of all buckets
                    if (!(!AppController.getFilterPhotos().equals("all") && !AppController.getFilterPhotos().equals("photos") && applyFilters)) {
                        cursor = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "LOWER(date_modified) DESC");
                    }
                    if (AppController.getFilterPhotos().equals("all") || AppController.getFilterPhotos().equals("videos")) {
                        cursor2 = this.context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, "LOWER(date_modified) DESC");
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Counts are read from the whole cursor, before excluded folders are dropped, so
        // photoCount can be larger than the number of images returned. Without applyFilters, both
        // totals keep their earlier values.
        if (applyFilters && cursor != null) {
            photoCount = cursor.getCount();
        }
        if (applyFilters && cursor2 != null) {
            videoCount = cursor2.getCount();
        }
        // The excluded folders are read once per call and checked only in the image loop below.
        ArrayList<String> excludedFolders = AppController.getExcludedFolders();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    do {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        String displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                        int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_size");
                        long size = cursor.getLong(columnIndexOrThrow);
                        // date_modified is stored in seconds, and multiplying by 1000 gives the
                        // milliseconds that Date expects.
                        long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified")) * 1000;
                        // Width and height are joined as text, for example "1920 * 1080". A
                        // missing value appears as "null" in the string.
                        String resolution = cursor.getString(cursor.getColumnIndexOrThrow("width")) + " * " + cursor.getString(cursor.getColumnIndexOrThrow("height"));
                        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
                        String folderId = cursor.getString(cursor.getColumnIndex("bucket_id"));
                        String folderName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                        if (path != null) {
                            // Excluded folders are listed by bucket id as a string. Only image
                            // rows are filtered by them, and only with applyFilters.
                            boolean contains = excludedFolders.contains("" + folderId);
                            if (!applyFilters || !contains) {
                                String fileName = new File(path).getName();
                                if (fileName == null) {
                                    fileName = "";
                                }
                                // Fields are filled by position, not by name. bucketName holds the
                                // file name and bucketId the full path. dateTaken holds the
                                // modification time and dateAdded the byte size. mimeType holds
                                // the "width * height" text and displayName the MIME type.
                                // folderName holds the bucket id and thumbPath the bucket name.
                                // Code that reads GalleryImage must use this same layout.
                                GalleryImage galleryImage = new GalleryImage();
                                galleryImage.setBucketName(fileName);
                                galleryImage.setBucketId(path);
                                galleryImage.setDateTaken(new Date(dateModified));
                                galleryImage.setDateAdded(size);
                                galleryImage.setMimeType(resolution);
                                galleryImage.setDisplayName(mimeType);
                                galleryImage.setFolderName(folderId);
                                galleryImage.setThumbPath(folderName);
                                arrayList.add(galleryImage);
                            }
                        }
                    } while (cursor.moveToNext());
                } catch (Exception ignored) {
                }
            }
            cursor.close();
        }
        // Unlike the image loop, video rows are not checked against excluded folders, and the loop
        // has no surrounding try.
        if (cursor2 != null) {
            if (cursor2.moveToFirst()) {
                do {
                    String path = cursor2.getString(cursor2.getColumnIndexOrThrow("_data"));
                    String fileName = cursor2.getString(cursor2.getColumnIndexOrThrow("_display_name"));
                    int columnIndexOrThrow2 = cursor2.getColumnIndexOrThrow("_size");
                    long size = cursor2.getLong(columnIndexOrThrow2);
                    long dateModified = cursor2.getLong(cursor2.getColumnIndexOrThrow("date_modified")) * 1000;
                    String resolution = cursor2.getString(cursor2.getColumnIndexOrThrow("width")) + " * " + cursor2.getString(cursor2.getColumnIndexOrThrow("height"));
                    String mimeType = cursor2.getString(cursor2.getColumnIndexOrThrow("mime_type"));
                    String duration = cursor2.getString(cursor2.getColumnIndexOrThrow("duration"));
                    String folderId = cursor2.getString(cursor2.getColumnIndex("bucket_id"));
                    String folderName = cursor2.getString(cursor2.getColumnIndex("bucket_display_name"));
                    try {
                        // The display name is replaced by the last segment of the path. If
                        // building the File throws, the display name read above is kept.
                        fileName = new File(path).getName();
                    } catch (Exception ignored) {
                    }
                    if (fileName == null) {
                        fileName = "";
                    }
                    GalleryImage galleryImage = new GalleryImage();
                    galleryImage.setBucketName(fileName);
                    galleryImage.setBucketId(path);
                    galleryImage.setDateTaken(new Date(dateModified));
                    galleryImage.setDateAdded(size);
                    galleryImage.setMimeType(resolution);
                    galleryImage.setDisplayName(mimeType);
                    // For videos, filePath carries the duration in milliseconds as a string, in
                    // the form formatDuration accepts.
                    galleryImage.setFilePath(duration);
                    galleryImage.setFolderName(folderId);
                    galleryImage.setThumbPath(folderName);
                    arrayList.add(galleryImage);
                } while (cursor2.moveToNext());
            }
            cursor2.close();
        }
        // The sort key and direction come from AppController. Any sort value other than "date"
        // sorts by name.
        String sortPhotos = AppController.getSortPhotos();
        // Any direction other than "desc", compared without regard to case, sorts ascending.
        boolean descending = AppController.getSortPhotosAscDesc().equalsIgnoreCase("desc");
        if (sortPhotos.equals("date")) {
            arrayList = sortMediaByDate(arrayList, descending);
        } else {
            arrayList = sortMediaByName(arrayList, descending);
        }
        long currentTimeMillis2 = System.currentTimeMillis();
        Log.d("FileUtils", "EndTime : " + GalleryFileUtils.formatTimestamp(currentTimeMillis2));
        Log.d("FileUtils", "Elapsed Time : " + elapsedSeconds(currentTimeMillis, currentTimeMillis2) + " seconds");
        Log.d("FileUtils", "Photos : " + photoCount + " | Video : " + videoCount);
        return arrayList;
    }

    /**
     * Returns the first image row under the date_modified descending order, across all buckets,
     * mapped with the same field layout as getMediaForBucket. It returns null when the filter
     * excludes photos or the first move fails. Excluded folders are not applied here.
     */
    public GalleryImage getLatestPhoto() {
        if (AppController.getFilterPhotos().equals("all") || AppController.getFilterPhotos().equals("photos")) {
            Cursor query = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "LOWER(date_modified) DESC");
            if (query.moveToFirst()) {
                String path = query.getString(query.getColumnIndexOrThrow("_data"));
                String displayName = query.getString(query.getColumnIndexOrThrow("_display_name"));
                long size = query.getLong(query.getColumnIndexOrThrow("_size"));
                long dateModified = query.getLong(query.getColumnIndexOrThrow("date_modified")) * 1000;
                String resolution = query.getString(query.getColumnIndexOrThrow("width")) + " * " + query.getString(query.getColumnIndexOrThrow("height"));
                String mimeType = query.getString(query.getColumnIndexOrThrow("mime_type"));
                String folderId = query.getString(query.getColumnIndex("bucket_id"));
                String folderName = query.getString(query.getColumnIndex("bucket_display_name"));
                // The cursor can close early because every value is already copied into locals.
                query.close();
                String fileName = new File(path).getName();
                if (fileName == null) {
                    fileName = "";
                }
                GalleryImage galleryImage = new GalleryImage();
                galleryImage.setBucketName(fileName);
                galleryImage.setBucketId(path);
                galleryImage.setDateTaken(new Date(dateModified));
                galleryImage.setDateAdded(size);
                galleryImage.setMimeType(resolution);
                galleryImage.setDisplayName(mimeType);
                galleryImage.setFolderName(folderId);
                galleryImage.setThumbPath(folderName);
                return galleryImage;
            }
            query.close();
        }
        return null;
    }

    /**
     * Builds one AlbumInfo per image bucket. Rows arrive sorted by date_modified descending, and
     * only the first row seen for each bucket id is kept, so each album takes its values from that
     * bucket's newest image. The hashMap holds bucket ids already used. Excluded buckets and
     * buckets with a null or empty name are skipped.
     */
    public ArrayList<AlbumInfo> getImageAlbums() {
        HashMap hashMap = new HashMap();
        ArrayList<AlbumInfo> arrayList = new ArrayList<>();
        String[] projection = new String[]{"bucket_id", "bucket_display_name", "date_modified", "_data"};
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(images, projection, null, null, "date_modified DESC");
        ArrayList<String> excludedFolders = AppController.getExcludedFolders();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("bucket_display_name");
                int columnIndex2 = cursor.getColumnIndex("date_modified");
                int columnIndex3 = cursor.getColumnIndex("_data");
                int columnIndex4 = cursor.getColumnIndex("bucket_id");
                do {
                    String name = cursor.getString(columnIndex);
                    String path = cursor.getString(columnIndex2);
                    String thumbPath = cursor.getString(columnIndex3);
                    long bucketId = cursor.getInt(columnIndex4);
                    if (!excludedFolders.contains("" + bucketId)) {
                        if (name != null && name.length() > 0 && !hashMap.containsKey(bucketId)) {
                            // Field layout: modifiedTime holds the bucket id, path holds
                            // date_modified as text, and thumbPath holds the newest file's path.
                            // removeDuplicateAlbums and sortAlbumsByDate read these fields.
                            AlbumInfo albumInfo = new AlbumInfo();
                            albumInfo.setModifiedTime(bucketId);
                            albumInfo.setName(name);
                            albumInfo.setPath(path);
                            albumInfo.setThumbPath(thumbPath);
                            // Image albums get visible false, while video albums get true.
                            albumInfo.setVisible(false);
                            // Each new album runs two more count queries, one for images and one
                            // for videos. The count therefore includes the bucket's videos, and
                            // the cost grows with the number of buckets.
                            albumInfo.setImageCount(countImagesInBucket("" + bucketId) + countVideosInBucket("" + bucketId));
                            arrayList.add(albumInfo);
                            hashMap.put(bucketId, albumInfo);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            hashMap.clear();
        }
        return arrayList;
    }

    /**
     * These getters return the static totals left by the last getAlbums call or filtered
     * getMediaForBucket call on any instance.
     */
    public int getAlbumCount() {
        return albumCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    /**
     * Runs the same scan as getImageAlbums over the video table, setting visible to true and
     * counting videos only. A null or empty cursor returns an empty list early.
     */
    public ArrayList<AlbumInfo> getVideoAlbums() {
        HashMap hashMap = new HashMap();
        ArrayList<AlbumInfo> arrayList = new ArrayList<>();
        String[] projection = new String[]{"bucket_id", "bucket_display_name", "date_modified", "_data"};
        Cursor cursor = this.context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_modified DESC");
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return arrayList;
        }
        ArrayList<String> excludedFolders = AppController.getExcludedFolders();
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("bucket_display_name");
            int columnIndex2 = cursor.getColumnIndex("date_modified");
            int columnIndex3 = cursor.getColumnIndex("_data");
            int columnIndex4 = cursor.getColumnIndex("bucket_id");
            do {
                String name = cursor.getString(columnIndex);
                String path = cursor.getString(columnIndex2);
                String thumbPath = cursor.getString(columnIndex3);
                long bucketId = cursor.getInt(columnIndex4);
                if (!excludedFolders.contains("" + bucketId)) {
                    if (name != null && name.length() > 0 && !hashMap.containsKey(bucketId)) {
                        AlbumInfo albumInfo = new AlbumInfo();
                        albumInfo.setModifiedTime(bucketId);
                        albumInfo.setName(name);
                        albumInfo.setPath(path);
                        albumInfo.setThumbPath(thumbPath);
                        albumInfo.setVisible(true);
                        albumInfo.setImageCount(countVideosInBucket("" + bucketId));
                        arrayList.add(albumInfo);
                        hashMap.put(bucketId, albumInfo);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        hashMap.clear();
        return arrayList;
    }

    /**
     * Sorts in place by path ascending, then reverses if descending. The same list is returned.
     */
    public ArrayList<AlbumInfo> sortAlbumsByDate(ArrayList<AlbumInfo> arrayList, boolean descending) {
        Collections.sort(arrayList, new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo albumInfo, AlbumInfo albumInfo2) {
                try {
                    // For albums from getImageAlbums and getVideoAlbums, path holds date_modified
                    // as text. Albums are therefore ordered by that text, compared character by
                    // character.
                    return (albumInfo.getPath() == null || albumInfo2.getPath() == null) ? -1 : albumInfo.getPath().compareTo(albumInfo2.getPath());
                } catch (Exception unused) {
                    return 0;
                }
            }
        });
        if (descending) {
            Collections.reverse(arrayList);
        }
        return arrayList;
    }

    /**
     * Sorts in place by bucket name ascending, then reverses if descending. A null name compares
     * equal to anything.
     */
    public ArrayList<GalleryImage> sortMediaByName(ArrayList<GalleryImage> arrayList, boolean descending) {
        Collections.sort(arrayList, new Comparator<GalleryImage>() {
            @Override
            public int compare(GalleryImage item, GalleryImage other) {
                if (item.getBucketName() == null || other.getBucketName() == null) {
                    return 0;
                }
                // String compareTo is case-sensitive, so uppercase letters sort before lowercase
                // ones: "Zoo" comes before "apple".
                return item.getBucketName().compareTo(other.getBucketName());
            }
        });
        if (descending) {
            Collections.reverse(arrayList);
        }
        return arrayList;
    }

    /**
     * Sorts in place by date taken ascending, then reverses if descending. A null date compares
     * equal to anything.
     */
    public ArrayList<GalleryImage> sortMediaByDate(ArrayList<GalleryImage> arrayList, boolean descending) {
        Collections.sort(arrayList, new Comparator<GalleryImage>() {
            @Override
            public int compare(GalleryImage item, GalleryImage other) {
                if (item.getDateTaken() == null || other.getDateTaken() == null) {
                    return 0;
                }
                return item.getDateTaken().compareTo(other.getDateTaken());
            }
        });
        if (descending) {
            Collections.reverse(arrayList);
        }
        return arrayList;
    }
}
