/*
 * Robolectric tests for the main grid's multi-select actions (share, delete, copy or move to
 * another album), for saving an edited picture back into the grid, for the PIN and fingerprint
 * lock screens and settings, and for PermissionChecker. Most tests call pick first. It starts the
 * main activity and sets the main and grid fields, which photo, gridPaths and cabMenu then read.
 * File results are checked twice: on disk and through storedPaths, which queries MediaStore rows
 * sorted by path. The lock tests either go through LockSettings or set the lock state directly on
 * AppController with lockWith, then drive LockScreenActivity by typing PINs and pressing its
 * button.
 */
package com.fennolor.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fennolor.gallery.Settings.LockSettings;
import com.fennolor.gallery.fileops.PermissionChecker;
import com.fennolor.gallery.model.GalleryImage;
import com.fennolor.gallery.utils.AppController;
import com.fennolor.gallery.views.LockView.LockScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectionEditLockTest extends GalleryTestBase {
    /**
     * Set by pick, or by the edit test itself. It is the activity whose grid and action bar the
     * helpers read.
     */
    private GalleryMainActivity main;
    /**
     * The main activity's picture grid. photo and gridPaths search only its laid-out children.
     */
    private RecyclerView grid;

    @Test
    public void longPressAndTapPickTwoPictures() {
        pick(media.get(0), media.get(2));
        // The operation bar shows the combined byte size of the picked files, followed by their
        // count.
        assertEquals(List.of("248 B", "2 item(s)"), visibleTexts(main.findViewById(R.id.operationLayout)));
    }

    @Test
    public void selectAllPicksEveryPictureButNoLabel() {
        pick(media.get(0));
        // The long press in pick puts the grid into selection mode, so the more menu offers Select
        // All, which here picks all four pictures.
        cabMenu("Select All");
        assertEquals(List.of("497 B", "4 item(s)"), visibleTexts(main.findViewById(R.id.operationLayout)));
    }

    @Test
    public void shareSendsThePickedFiles() {
        pick(media.get(1), media.get(3));
        main.findViewById(R.id.btn_share).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        List<String> names = new ArrayList<>();
        // Only the last path segment is kept, so the check depends on file names, not on how the
        // URIs are built.
        for (Uri uri : sent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            names.add(uri.getLastPathSegment());
        }
        // Compared as sets because the order of the streams in the intent is not fixed.
        assertEquals(Set.of("IMG_0002.png", "sunset.png"), new HashSet<>(names));
    }

    @Test
    public void deleteRemovesExactlyThePickedFiles() {
        pick(media.get(0), media.get(3));
        main.findViewById(R.id.btn_delete).performClick();
        // Delete first asks for confirmation. The remove view in that dialog does the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        idle();
        assertFalse(new File(media.get(0)).exists());
        assertFalse(new File(media.get(3)).exists());
        // The deleted files must be gone from MediaStore too, and storedPaths' sort by path gives
        // a stable order to compare.
        assertEquals(List.of(media.get(1), media.get(2)), storedPaths());
        assertEquals(Set.of(media.get(1), media.get(2)), new HashSet<>(gridPaths()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Files are deleted successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyToOtherAlbumKeepsTheSource() {
        transfer("Copy to");
        assertTrue(new File(media.get(0)).isFile() && new File(media.get(1)).isFile());
        // After the copy the progress dialog shows the item count, the total size and a done/total
        // counter of 2/2.
        assertEquals(List.of("2 items", "248 B", "2/2"),
                texts(ShadowDialog.getLatestDialog(), R.id.total_item, R.id.total_size, R.id.total_progress_count));
        assertEquals("Files copied successfully.", ShadowToast.getTextOfLatestToast());
        scanSavedPaths();
        // Four original rows plus the two copies. The originals must still be there because a copy
        // leaves its source.
        assertEquals(6, storedPaths().size());
        assertTrue(storedPaths().containsAll(List.of(inHoliday("IMG_0001.png"), inHoliday("IMG_0002.png"))));
    }

    @Test
    public void moveToOtherAlbumRemovesTheSource() {
        transfer("Move to");
        assertFalse(new File(media.get(0)).exists() || new File(media.get(1)).exists());
        scanSavedPaths();
        // The moved files now sort by their new paths among the remaining pictures, so the list
        // proves the old rows are gone.
        assertEquals(List.of(inHoliday("IMG_0001.png"), inHoliday("IMG_0002.png"), media.get(2), media.get(3)), storedPaths());
    }

    /** A file of the same name in the target album is replaced by the copy. */
    @Test
    public void copyReplacesSameNamedFileInTheAlbum() throws Exception {
        // Three bytes in the target file tell an untouched file apart from one the copy overwrote.
        Files.write(new File(inHoliday("IMG_0001.png")).toPath(), new byte[]{1, 2, 3});
        transfer("Copy to");
        // After the copy, the target's bytes equal the source's, so the copy replaced the target's
        // content.
        assertArrayEquals(Files.readAllBytes(new File(media.get(0)).toPath()),
                Files.readAllBytes(new File(inHoliday("IMG_0001.png")).toPath()));
        assertTrue(new File(media.get(0)).isFile());
    }

    @Test
    public void editedPictureIsSavedIntoTheGrid() {
        main = start(GalleryMainActivity.class);
        grid = main.findViewById(R.id.recyclerview_images);
        List<String> tiles = gridPaths();
        photo(media.get(2)).performClick();
        idle();
        ((Toolbar) main.findViewById(R.id.demo_pager_toolbar)).getMenu().performIdentifierAction(R.id.edit, 0);
        // The edit action starts the editor for a result. The request is kept so the result can be
        // sent back to main below.
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        EditPhotoActivity editor = start(EditPhotoActivity.class, edit.intent);
        RecyclerView tools = editor.findViewById(R.id.listEdit);
        // Finds the tool row labelled Rotate among the laid-out editor tools and clicks its item
        // view.
        for (int i = 0; i < tools.getChildCount(); i++) {
            if (visibleTexts(tools.getChildAt(i)).contains("Rotate")) {
                tools.getChildAt(i).findViewById(R.id.item).performClick();
            }
        }
        idle();
        find(editor.getWindow().getDecorView(), v -> v instanceof Button && ((Button) v).getText().toString().equals("Apply")).performClick();
        idle();
        Drawable shown = ((ImageView) editor.findViewById(R.id.ivPhotoView)).getDrawable();
        // After the rotate is applied, the photo view must show a drawable of these dimensions,
        // which shows the edit reached the preview.
        assertEquals(48, shown.getIntrinsicWidth());
        assertEquals(64, shown.getIntrinsicHeight());
        editor.findViewById(R.id.ivCheck).performClick();
        assertTrue(editor.isFinishing());
        // Robolectric does not route results between activities on its own, so the editor's result
        // code and intent are handed to main by hand.
        shadowOf(main).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        // The edited picture is written as one new file into the GalleryEdits folder on external
        // storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "GalleryEdits").listFiles();
        assertEquals(1, saved.length);
        assertTrue(storedPaths().contains(saved[0].getAbsolutePath()));
        // The expected grid is the old one with the new picture first and every other tile in its
        // old order.
        tiles.add(0, saved[0].getAbsolutePath());
        assertEquals(tiles, gridPaths());
        // The pager jumps to the new picture at position 0 and titles it with the saved file's
        // name.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.demo_pager)).getCurrentItem());
        assertEquals(saved[0].getName(), ((TextView) main.findViewById(R.id.demo_pager_title)).getText().toString());
    }

    @Test
    public void lockTurnedOnLocksTheNextStartUntilTheRightPin() {
        // Kept as a controller so pause and resume can be run later, making the settings screen
        // read the lock state again.
        ActivityController<LockSettings> settings = Robolectric.buildActivity(LockSettings.class).setup();
        settings.get().findViewById(R.id.switchEnableLock).performClick();
        // Turning the lock on starts the lock screen in create mode. The PIN is entered twice,
        // once to set it and once to confirm it.
        LockScreenActivity create = startNext(settings.get());
        enterPin(create, "1234");
        enterPin(create, "1234");
        assertTrue(create.isFinishing());
        settings.pause().resume();
        assertTrue(((SwitchCompat) settings.get().findViewById(R.id.switchEnableLock)).isChecked());
        assertTrue(((SwitchCompat) settings.get().findViewById(R.id.switchPinLock)).isChecked());

        // The next start of the main activity must start the lock screen before anything else.
        LockScreenActivity unlock = startNext(start(GalleryMainActivity.class));
        enterPin(unlock, "4321");
        assertFalse(unlock.isFinishing());
        assertEquals("Wrong PIN", errorText(unlock));
        enterPin(unlock, "1234");
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void changePasswordAsksTheOldPinFirst() {
        // lockWith sets the stored PIN and both lock flags directly, without going through the
        // settings screen.
        lockWith("1111");
        LockSettings settings = start(LockSettings.class);
        settings.findViewById(R.id.changepassword_layout).performClick();
        LockScreenActivity change = startNext(settings);
        // Change mode asks for the old PIN, then the new PIN, then the new PIN again to confirm.
        enterPin(change, "1111");
        enterPin(change, "2222");
        enterPin(change, "2222");
        assertTrue(change.isFinishing());
        assertEquals("2222", AppController.getTxtPassword());
    }

    @Test
    public void lockTurnedOffLeavesTheNextStartUnlocked() {
        lockWith("1111");
        LockSettings settings = start(LockSettings.class);
        // Turning the main lock off must also turn off the PIN switch and clear the stored flag.
        settings.findViewById(R.id.switchEnableLock).performClick();
        assertFalse(((SwitchCompat) settings.findViewById(R.id.switchEnableLock)).isChecked());
        assertFalse(((SwitchCompat) settings.findViewById(R.id.switchPinLock)).isChecked());
        assertFalse(AppController.isLockEnabled());
        // With the lock off, starting the main activity starts no other activity.
        assertNull(shadowOf(start(GalleryMainActivity.class)).getNextStartedActivity());
    }

    @Test
    public void lockScreenRefusesEmptyWrongOldAndUnconfirmedPins() {
        lockWith("1111");
        // lockIntent picks the lock screen mode through its "Type" extra, so each mode can be
        // tested without the settings screen.
        LockScreenActivity unlock = start(LockScreenActivity.class, lockIntent("Unlock"));
        enterPin(unlock, "");
        assertEquals("Please enter a PIN", errorText(unlock));
        assertFalse(unlock.isFinishing());
        LockScreenActivity change = start(LockScreenActivity.class, lockIntent("ChangePassword"));
        // In change mode the first PIN entered is checked against the stored one, so a wrong old
        // PIN is refused.
        enterPin(change, "2222");
        assertEquals("Wrong PIN", errorText(change));
        LockScreenActivity create = start(LockScreenActivity.class, lockIntent("CreatePassword"));
        enterPin(create, "3333");
        enterPin(create, "4444");
        // Two different PINs in create mode are refused, and the screen stays open.
        assertEquals("The PINs do not match. Enter a new PIN", errorText(create));
        assertFalse(create.isFinishing());
        // None of the refused entries changed the stored PIN.
        assertEquals("1111", AppController.getTxtPassword());
    }

    @Test
    public void permissionCheckerTellsWritableFromUnwritableFolders() {
        GalleryMainActivity activity = start(GalleryMainActivity.class);
        PermissionChecker checker = new PermissionChecker(activity);
        // checkPermission returns 1 for the folder the test pictures are in and starts nothing.
        assertEquals(1, checker.checkPermission(new File(media.get(0)).getParentFile(), activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // For this folder it returns 2 and asks for a document tree with request code 3.
        assertEquals(2, checker.checkPermission(new File("/storage/1A2B-3C4D/DCIM"), activity));
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.intent.getAction());
        assertEquals(3, ask.requestCode);
    }

    /**
     * Picks the first two pictures, runs the given more-menu action, and taps the album titled
     * Holiday in the chooser dialog.
     */
    private void transfer(String action) {
        pick(media.get(0), media.get(1));
        cabMenu(action);
        RecyclerView albums = ShadowDialog.getLatestDialog().findViewById(R.id.album_recyclerView);
        for (int i = 0; i < albums.getChildCount(); i++) {
            View album = albums.getChildAt(i);
            if (((TextView) album.findViewById(R.id.txtTitle)).getText().toString().equals("Holiday")) {
                album.findViewById(R.id.imgAlbum).performClick();
            }
        }
        idle();
        // The copy runs on a worker thread, which a busy machine can slow: idle on until its end toast.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private String inHoliday(String name) {
        // The Holiday album is the folder holding media.get(2), which is where the transfers
        // write.
        return new File(new File(media.get(2)).getParentFile(), name).getAbsolutePath();
    }

    private void lockWith(String pin) {
        AppController.setTxtPassword(pin);
        AppController.setLockEnabled(true);
        AppController.setPinLockEnabled(true);
    }

    private Intent lockIntent(String type) {
        return new Intent(app, LockScreenActivity.class).putExtra("Type", type);
    }

    private LockScreenActivity startNext(Activity from) {
        // Checks that the next started activity is the lock screen, then starts it with that same
        // intent so its mode extra reaches it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), next.getComponent().getClassName());
        return start(LockScreenActivity.class, next);
    }

    private static void enterPin(LockScreenActivity lock, String pin) {
        ((EditText) lock.findViewById(R.id.lockPinInput)).setText(pin);
        lock.findViewById(R.id.lockPinButton).performClick();
    }

    private static String errorText(LockScreenActivity lock) {
        TextView error = lock.findViewById(R.id.lockError);
        // Returns an empty string while the error view is hidden, so a stale hidden message never
        // counts as an error.
        return error.isShown() ? error.getText().toString() : "";
    }

    private void pick(String first, String... more) {
        main = start(GalleryMainActivity.class);
        grid = main.findViewById(R.id.recyclerview_images);
        // A long press starts selection mode on the first picture, and later plain taps add to it.
        // Idling after each tap lets the selection state settle before the next one.
        photo(first).performLongClick();
        idle();
        for (String path : more) {
            photo(path).performClick();
            idle();
        }
    }

    private void cabMenu(String title) {
        main.findViewById(R.id.btn_more).performClick();
        idle();
        // The more button opens its menu in a new window. The last window view is the newest, and
        // its ListView holds the menu rows.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView list = (ListView) find(windows.get(windows.size() - 1), v -> v instanceof ListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(title)) {
                // performItemClick with the row's position and id runs the list's item listener as
                // a real tap would.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        idle();
    }

    private View photo(String path) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View image = grid.getChildAt(i).findViewById(R.id.aspectImage);
            // Each tile carries its GalleryImage in the tag_item tag. Rows without an aspectImage
            // view are skipped.
            if (image != null && path.equals(((GalleryImage) image.getTag(R.id.tag_item)).getBucketId())) {
                return image;
            }
        }
        // Only laid-out tiles are searched, so a picture scrolled out of view fails here too.
        throw new AssertionError("no picture " + path + " in the grid");
    }

    private List<String> gridPaths() {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View image = grid.getChildAt(i).findViewById(R.id.aspectImage);
            if (image != null) {
                // Paths come in on-screen order, which the edit test relies on when it checks the
                // new tile is first.
                paths.add(((GalleryImage) image.getTag(R.id.tag_item)).getBucketId());
            }
        }
        return paths;
    }

    private static List<String> texts(Dialog dialog, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            // Results follow the order of the given ids.
            texts.add(((TextView) dialog.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private List<String> storedPaths() {
        List<String> paths = new ArrayList<>();
        // Sorting by _data makes the list order depend only on the paths, so tests can compare
        // against fixed lists.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_data"}, null, null, "_data")) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    /** A move whose copy fails, here on a folder in the way and on a full disk, keeps the sources. */
    @Test
    public void moveKeepsTheSourcesItCouldNotCopy() throws Exception {
        // A directory with the target's name makes the first copy fail.
        new File(inHoliday("IMG_0001.png")).mkdir();
        // A link to /dev/full makes writing the second copy fail for lack of space.
        Files.createSymbolicLink(new File(inHoliday("IMG_0002.png")).toPath(), new File("/dev/full").toPath());
        transfer("Move to");
        // Both sources must remain because neither copy succeeded.
        assertTrue(new File(media.get(0)).isFile() && new File(media.get(1)).isFile());
    }

    @Test
    public void fingerprintSwitchTurnsFingerprintLockOffAndOn() {
        lockWith("1111");
        AppController.setFingerLockEnabled(true);
        // Fingerprint hardware and one enrolled fingerprint are set up, so the settings screen
        // offers the fingerprint switch.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        LockSettings settings = start(LockSettings.class);
        SwitchCompat fingerprint = settings.findViewById(R.id.switchFingerprint);
        // Clicking the switch turns only the fingerprint lock off. The PIN lock stays on.
        fingerprint.performClick();
        assertFalse(fingerprint.isChecked() || AppController.isFingerLockEnabled());
        assertTrue(AppController.isPinLockEnabled());
        // Clicking the surrounding row toggles the fingerprint lock back on.
        settings.findViewById(R.id.fingerprint_layout).performClick();
        assertTrue(fingerprint.isChecked() && AppController.isFingerLockEnabled());
    }
}
