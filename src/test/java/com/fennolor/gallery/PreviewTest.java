/*
 * Opens the main screen, taps a grid picture to bring up the full-screen pager preview, and checks
 * the preview's gestures, menu actions and slideshow. openPreview stores the started activity in
 * main, and every helper here reads that field, so each test must call openPreview before menu,
 * pager or title. Menu actions go through the preview toolbar, and dialogs are answered with
 * press. File and media store outcomes are read back with row, which queries the Files table by
 * absolute path. tapPicture and the static drag are shared, so other tests can reach the preview
 * the same way.
 */
package com.fennolor.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fennolor.gallery.model.GalleryImage;
import com.fennolor.gallery.utils.AppController;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import device.MediaStoreStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreviewTest extends GalleryTestBase {
    /**
     * Set only by openPreview. It stays null until a test opens a preview.
     */
    private GalleryMainActivity main;

    /**
     * The pager shows the grid's pictures in grid order. Tapping picture 2 opens page 2, and a
     * leftward swipe moves to page 3 with another title. Back then hides both the pager and its
     * toolbar.
     */
    @Test
    public void tapOpensPreviewAtPictureSwipeMovesOnAndBackClosesIt() {
        File tapped = openPreview(2);
        assertTrue(pager().isShown());
        assertEquals(tapped.getName(), title());

        // A horizontal drag of 230 pixels to the left at a steady height turns to the next page.
        drag(250, 200, 20, 200);
        assertEquals(3, pager().getCurrentItem());
        assertNotEquals(tapped.getName(), title());

        main.onBackPressed();
        assertFalse(pager().isShown());
        assertFalse(main.findViewById(R.id.demo_pager_toolbar).isShown());
    }

    @Test
    public void pullingDownClosesPreview() {
        openPreview(1);
        // A downward drag of 320 pixels at a steady x closes the preview instead of turning a
        // page.
        drag(160, 80, 160, 400);
        assertFalse(pager().isShown());
        assertFalse(main.findViewById(R.id.demo_pager_toolbar).isShown());
    }

    /**
     * A video file is written and scanned in; as the newest item it becomes picture 0. Its page
     * shows the play icon, and a tap hands the file to a video viewer. The next page, a picture,
     * hides the icon.
     */
    @Test
    public void videoPageShowsPlayControlThatStartsPlayer() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        MediaStoreStandIn.scan(app, video.getAbsolutePath());
        assertEquals(video.getName(), openPreview(0).getName());

        View page = currentPage();
        assertEquals(View.VISIBLE, page.findViewById(R.id.icnPlayVideo).getVisibility());
        page.findViewById(R.id.photo_full_image).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(video.getName(), play.getData().getLastPathSegment());

        drag(250, 200, 20, 200);
        assertEquals(View.GONE, currentPage().findViewById(R.id.icnPlayVideo).getVisibility());
    }

    @Test
    public void favouriteTogglesStoredFavouriteAndIcon() {
        // The favourite item toggles: the first press stores one entry whose bucket id is the file
        // path and switches to the selected icon. The second press removes it and restores the
        // outline icon.
        File tapped = openPreview(1);
        menu(R.id.favorite);
        assertEquals(1, AppController.getFavImages().size());
        assertEquals(tapped.getPath(), AppController.getFavImages().get(0).getBucketId());
        assertEquals(R.drawable.icn_fav_selected, favouriteIcon());

        menu(R.id.favorite);
        assertTrue(AppController.getFavImages().isEmpty());
        assertEquals(R.drawable.icn_fav_outline, favouriteIcon());
    }

    /**
     * The details panel lists the name, path, byte size, resolution from the media store's width
     * and height columns, and the parent folder as album. The texts are passed as the assertion
     * message so a failure shows what was found.
     */
    @Test
    public void detailsShowPictureInformation() {
        File tapped = openPreview(0);
        menu(R.id.details);
        List<String> texts = visibleTexts(main.findViewById(R.id.sliding_layout));
        assertTrue(texts.toString(), texts.contains("File Name : " + tapped.getName()));
        assertTrue(texts.toString(), texts.contains("File Path : " + tapped.getPath()));
        assertTrue(texts.toString(), texts.contains("Size : " + tapped.length() + " B"));
        assertTrue(texts.toString(), texts.contains("Resolution : " + row(tapped, "width") + " * " + row(tapped, "height")));
        assertTrue(texts.toString(), texts.contains("Album Name : " + tapped.getParentFile().getName()));
    }

    /**
     * Both actions start a chooser whose EXTRA_INTENT holds the real intent. Share puts the
     * picture in EXTRA_STREAM, while set-as uses the data Uri. Both are file provider Uris named
     * after the file.
     */
    @Test
    public void shareAndSetAsHandOnPictureThroughFileProvider() {
        File tapped = openPreview(1);
        menu(R.id.share);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertProviderUri(tapped, send.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(R.id.setAs);
        Intent attach = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertProviderUri(tapped, attach.getData());
    }

    @Test
    public void renameRenamesFileAndRowAndShowsNewName() {
        File tapped = openPreview(1);
        // Renaming to renamed keeps the .png extension. The file, the title and the media store
        // display name all change, and the old path's row is gone.
        rename("renamed");
        File renamed = new File(tapped.getParent(), "renamed.png");
        assertFalse(tapped.exists());
        assertTrue(renamed.exists());
        assertEquals("renamed.png", title());
        assertEquals("renamed.png", rowName(renamed));
        assertNull(rowName(tapped));
    }

    /**
     * Tries names that are empty, contain a dot or a path or wildcard character, or match another
     * picture in the same folder without its extension. Each leaves the file, title and row as
     * they were and the folder's file count unchanged. Every name except the existing one sets an
     * error on the input; the existing name is refused with no field error.
     */
    @Test
    public void renameRejectsEmptyIllegalAndExistingNames() {
        File tapped = openPreview(0);
        int files = tapped.getParentFile().list().length;
        String other = null;
        // Picks another sample file from the tapped picture's folder. If several match, the last
        // one wins.
        for (String path : media) {
            File file = new File(path);
            if (file.getParent().equals(tapped.getParent()) && !file.equals(tapped)) {
                other = file.getName().replace(".png", "");
            }
        }
        for (String name : new String[]{"", "a.b", "a/b", "a:b", "a?b", "a*b", other}) {
            EditText input = rename(name);
            assertTrue(name, tapped.exists());
            assertEquals(name, tapped.getName(), title());
            assertEquals(name, tapped.getName(), rowName(tapped));
            assertEquals(name, name.equals(other), input.getError() == null);
        }
        assertEquals(files, tapped.getParentFile().list().length);
    }

    @Test
    public void deleteRemovesFileAndRowAndPagerMovesOn() {
        // Deleting through the confirm dialog removes the file and its row, drops the pager count
        // by one and leaves the preview open on a different picture. The details panel then no
        // longer names the deleted file.
        File tapped = openPreview(1);
        int count = pager().getAdapter().getCount();
        menu(R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        // Idles up to five times while the file still exists, then once more so the pager and
        // title can refresh after the deletion.
        for (int i = 0; i < 5 && tapped.exists(); i++) {
            idle();
        }
        idle();
        assertFalse(tapped.exists());
        assertNull(rowName(tapped));
        assertEquals(count - 1, pager().getAdapter().getCount());
        assertTrue(pager().isShown());
        assertNotEquals(tapped.getName(), title());
        menu(R.id.details);
        List<String> texts = visibleTexts(main.findViewById(R.id.sliding_layout));
        assertFalse(texts.toString(), texts.contains("File Name : " + tapped.getName()));
    }

    @Test
    public void editOpensEditorWithCopyOfPicture() throws Exception {
        // The editor receives a path through inputUrl. It points to a separate file with the same
        // bytes, so editing never touches the original.
        File tapped = openPreview(1);
        menu(R.id.edit);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        File copy = new File(edit.getStringExtra("inputUrl"));
        assertNotEquals(tapped, copy);
        assertArrayEquals(Files.readAllBytes(tapped.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void slideShowAdvancesPagesOnItsOwn() {
        // With a 100 ms step the slideshow should pass page 2 within at most 20 idles. Starting it
        // shows the progress view and hides the toolbar, and back hides the progress view again.
        AppController.setSlideShowTime(100);
        openPreview(0);
        menu(R.id.slideShow);
        assertEquals(View.VISIBLE, main.findViewById(R.id.slideShowProgress).getVisibility());
        assertFalse(main.findViewById(R.id.demo_pager_toolbar).isShown());
        for (int i = 0; i < 20 && pager().getCurrentItem() < 2; i++) {
            idle();
        }
        assertTrue(pager().getCurrentItem() >= 2);
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.slideShowProgress).getVisibility());
    }

    /**
     * Half a page turn of a slideshow under each effect of Settings (Default, Fade, Zoom, Slide),
     * then the preview closed mid-turn leaves its pages plain.
     */
    @Test
    public void slideShowTurnsPagesWithTheEffectChosenInSettings() {
        // Effect 1 lowers alpha, 2 lowers scale and 3 shifts translation, and each check also
        // proves the other effects leave that property alone. Effect 0 changes none of them. The
        // fake drag turns half a page so the effect is caught mid-turn.
        for (int effect = 0; effect < 4; effect++) {
            AppController.setSlideshowEffect(effect);
            openPreview(0);
            menu(R.id.slideShow);
            pager().beginFakeDrag();
            pager().fakeDragBy(-pager().getWidth() / 2f);
            float[] turning = pageLooks();
            pager().endFakeDrag();
            main.onBackPressed();
            assertEquals("effect " + effect, effect == 1, turning[0] < 1);
            assertEquals("effect " + effect, effect == 2, turning[1] < 1);
            assertEquals("effect " + effect, effect == 3, turning[2] > 0);
            // After the preview closes mid-turn, every page is back to alpha 1, scale 1 and no
            // shift.
            assertArrayEquals(new float[]{1, 1, 0}, pageLooks(), 0);
        }
    }

    /**
     * The nine radio buttons rdo0 to rdo8 map in order to these times in milliseconds. Confirming
     * stores the chosen time, and reopening the dialog checks that button. Cancel keeps the stored
     * time; a stored time missing from the list, such as 4000, reopens with rdo0 checked.
     */
    @Test
    public void slideShowTimeoutChoicesStoreTheirTimes() {
        int[] times = {3000, 5000, 10000, 15000, 20000, 30000, 60000, 120000, 180000};
        openPreview(0);
        AlertDialog dialog = timeoutDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.rdo0)).isChecked());
        for (int i = 0; i < times.length; i++) {
            ((RadioButton) dialog.findViewById(rdo(i))).performClick();
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals(times[i], AppController.getSlideShowTime());
            dialog = timeoutDialog();
            assertTrue(((RadioButton) dialog.findViewById(rdo(i))).isChecked());
        }
        ((RadioButton) dialog.findViewById(R.id.rdo1)).performClick();
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(180000, AppController.getSlideShowTime());

        AppController.setSlideShowTime(4000);
        assertTrue(((RadioButton) timeoutDialog().findViewById(R.id.rdo0)).isChecked());
    }

    private File openPreview(int photo) {
        main = start(GalleryMainActivity.class);
        return tapPicture(main, photo);
    }

    /** Taps the photo-th picture of the grid and gives its file. */
    static File tapPicture(Activity main, int photo) {
        RecyclerView grid = main.findViewById(R.id.recyclerview_images);
        int seen = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i).findViewById(R.id.aspectImage);
            // Only cells with an aspectImage view count as pictures, so label rows are skipped.
            // Because of the post-increment, photo 0 matches the first picture cell. Only laid-out
            // children are searched, so a picture scrolled out of view raises the AssertionError.
            if (cell != null && seen++ == photo) {
                cell.performClick();
                idle();
                // The picture's file path is read from the tagged item's bucket id.
                return new File(((GalleryImage) cell.getTag(R.id.tag_item)).getBucketId());
            }
        }
        throw new AssertionError("no picture " + photo + " in the grid");
    }

    private ViewPager pager() {
        return main.findViewById(R.id.demo_pager);
    }

    /** The lowest alpha and scale and the widest shift among the pager's pages. */
    private float[] pageLooks() {
        float[] looks = {1, 1, 0};
        for (int i = 0; i < pager().getChildCount(); i++) {
            looks[0] = Math.min(looks[0], pager().getChildAt(i).getAlpha());
            looks[1] = Math.min(looks[1], pager().getChildAt(i).getScaleX());
            looks[2] = Math.max(looks[2], Math.abs(pager().getChildAt(i).getTranslationX()));
        }
        return looks;
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.demo_pager_title)).getText().toString();
    }

    private View currentPage() {
        for (int i = 0; i < pager().getChildCount(); i++) {
            // Pages sit side by side at index times pager width, so the current page is the child
            // whose left edge equals that offset.
            if (pager().getChildAt(i).getLeft() == pager().getCurrentItem() * pager().getWidth()) {
                return pager().getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Runs the toolbar action directly, then drains the main looper so the action's posted work
     * finishes before the test checks.
     */
    private void menu(int id) {
        Toolbar toolbar = main.findViewById(R.id.demo_pager_toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int favouriteIcon() {
        Toolbar toolbar = main.findViewById(R.id.demo_pager_toolbar);
        // Robolectric records which drawable resource the icon was made from, so the icon can be
        // compared with R.drawable ids.
        return shadowOf(toolbar.getMenu().findItem(R.id.favorite).getIcon()).getCreatedFromResId();
    }

    private void drag(float x0, float y0, float x1, float y1) {
        drag(main, x0, y0, x1, y1);
    }

    /** A finger drawn over the open preview. */
    static void drag(Activity main, float x0, float y0, float x1, float y1) {
        // The touch goes to pullBackLayout, which decides between a page swipe and a pull-down
        // close.
        View layout = main.findViewById(R.id.pullBackLayout);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves, 30 ms apart, step evenly from start to end. For x from 250 to 20 the fifth
        // move is at 250 - 230 * 5 / 10 = 135. The up event follows at 330 ms.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
        // The host draws no frames; one drawn here lets the pager settle on its page.
        layout.draw(new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private EditText rename(String name) {
        menu(R.id.rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog's input is found by type, as the first EditText under its decor view.
        EditText input = (EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText);
        input.setText(name);
        // The input is returned so the caller can read the error it was given.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return input;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Drains the main looper so the button's handler has finished before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog timeoutDialog() {
        menu(R.id.slideShowTimeOut);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private int rdo(int i) {
        // Looks up the id from its resource name so a button index from the loop maps to rdo0 to
        // rdo8.
        return app.getResources().getIdentifier("rdo" + i, "id", app.getPackageName());
    }

    private String rowName(File file) {
        return row(file, "_display_name");
    }

    private String row(File file, String column) {
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{column}, "_data=?", new String[]{file.getAbsolutePath()}, null)) {
            // Null when no row exists for the path, which is how a rename or delete is seen to
            // remove the old row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private void assertProviderUri(File file, Uri uri) {
        assertNotNull(uri);
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        assertEquals(file.getName(), uri.getLastPathSegment());
    }

    /** A slideshow started again while it runs, then closed: no page turns after the close. */
    @Test
    public void slideShowStartedTwiceStopsWhenPreviewCloses() {
        // Starting the slideshow twice and then pressing back must stop every pending page turn.
        // The current page, read after back, stays the same over two more idles.
        AppController.setSlideShowTime(100);
        openPreview(0);
        menu(R.id.slideShow);
        menu(R.id.slideShow);
        main.onBackPressed();
        int page = pager().getCurrentItem();
        idle();
        idle();
        assertEquals(page, pager().getCurrentItem());
    }

    @Test
    public void renameKeepsTheLastPartOfANameWithSeveralDotsAsExtension() throws Exception {
        // A copy named my.photo.png is scanned in and, being the newest, becomes picture 0.
        // Renaming it to holiday gives holiday.png, so only the text after the last dot counts as
        // the extension.
        File source = new File(media.get(0));
        File dotted = new File(source.getParent(), "my.photo.png");
        Files.copy(source.toPath(), dotted.toPath());
        MediaStoreStandIn.scan(app, dotted.getAbsolutePath());
        assertEquals(dotted, openPreview(0));
        rename("holiday");
        assertTrue(new File(dotted.getParent(), "holiday.png").exists());
    }
}
