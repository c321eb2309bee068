/*
 * Checks MediaUtils and GalleryFileUtils directly, outside any screen: sorting, inserting day
 * labels, formatting sizes, durations and dates, copying files, writing media store rows, and
 * counting media across folders. The list tests build GalleryImage objects in memory with image(),
 * and read them back through names(), which shows a label item's text in place of a file name. The
 * other tests work on the media store and the files supplied by GalleryTestBase. AppController
 * flags, such as showing labels and excluded folders, change what the utilities return, so each
 * test sets them before it reads a result.
 */
package com.fennolor.gallery;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;

import com.fennolor.gallery.model.GalleryImage;
import com.fennolor.gallery.utils.AppController;
import com.fennolor.gallery.utils.GalleryFileUtils;
import com.fennolor.gallery.utils.MediaUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MediaRulesTest extends GalleryTestBase {

    /**
     * Three pictures on two days. Sorting by date puts them in time order, and sorting by name
     * goes by bucket name. insertDateHeaders adds a label item before each day's group only when
     * labels are switched on.
     */
    @Test
    public void sortOrdersAndDateLabels() {
        MediaUtils utils = new MediaUtils(app);
        GalleryImage lateMarch = image("b.png", new GregorianCalendar(2024, 2, 5, 10, 0).getTime());
        GalleryImage january = image("a.png", new GregorianCalendar(2024, 0, 10, 9, 0).getTime());
        GalleryImage earlyMarch = image("c.png", new GregorianCalendar(2024, 2, 5, 9, 0).getTime());
        ArrayList<GalleryImage> list = new ArrayList<>(Arrays.asList(lateMarch, january, earlyMarch));

        // Ascending by date gives a (the earlier day), then c (hour 9), then b (hour 10).
        // Descending reverses this.
        assertEquals(Arrays.asList("a.png", "c.png", "b.png"), names(utils.sortMediaByDate(list, false)));
        assertEquals(Arrays.asList("b.png", "c.png", "a.png"), names(utils.sortMediaByDate(list, true)));
        assertEquals(Arrays.asList("c.png", "b.png", "a.png"), names(utils.sortMediaByName(list, true)));

        // The header check needs a newest-first list, because the name sort above left the list in
        // another order.
        utils.sortMediaByDate(list, true);
        AppController.setShowLabelPhotos(false);
        // With labels off, the list keeps its three pictures and gains no label items.
        assertEquals(3, utils.insertDateHeaders(list).size());
        AppController.setShowLabelPhotos(true);
        utils.insertDateHeaders(list);
        // Label items are marked selected and carry their text in editedPath, which is why names()
        // reads them differently. The pictures follow the label of their own day.
        assertEquals(Arrays.asList("Tuesday, Mar 05 2024", "b.png", "c.png", "Wednesday, Jan 10 2024", "a.png"), names(list));
        assertTrue(list.get(0).isSelected() && list.get(3).isSelected());
        // The january picture itself is not a label item, yet its editedPath holds its day's label
        // text.
        assertEquals("Wednesday, Jan 10 2024", january.getEditedPath());
    }

    /**
     * Size texts step by 1024: 1536 / 1024 = 1.5 gives 1.5 KB, 1048576 gives 1 MB, and 5 << 30
     * gives 5 GB. Below 1024 the byte count is grouped with a comma. Durations are milliseconds
     * shown as minutes and seconds with a trailing space: 3725000 ms = 3725 s = 62 min 5 s, shown
     * as 62:05 with no hour part. A null duration gives 0:00 with no trailing space.
     */
    @Test
    public void sizeDurationAndDateTexts() {
        assertEquals("0 B", MediaUtils.formatFileSize(0));
        assertEquals("1,023 B", MediaUtils.formatFileSize(1023));
        assertEquals("1.5 KB", MediaUtils.formatFileSize(1536));
        assertEquals("1 MB", MediaUtils.formatFileSize(1048576));
        assertEquals("5 GB", MediaUtils.formatFileSize(5L << 30));

        assertEquals("0:07 ", MediaUtils.formatDuration(app, "7000"));
        assertEquals("2:05 ", MediaUtils.formatDuration(app, "125000"));
        assertEquals("62:05 ", MediaUtils.formatDuration(app, "3725000"));
        assertEquals("0:00", MediaUtils.formatDuration(app, null));

        assertTrue(MediaUtils.isVideoFile("/x/clip.mp4"));
        assertEquals(false, MediaUtils.isVideoFile("/x/beach.png"));

        Date day = new GregorianCalendar(2024, 2, 5, 14, 7, 9).getTime();
        assertEquals("Tuesday, Mar 05 2024", GalleryFileUtils.formatDateLong(day));
        assertEquals("05/03/24", GalleryFileUtils.formatDateWithPattern(day, "dd/MM/yy"));
        // A null date gives null rather than throwing.
        assertNull(GalleryFileUtils.formatDateWithPattern(null, "dd/MM/yy"));
        assertTrue(GalleryFileUtils.formatTimestamp(day.getTime()).startsWith("2024-03-05 14:07:"));
        // Generated names start with a slash, then Pic_, a run of digits and .jpg.
        assertTrue(GalleryFileUtils.generateFileName().matches("/Pic_\\d+\\.jpg"));
    }

    @Test
    public void copiedFileIsRegisteredWithItsSize() throws Exception {
        File copy = new File(GalleryFileUtils.getEditsDirectory(), "copy.png");
        Files.write(copy.toPath(), new byte[]{1, 2, 3});
        GalleryFileUtils.copyFile(new File(media.get(0)), copy);
        assertArrayEquals(Files.readAllBytes(new File(media.get(0)).toPath()), Files.readAllBytes(copy.toPath()));

        GalleryFileUtils.insertIntoMediaStore(app, copy, 30, 20);
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"width", "height"}, "_data=?", new String[]{copy.getAbsolutePath()}, null)) {
            row.moveToFirst();
            assertEquals(20, row.getInt(0));
            assertEquals(30, row.getInt(1));
        }
    }

    /**
     * Adds one video row in a new Clips folder next to the four pictures. The media, album, photo,
     * video and album counts all come from the media store. Excluding the folder of the third
     * sample file removes its two pictures and its album from every count.
     */
    @Test
    public void countsFollowMediaStoreAndExcludedFolders() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "Clips/clip.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[16]);
        ContentValues values = new ContentValues();
        values.put("_data", clip.getAbsolutePath());
        values.put("duration", 125000);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        MediaUtils utils = new MediaUtils(app);
        // An empty bucket name with true returns media from every folder: 4 pictures plus the
        // clip.
        assertEquals(5, utils.getMediaForBucket("", true).size());
        assertEquals(3, utils.getAlbums().size());
        assertEquals(Arrays.asList(4, 1, 3), Arrays.asList(utils.getPhotoCount(), utils.getVideoCount(), utils.getAlbumCount()));

        // Excluded folders are matched by the media store's bucket_id, which bucketOf reads for a
        // given path.
        AppController.addExcludedFolder(bucketOf(media.get(2)));
        assertEquals(3, utils.getMediaForBucket("", true).size());
        assertEquals(2, utils.getAlbums().size());
        assertEquals(2, utils.getAlbumCount());
    }

    /**
     * Precondition: the path has a row in the images table; otherwise moveToFirst fails and
     * getString throws.
     */
    private String bucketOf(String path) {
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"bucket_id"}, "_data=?", new String[]{path}, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    private static GalleryImage image(String name, Date taken) {
        GalleryImage image = new GalleryImage();
        image.setBucketName(name);
        image.setDateTaken(taken);
        return image;
    }

    private static List<String> names(List<GalleryImage> list) {
        List<String> names = new ArrayList<>();
        for (GalleryImage image : list) {
            // Label items are told apart by isSelected and shown by their editedPath text;
            // pictures are shown by bucket name.
            names.add(image.isSelected() ? image.getEditedPath() : image.getBucketName());
        }
        return names;
    }

    /** A picture handed on through a Parcel keeps its taken date, and the fields after it. */
    @Test
    public void imageKeepsItsTakenDateThroughAParcel() {
        GalleryImage image = image("a.png", new Date(1700000000000L));
        image.setFavorite(true);
        // The data position must go back to 0 after writing, or createFromParcel would start
        // reading at the end of the data. The favourite check shows that the fields written after
        // the date still line up.
        Parcel parcel = Parcel.obtain();
        image.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        GalleryImage copy = GalleryImage.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(image.getDateTaken(), copy.getDateTaken());
        assertTrue(copy.isFavorite());
    }
}
