package com.fennolor.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennolor.gallery.Settings.GallerySettings;
import com.fennolor.gallery.utils.AppController;
import com.fennolor.gallery.views.BubbleSeekBar.BubbleSeekBar;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The albums tab, the album screen, excluded folders and the gallery settings. */
public class AlbumsAndSettingsTest extends GalleryTestBase {

    @Test
    public void albumsTabListsAlbumsAndOpensOne() {
        // The album grid is set to 4 before the activity starts, so the albums list must open with
        // 4 spans.
        AppController.setAlbumGrid(4);
        GalleryMainActivity main = start(GalleryMainActivity.class);
        ((TabLayout) main.findViewById(R.id.storageTabLayout)).getTabAt(1).select();
        idle();
        RecyclerView albums = main.findViewById(R.id.albumsView);
        assertEquals(4, spans(albums));
        // An album item's first two visible texts are its name and its count; subList ignores any
        // text after them.
        assertEquals(Arrays.asList("Camera", "2 items"), visibleTexts(albumItem(albums, "Camera")).subList(0, 2));
        assertEquals(Arrays.asList("Holiday", "2 items"), visibleTexts(albumItem(albums, "Holiday")).subList(0, 2));
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("2 Albums"));

        AlbumImagesActivity album = openAlbum(main, "Holiday");
        // The album screen writes its count as "2 Items", while the albums list writes "2 items".
        assertTrue(visibleTexts(album.getWindow().getDecorView()).containsAll(Arrays.asList("Holiday", "2 Items")));
        assertEquals(2, grid(album).getAdapter().getItemCount());
    }

    @Test
    public void albumSelectionSharesPickedFiles() {
        AlbumImagesActivity album = openAlbum(start(GalleryMainActivity.class), "Camera");
        // A long click starts selection with tile 0 picked, and a plain click then adds tile 1, so
        // the count reads 2.
        tile(album, 0).performLongClick();
        tile(album, 1).performClick();
        assertEquals(View.VISIBLE, album.findViewById(R.id.operationLayout).getVisibility());
        assertEquals("2 item(s)", text(album, R.id.txt_select_img_count));

        album.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<String> names = new ArrayList<>();
        // The share intent carries one stream Uri per picked file.
        for (Uri uri : share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            names.add(uri.getLastPathSegment());
        }
        // The names are sorted because the test does not fix the order of the streams; passing
        // null sorts them in natural order.
        names.sort(null);
        assertEquals(Arrays.asList("IMG_0001.png", "IMG_0002.png"), names);
    }

    @Test
    public void albumSelectAllDeletesFilesAndRows() {
        AlbumImagesActivity album = openAlbum(start(GalleryMainActivity.class), "Camera");
        tile(album, 0).performLongClick();
        album.findViewById(R.id.btn_more).performClick();
        pickPopupItem(album, "Select All");
        assertEquals("2 item(s)", text(album, R.id.txt_select_img_count));

        album.findViewById(R.id.btn_delete).performClick();
        // The latest dialog is the delete confirmation, and its remove button starts the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        assertEquals("Files are deleted successfully.", toastAfterWork());
        assertEquals(0, grid(album).getAdapter().getItemCount());
        assertEquals(View.GONE, album.findViewById(R.id.operationLayout).getVisibility());
        // Each deleted file must be gone from disk, and its media-store row must be gone too,
        // which bucketOf reports as null.
        for (String path : media.subList(0, 2)) {
            assertFalse(new File(path).exists());
            assertEquals(null, bucketOf(path));
        }
    }

    @Test
    public void albumCopiesPickedFilesToAnotherAlbum() {
        AlbumImagesActivity album = openAlbum(start(GalleryMainActivity.class), "Camera");
        tile(album, 0).performLongClick();
        tile(album, 1).performClick();
        // The dialog returned is the one shown right after the target album is picked. It must be
        // showing before toastAfterWork lets the copy finish, and hidden afterwards.
        Dialog progress = transfer(album, "Copy to", "Holiday");
        assertTrue(progress.isShowing());
        assertEquals("Files copied successfully.", toastAfterWork());
        assertFalse(progress.isShowing());
        scanSavedPaths();
        // The Holiday folder is taken as the parent of media 2, which is a Holiday file.
        File holiday = new File(media.get(2)).getParentFile();
        for (String path : media.subList(0, 2)) {
            String copy = new File(holiday, new File(path).getName()).getPath();
            assertTrue(new File(path).exists() && new File(copy).exists());
            assertEquals(bucketOf(media.get(2)), bucketOf(copy));
        }
    }

    @Test
    public void albumMovesPickedFilesToAnotherAlbum() {
        AlbumImagesActivity album = openAlbum(start(GalleryMainActivity.class), "Holiday");
        tile(album, 0).performLongClick();
        tile(album, 1).performClick();
        transfer(album, "Move to", "Camera");
        // The toast text is not checked here; the call only waits for the move to finish.
        toastAfterWork();
        scanSavedPaths();
        File camera = new File(media.get(0)).getParentFile();
        // Media 2 and 3 are the Holiday files. Each must now exist in Camera's folder, be gone
        // from Holiday, and be indexed under Camera's bucket.
        for (String path : media.subList(2, 4)) {
            File moved = new File(camera, new File(path).getName());
            assertTrue(moved.exists());
            assertFalse(new File(path).exists());
            assertEquals(bucketOf(media.get(0)), bucketOf(moved.getPath()));
        }
    }

    @Test
    public void excludedFolderLeavesAlbumsAndComesBackFromExcludedList() {
        GalleryMainActivity main = start(GalleryMainActivity.class);
        RecyclerView albums = main.findViewById(R.id.albumsView);
        albumItem(albums, "Holiday").findViewById(R.id.txtMenu).performClick();
        pickPopupItem(main, "Exclude folder");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        View panel = confirm.getWindow().getDecorView();
        // Renders the confirmation window into a bitmap so that standsOut can test whether the
        // title, the message and both buttons differ visibly from the panel behind them.
        Bitmap shown = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(shown));
        for (TextView text : new TextView[]{(TextView) withText(panel, "Exclude Folder"), panel.findViewById(android.R.id.message),
                confirm.getButton(AlertDialog.BUTTON_NEGATIVE), confirm.getButton(AlertDialog.BUTTON_POSITIVE)}) {
            assertTrue(text.getText().toString(), standsOut(text, shown));
        }
        // The negative button cancels, so Holiday stays listed and nothing is stored as excluded.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(visibleTexts(albums).contains("Holiday"));
        assertTrue(AppController.getExcludedFolders().isEmpty());

        albumItem(albums, "Holiday").findViewById(R.id.txtMenu).performClick();
        pickPopupItem(main, "Exclude folder");
        // The positive button confirms, so Holiday leaves the albums list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(visibleTexts(albums).contains("Holiday"));

        ExcludedFoldersScreen excluded = openExcludedFolders();
        assertTrue(visibleTexts(excluded.getWindow().getDecorView()).contains("Holiday"));
        // Removes the only excluded row and goes back. await gives the main screen time to list
        // Holiday again.
        excluded.findViewById(R.id.imgCancel).performClick();
        excluded.onBackPressed();
        assertTrue(await(() -> visibleTexts(albums).contains("Holiday")));
    }

    @Test
    public void doubleTapRemovesOnceAndUndoPutsFolderBackOnExcludedList() {
        // Holiday is excluded before the activity starts, so only Camera's two photos appear as
        // tiles.
        AppController.addExcludedFolder(bucketOf(media.get(2)));
        GalleryMainActivity main = start(GalleryMainActivity.class);
        RecyclerView photos = main.findViewById(R.id.recyclerview_images);
        assertEquals(2, tiles(photos));

        ExcludedFoldersScreen excluded = openExcludedFolders();
        View cancel = excluded.findViewById(R.id.imgCancel);
        // Two quick clicks must remove the folder only once. After UNDO, the stored list must hold
        // the bucket exactly once.
        cancel.performClick();
        cancel.performClick();
        idle();
        View root = excluded.getWindow().getDecorView();
        assertFalse(visibleTexts(root).contains("Holiday"));
        withText(root, "UNDO").performClick();
        idle();
        assertTrue(visibleTexts(root).contains("Holiday"));
        assertEquals(Arrays.asList(bucketOf(media.get(2))), AppController.getExcludedFolders());
        excluded.onBackPressed();
        idle();
        // Holiday is still excluded after the undo, so the photo count and the albums list are
        // unchanged once the screen closes.
        assertEquals(2, tiles(photos));
        assertFalse(visibleTexts(main.findViewById(R.id.albumsView)).contains("Holiday"));
    }

    @Test
    public void settingsStoreGridSizesFastScrollerAndEffect() {
        GalleryMainActivity main = start(GalleryMainActivity.class);
        main.findViewById(R.id.settingsLinear).performClick();
        // Settings is opened for a result. The same intent starts GallerySettings here and is
        // later used to deliver the result back to main.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        GallerySettings settings = start(GallerySettings.class, opened.intent);
        Dialog dialog = gridDialog(settings);
        // Moves the bars to step 2 for media and step 4 for albums. btn_set stores both values.
        drag(dialog.findViewById(R.id.material_media_seekbar), 2);
        drag(dialog.findViewById(R.id.material_album_seekbar), 4);
        dialog.findViewById(R.id.btn_set).performClick();
        assertEquals(2, AppController.getMediaGrid());
        assertEquals(4, AppController.getAlbumGrid());

        settings.findViewById(R.id.fastscroller_switch).performClick();
        assertFalse(AppController.isFastScrollerEnabled());

        settings.findViewById(R.id.slideshow_animation).performClick();
        idle();
        MaterialDialog effects = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Picks the effect at adapter position 2, which must be stored as 2.
        effects.getRecyclerView().findViewHolderForAdapterPosition(2).itemView.performClick();
        effects.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(2, AppController.getSlideshowEffect());

        settings.onBackPressed();
        // Feeds the settings result back to the open main activity. The album span must update
        // there, while the media span is checked on a freshly started activity.
        shadowOf(main).receiveResult(opened.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(await(() -> spans(main.findViewById(R.id.albumsView)) == 4));
        assertEquals(2, spans(start(GalleryMainActivity.class).findViewById(R.id.recyclerview_images)));
    }

    @Test
    public void fastScrollerThumbScrollsGridAndBubbleShowsLabel() throws Exception {
        // Creates 40 small PNG files, all with the same modified time, so that the grid is long
        // enough to scroll and every date label is the same day.
        File trip = new File(app.getCacheDir(), "more/Trip");
        trip.mkdirs();
        Calendar day = Calendar.getInstance();
        day.set(2020, Calendar.MARCH, 15, 12, 0);
        for (int i = 0; i < 40; i++) {
            File png = new File(trip, "trip" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            png.setLastModified(day.getTimeInMillis());
        }
        device.MediaStoreStandIn.fill(app, trip.getParentFile());
        GalleryMainActivity main = start(GalleryMainActivity.class);
        RecyclerView photos = main.findViewById(R.id.recyclerview_images);
        float dp = photos.getResources().getDisplayMetrics().density;
        // Touches 5 dp from the right edge and 24 dp below the top padding, then moves to the
        // bottom of the grid.
        float x = photos.getWidth() - 5 * dp;
        // Draws once before the gesture and throws the texts away; only the draw made while the
        // finger is down is checked.
        drawnTexts(photos);
        touch(photos, MotionEvent.ACTION_DOWN, x, photos.getPaddingTop() + 24 * dp);
        touch(photos, MotionEvent.ACTION_MOVE, x, photos.getHeight());
        List<String> drawn = drawnTexts(photos);
        touch(photos, MotionEvent.ACTION_UP, x, photos.getHeight());
        idle();
        assertEquals(Arrays.asList("Sunday, Mar 15 2020"), drawn);
        GridLayoutManager layout = (GridLayoutManager) photos.getLayoutManager();
        // After the finger is released at the bottom, the last item must be visible.
        assertEquals(photos.getAdapter().getItemCount() - 1, layout.findLastVisibleItemPosition());
    }

    @Test
    public void albumCountsTakeInVideosAndSayItemForOne() throws Exception {
        File more = new File(app.getCacheDir(), "more");
        // Creates empty video files: one in Holiday and one in a new Clips folder. The album
        // counts must include them, and Clips must use the singular "1 item".
        for (String clip : new String[]{"Holiday/walk.mp4", "Clips/clip.mp4"}) {
            new File(more, clip).getParentFile().mkdirs();
            new FileOutputStream(new File(more, clip)).close();
        }
        device.MediaStoreStandIn.fill(app, more);
        RecyclerView albums = start(GalleryMainActivity.class).findViewById(R.id.albumsView);
        assertEquals("2 items", visibleTexts(albumItem(albums, "Camera")).get(1));
        assertEquals("3 items", visibleTexts(albumItem(albums, "Holiday")).get(1));
        assertEquals("1 item", visibleTexts(albumItem(albums, "Clips")).get(1));
    }

    @Test
    public void gridDialogOpensOnStoredSizesKeepsOneToFourAndCancelStoresNothing() {
        // Only the media grid is stored. The album bar, with nothing stored by this test, must
        // read 3.
        AppController.setMediaGrid(2);
        GallerySettings settings = start(GallerySettings.class);
        Dialog dialog = gridDialog(settings);
        BubbleSeekBar mediaBar = dialog.findViewById(R.id.material_media_seekbar);
        assertEquals(Arrays.asList("2"), drawnTexts(mediaBar));
        assertEquals(Arrays.asList("3"), drawnTexts(dialog.findViewById(R.id.material_album_seekbar)));
        // A value of 9 puts x at left + (right - left) * 8/3, well past the right end of the
        // track, so the bar clamps to 4.
        drag(mediaBar, 9);
        assertEquals(Arrays.asList("4"), drawnTexts(mediaBar));
        // The bar's value is drawn on the bar rather than shown in a TextView, so the old "2" must
        // be gone from the window's texts.
        assertFalse(visibleTexts(dialog.getWindow().getDecorView()).contains("2"));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(2, AppController.getMediaGrid());

        dialog = gridDialog(settings);
        drag(dialog.findViewById(R.id.material_media_seekbar), 9);
        // A value of -5 gives left + (right - left) * -6/3, which is left of the track, so the bar
        // clamps to 1.
        drag(dialog.findViewById(R.id.material_album_seekbar), -5);
        dialog.findViewById(R.id.btn_set).performClick();
        assertEquals(4, AppController.getMediaGrid());
        assertEquals(1, AppController.getAlbumGrid());
    }

    @Test
    public void albumsLoadOnSettingsReturnAfterStartingWithoutPermission() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        // With storage denied, the first load shows no albums. After permission is granted, an OK
        // result from settings must trigger the load.
        shadowOf(app).denyPermissions(storage);
        GalleryMainActivity main = start(GalleryMainActivity.class);
        RecyclerView albums = main.findViewById(R.id.albumsView);
        assertEquals(0, albums.getChildCount());
        shadowOf(app).grantPermissions(storage);
        main.findViewById(R.id.settingsLinear).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(await(() -> visibleTexts(albums).containsAll(Arrays.asList("Camera", "Holiday"))));
    }

    @Test
    public void excludedFoldersScreenListsOnlyFoldersWithMedia() {
        // With nothing excluded, the no-data text shows.
        assertEquals(View.VISIBLE, openExcludedFolders().findViewById(R.id.txtNoData).getVisibility());
        // The "12345" bucket has no media, so it is not listed. Only Holiday is listed, with its
        // name and folder path.
        AppController.addExcludedFolder("12345");
        AppController.addExcludedFolder(bucketOf(media.get(2)));
        ExcludedFoldersScreen excluded = openExcludedFolders();
        assertEquals(View.GONE, excluded.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(1, ((RecyclerView) excluded.findViewById(R.id.excludeFolderRecycler)).getAdapter().getItemCount());
        assertTrue(visibleTexts(excluded.getWindow().getDecorView()).containsAll(
                Arrays.asList("Holiday", new File(media.get(2)).getParent())));
    }

    @Test
    public void albumSelectionEndsOnLastUnpickOrDeselectAllAndCancelledDeleteKeepsFiles() {
        AlbumImagesActivity album = openAlbum(start(GalleryMainActivity.class), "Camera");
        View bar = album.findViewById(R.id.operationLayout);
        tile(album, 0).performLongClick();
        // Clicking the only picked tile unpicks it, which ends selection and hides the bar.
        tile(album, 0).performClick();
        assertEquals(View.GONE, bar.getVisibility());

        tile(album, 0).performLongClick();
        album.findViewById(R.id.btn_more).performClick();
        pickPopupItem(album, "Select All");
        album.findViewById(R.id.btn_more).performClick();
        // Deselect All also ends selection, and the count is reset to 0.
        pickPopupItem(album, "Deselect All");
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("0 item(s)", text(album, R.id.txt_select_img_count));

        tile(album, 1).performLongClick();
        album.findViewById(R.id.btn_delete).performClick();
        // Cancelling the delete confirmation must leave both the grid and the file untouched.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        idle();
        assertEquals(2, grid(album).getAdapter().getItemCount());
        assertTrue(new File(media.get(1)).exists());
    }

    private AlbumImagesActivity openAlbum(GalleryMainActivity main, String name) {
        // Clicking the album cover starts the album screen; the started intent is then run as a
        // real activity.
        albumItem(main.findViewById(R.id.albumsView), name).findViewById(R.id.imgAlbum).performClick();
        return start(AlbumImagesActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private ExcludedFoldersScreen openExcludedFolders() {
        GallerySettings settings = start(GallerySettings.class);
        settings.findViewById(R.id.excludefolder).performClick();
        return start(ExcludedFoldersScreen.class, shadowOf(settings).getNextStartedActivity());
    }

    /** Picks an item of the album screen's overflow menu, then the target album in the album picker. */
    private Dialog transfer(AlbumImagesActivity album, String action, String target) {
        album.findViewById(R.id.btn_more).performClick();
        pickPopupItem(album, action);
        idle();
        // The picker dialog's list of albums, searched by name like the main albums list.
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.album_recyclerView);
        albumItem(picker, target).findViewById(R.id.imgAlbum).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String toastAfterWork() {
        // Waits until any toast has been shown; the latest toast text is null until then. The test
        // must show no earlier toast, or this returns too soon.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Dialog gridDialog(GallerySettings settings) {
        settings.findViewById(R.id.media_grid).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The strings the view draws as text runs of their own (a bubble's label, a bar's value). */
    private static List<String> drawnTexts(View view) {
        List<String> drawn = new ArrayList<>();
        // This Canvas records each call to this one drawText overload instead of drawing. Text
        // drawn through other Canvas methods, such as the text layout a TextView uses, is not
        // recorded.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        return drawn;
    }

    /**
     * Searches only the children currently laid out, so an album scrolled off screen is not found.
     * The error lists the visible texts to help diagnose a failure.
     */
    private static View albumItem(RecyclerView albums, String name) {
        for (int i = 0; i < albums.getChildCount(); i++) {
            if (visibleTexts(albums.getChildAt(i)).contains(name)) {
                return albums.getChildAt(i);
            }
        }
        throw new AssertionError("no album " + name + " in " + visibleTexts(albums));
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.recyclerview_images);
    }

    private static View tile(Activity activity, int position) {
        // The position must already have a bound view holder in the grid.
        return grid(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.aspectImage);
    }

    private static int tiles(RecyclerView grid) {
        int count = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Children without an aspectImage view are not counted.
            count += grid.getChildAt(i).findViewById(R.id.aspectImage) != null ? 1 : 0;
        }
        return count;
    }

    private static int spans(RecyclerView grid) {
        return ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether some of the text's pixels in the drawn window stand clearly apart from the panel at its corner. */
    private static boolean standsOut(TextView text, Bitmap window) {
        int[] at = new int[2];
        text.getLocationInWindow(at);
        // The panel colour is read at the text's top-left pixel. A pixel stands out when the
        // summed channel difference exceeds 300 out of 765: black on white gives 765, grey 128 on
        // white gives 381 (true), and grey 180 on white gives 225 (false).
        int panel = window.getPixel(at[0], at[1]);
        for (int x = at[0]; x < at[0] + text.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + text.getHeight(); y++) {
                int pixel = window.getPixel(x, y);
                if (Math.abs(Color.red(pixel) - Color.red(panel)) + Math.abs(Color.green(pixel) - Color.green(panel))
                        + Math.abs(Color.blue(pixel) - Color.blue(panel)) > 300) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View withText(View view, String text) {
        // Searches depth first and returns the first TextView whose text equals the given string,
        // or null if none does.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the item titled title in the popup menu the activity shows last. */
    private static void pickPopupItem(Activity activity, String title) {
        // A popup menu is added as a window of its own. The last view the window manager holds is
        // taken as the newest popup, and its ListView items are MenuItems.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        List<View> views = windows.getViews();
        ListView list = findList(views.get(views.size() - 1));
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(String.valueOf(((android.view.MenuItem) list.getItemAtPosition(i)).getTitle()))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Drags the bar's thumb to the step value (or past an end). */
    private static void drag(BubbleSeekBar bar, float value) {
        // Assumes the track runs from 14 dp inside each padding and spreads steps 1 to 4 evenly.
        // Value 1 maps to left, 4 to right, and 2 to one third of the way across.
        float inset = 14 * bar.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + inset;
        float right = bar.getWidth() - bar.getPaddingRight() - inset;
        float x = left + (right - left) * (value - 1) / 3;
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now, with no meta state. The event goes
        // straight to the view, not through its window.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The media store's bucket id of the file at path, or null when it has no row. */
    private String bucketOf(String path) {
        // Looks up the row in the external files table whose _data equals the path, and returns
        // its bucket_id.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"bucket_id"}, "_data = ?", new String[]{path}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Moving pictures into the album they are in leaves them whole where they are. */
    @Test
    public void albumMoveIntoItsOwnAlbumKeepsTheFiles() {
        // Moving files into their own album must fail for both picked files, and each file must
        // keep the length of its original in src/test/resources/media/Camera.
        AlbumImagesActivity album = openAlbum(start(GalleryMainActivity.class), "Camera");
        tile(album, 0).performLongClick();
        tile(album, 1).performClick();
        transfer(album, "Move to", "Camera");
        assertEquals("2 item(s) could not be copied.", toastAfterWork());
        for (String path : media.subList(0, 2)) {
            assertEquals(new File("src/test/resources/media/Camera", new File(path).getName()).length(), new File(path).length());
        }
    }
}
