/*
 * Robolectric tests that drive the gallery's favourites and recent-items screens through their
 * views, and test AppController's recent list directly. Both screen tests first build state in the
 * main activity's picture preview, then open a drawer row, check what the list shows, and empty it
 * through the clear menu item. The helper follow checks which screen a click starts, shown counts
 * list rows, and clear confirms the clear dialog. The last test feeds
 * AppController.addImageToRecent sixty-one paths to check its size cap, its order and its
 * case-insensitive removal of duplicates.
 */
package com.fennolor.gallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.gallery.model.GalleryImage;
import com.fennolor.gallery.utils.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import device.MediaStoreStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecentAndFavouritesTest extends GalleryTestBase {

    @Test
    public void favouritesScreenListsFavouritesAfterRotationAndClearEmptiesIt() {
        GalleryMainActivity main = start(GalleryMainActivity.class);
        // Favouriting, dragging from x 250 to x 20, and favouriting again marks two different
        // pictures, which is why the favourites list later shows exactly 2.
        PreviewTest.tapPicture(main, 1);
        favourite(main);
        PreviewTest.drag(main, 250, 200, 20, 200);
        favourite(main);
        main.onBackPressed();

        main.findViewById(R.id.favouritesLinear).performClick();
        // The screen is built from the intent the drawer click started, so it gets the same extras
        // the app passes.
        ActivityController<RecentImageDetailActivity> screen = Robolectric.buildActivity(
                RecentImageDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // recreate() rebuilds the activity as a rotation would, so the checks below prove the list
        // is rebuilt, not just kept from the first instance.
        RecentImageDetailActivity favourites = screen.recreate().get();
        idle();
        assertTrue(visibleTexts(favourites.findViewById(R.id.toolbar)).contains("Favorite Items"));
        assertEquals(2, shown(favourites, R.id.recyclerview_images));
        clear(favourites);
        assertEquals(0, shown(favourites, R.id.recyclerview_images));
        assertTrue(favourites.findViewById(R.id.txtNoData).isShown());
        // Clearing must also empty the stored favourites, not only the visible list.
        assertTrue(AppController.getFavImages().isEmpty());
    }

    @Test
    public void recentFilesListViewedPicturesUnderTheDayAndClearEmptiesThem() throws Exception {
        for (String name : new String[]{"copy1.png", "copy2.png"}) {
            // Two copies of the first picture, with a backdated modification time, bring the
            // picture count to six, so the preview can move five times onto a new picture each
            // time.
            File copy = new File(new File(media.get(0)).getParent(), name);
            Files.copy(new File(media.get(0)).toPath(), copy.toPath());
            copy.setLastModified(1500000000000L);
            MediaStoreStandIn.scan(app, copy.getPath());
        }
        GalleryMainActivity main = start(GalleryMainActivity.class);
        PreviewTest.tapPicture(main, 0);
        // One tap plus five drags views six pictures, which is the 6 the day screen must list.
        for (int i = 0; i < 5; i++) {
            PreviewTest.drag(main, 250, 200, 20, 200);
        }
        main.onBackPressed();

        RecentItemsActivity recent = follow(main, R.id.recentLinear, RecentItemsActivity.class);
        // The pattern uses the default locale and must match the day header the recent screen
        // prints for today's views.
        String today = new SimpleDateFormat("EEEE, MMM dd yyyy").format(new Date());
        RecyclerView days = recent.findViewById(R.id.recentRecycler);
        assertEquals(1, shown(recent, R.id.recentRecycler));
        assertTrue(visibleTexts(days).contains(today));

        // The sixth tile in the day row opens the day's own detail screen as a new activity,
        // unlike the first tile below.
        days.getChildAt(0).findViewById(R.id.aspectImage5).performClick();
        Intent intent = shadowOf(recent).getNextStartedActivity();
        RecentImageDetailActivity day = start(RecentImageDetailActivity.class, intent);
        assertTrue(visibleTexts(day.findViewById(R.id.toolbar)).contains(today));
        assertEquals(6, shown(day, R.id.recyclerview_images));
        day.finish();

        // The first tile opens the pager inside the recent screen, and back must close only that
        // pager and leave the screen open.
        days.getChildAt(0).findViewById(R.id.aspectImage0).performClick();
        assertTrue(recent.findViewById(R.id.demo_pager).isShown());
        recent.onBackPressed();
        assertFalse(recent.findViewById(R.id.demo_pager).isShown());
        clear(recent);
        assertEquals(0, shown(recent, R.id.recentRecycler));
        assertTrue(recent.findViewById(R.id.txtNoData).isShown());
        assertTrue(AppController.getRecentImages().isEmpty());
    }

    @Test
    public void externalPreviewShowsItsEmptyScreen() {
        ExternalImagePreviewActivity preview = start(ExternalImagePreviewActivity.class);
        assertFalse(preview.isFinishing());
        // Started with no picture in its intent, the preview still stays open and puts no views in
        // its layout root.
        assertEquals(0, ((ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0)).getChildCount());
    }

    @Test
    public void recentListKeepsNewestFiftyOneWithoutDuplicates() {
        // Sixty adds to a list capped at 51 drop the oldest nine (/p/0 to /p/8), leaving /p/9
        // first and /p/59 last.
        for (int i = 0; i < 60; i++) {
            AppController.addImageToRecent(image("/p/" + i));
        }
        ArrayList<GalleryImage> recent = AppController.getRecentImages();
        assertEquals(51, recent.size());
        assertEquals("/p/9", recent.get(0).getBucketId());
        assertEquals("/p/59", recent.get(50).getBucketId());

        // "/P/20" matches "/p/20" only when case is ignored. The old entry is removed and the new
        // one appended, so the size stays 51 and nothing else is dropped.
        AppController.addImageToRecent(image("/P/20"));
        recent = AppController.getRecentImages();
        assertEquals(51, recent.size());
        assertEquals("/P/20", recent.get(50).getBucketId());
        for (int i = 0; i < 50; i++) {
            assertFalse(recent.get(i).getBucketId().equalsIgnoreCase("/p/20"));
        }

        // A truly new path at the cap pushes out the oldest entry, so /p/10 moves to the front.
        AppController.addImageToRecent(image("/p/60"));
        recent = AppController.getRecentImages();
        assertEquals(51, recent.size());
        assertEquals("/p/10", recent.get(0).getBucketId());
    }

    /**
     * Runs the favourite action of the preview toolbar's menu, as a tap on that menu item would.
     */
    private static void favourite(Activity main) {
        ((Toolbar) main.findViewById(R.id.demo_pager_toolbar)).getMenu().performIdentifierAction(R.id.favorite, 0);
    }

    /**
     * Fails early if the drawer row starts a screen other than the one expected, then starts that
     * screen with the same intent.
     */
    private <T extends Activity> T follow(Activity main, int drawerRow, Class<T> type) {
        main.findViewById(drawerRow).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * Counts laid-out child views, not adapter items, so the value matches the item count only
     * while every item fits on screen.
     */
    private static int shown(Activity activity, int list) {
        return ((RecyclerView) activity.findViewById(list)).getChildCount();
    }

    private static void clear(Activity activity) {
        // The clear action first shows a dialog, and only its positive button empties the list;
        // idling then lets the screen refresh.
        shadowOf(activity).clickMenuItem(R.id.clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Only the bucket id is set, because AppController's recent list compares entries by that id
     * alone.
     */
    private static GalleryImage image(String path) {
        GalleryImage image = new GalleryImage();
        image.setBucketId(path);
        return image;
    }
}
