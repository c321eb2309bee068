/*
 * Drives the splash screen, the main gallery screen and its side screens through Robolectric and
 * checks what a user sees and which screens get started. Each test starts an activity with
 * start(), clicks views or menu items, and reads the result from toasts, dialogs and the intents
 * recorded by shadowOf(...). Before every test, dateAlbums rewrites the modified times of the four
 * sample pictures in the media store, so that their order and day labels are fixed. gridRows turns
 * the visible grid into a list of label texts and picture names, so that one assertEquals can
 * check both the order and the grouping.
 */
package com.fennolor.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.gallery.Advertize.CustomAds.CustomAdsActivity;
import com.fennolor.gallery.Settings.GallerySettings;
import com.fennolor.gallery.dialogs.RatingDialog;
import com.fennolor.gallery.model.GalleryImage;
import com.fennolor.gallery.utils.AppController;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchAndMainScreenTest extends GalleryTestBase {

    /**
     * Label the grid shows above the two Camera pictures; dateAlbums puts both of them on the same
     * day, so they share this label.
     */
    private static final String CAMERA_DAY = "Tuesday, Mar 05 2024";
    /**
     * Label for the Holiday pictures. That day is earlier than CAMERA_DAY, so under the default
     * descending order this group comes second.
     */
    private static final String HOLIDAY_DAY = "Wednesday, Jan 10 2024";

    /** Camera pictures taken on 5 March 2024 (IMG_0002 an hour after IMG_0001), Holiday ones on 10 January. */
    @Before
    public void dateAlbums() {
        // The one-hour gap (hour 9 and hour 10) gives a fixed order within a day: IMG_0002 is the
        // newer picture, so it leads in descending order and trails in ascending order.
        date("IMG_0001.png", 2024, Calendar.MARCH, 5, 9);
        date("IMG_0002.png", 2024, Calendar.MARCH, 5, 10);
        date("beach.png", 2024, Calendar.JANUARY, 10, 9);
        date("sunset.png", 2024, Calendar.JANUARY, 10, 10);
    }

    /**
     * The Get started button only works once the policy box is ticked. The accepted flag is then
     * stored, so a second launch hides the policy block and goes straight to the gallery.
     */
    @Test
    public void firstLaunchOpensGalleryOnlyAfterPolicyIsTicked() {
        AppController.setPrivacyPolicyAccepted(false);
        SplashScreen splash = start(SplashScreen.class);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.privacy_policy_layout).getVisibility());

        // Unticked: the click shows a toast and starts nothing, so the null check proves the
        // screen stays on the splash.
        splash.findViewById(R.id.btn_get_started).performClick();
        assertEquals("Accept the privacy policy.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());

        ((CheckBox) splash.findViewById(R.id.signup_policy)).setChecked(true);
        splash.findViewById(R.id.btn_get_started).performClick();
        assertStarted(GalleryMainActivity.class, shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        assertTrue(AppController.isPrivacyPolicyAccepted());

        // Started with the flag now true, the splash skips the policy layout and launches the main
        // screen by itself.
        SplashScreen again = start(SplashScreen.class);
        assertEquals(View.GONE, again.findViewById(R.id.privacy_policy_layout).getVisibility());
        assertStarted(GalleryMainActivity.class, shadowOf(again).getNextStartedActivity());
    }

    /**
     * With the media permissions denied, the splash asks for them under request code 102. Only a
     * result holding grants moves on; a result of denials leaves the splash open.
     */
    @Test
    public void missingPermissionsAreAskedForAndOnlyAGrantOpensGallery() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        AppController.setPrivacyPolicyAccepted(false);
        SplashScreen splash = start(SplashScreen.class);
        ((CheckBox) splash.findViewById(R.id.signup_policy)).setChecked(true);
        splash.findViewById(R.id.btn_get_started).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_MEDIA_IMAGES));
        // Robolectric records the permission request as a started activity with this action. It is
        // taken off the queue here, so the later null checks see only what the results themselves
        // start.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Both entries denied: nothing is started and the splash is not finishing.
        splash.onRequestPermissionsResult(102, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        splash.onRequestPermissionsResult(102, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertStarted(GalleryMainActivity.class, shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    /**
     * Under the default descending date order, the newer day comes first and each label is
     * followed by its pictures, newest first. The header counts read 4 photos, 0 videos and 2
     * albums: Camera and Holiday.
     */
    @Test
    public void photosTabListsPicturesUnderDateLabelsWithCounts() {
        GalleryMainActivity main = start(GalleryMainActivity.class);
        assertEquals(Arrays.asList(CAMERA_DAY, "IMG_0002.png", "IMG_0001.png", HOLIDAY_DAY, "sunset.png", "beach.png"), gridRows(main));
        assertEquals("All", text(main, R.id.txtSelection));
        assertEquals("4 Photos | 0 Videos", text(main, R.id.txtItemCounts));
        assertEquals("4", text(main, R.id.txt_images_count));
        assertEquals("0", text(main, R.id.txt_video_count));
        assertEquals("2", text(main, R.id.txt_albums_count));

        ((TabLayout) main.findViewById(R.id.storageTabLayout)).getTabAt(1).select();
        assertEquals("2 Albums", text(main, R.id.txtItemCounts));
        assertFalse(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.listSettings).isVisible());
    }

    /**
     * The listing-options dialog opens with 3 columns and descending order checked. Each Apply
     * then rebuilds the grid with the new span, order, sort key, labels or filter.
     */
    @Test
    public void listingOptionsChangeGridSizeOrderFilterAndLabels() {
        GalleryMainActivity main = start(GalleryMainActivity.class);
        Dialog options = openListingOptions(main);
        assertTrue(((RadioButton) options.findViewById(R.id.rdo3)).isChecked());
        assertTrue(((RadioButton) options.findViewById(R.id.rdoDescending)).isChecked());
        options.findViewById(R.id.rdo2).performClick();
        options.findViewById(R.id.rdoAscending).performClick();
        options.findViewById(R.id.btnApply).performClick();
        idle();
        assertFalse(options.isShowing());
        assertEquals(2, ((GridLayoutManager) grid(main).getLayoutManager()).getSpanCount());
        // Ascending reverses both the order of the day groups and the order within each day, as
        // traced from the hours set in dateAlbums.
        assertEquals(Arrays.asList(HOLIDAY_DAY, "beach.png", "sunset.png", CAMERA_DAY, "IMG_0001.png", "IMG_0002.png"), gridRows(main));

        options = openListingOptions(main);
        // Only the sort key and the labels switch change here. The ascending order chosen before
        // stays in force, so the names come out in ascending name order with no label rows.
        options.findViewById(R.id.rdoName).performClick();
        options.findViewById(R.id.switchLabeling).performClick();
        options.findViewById(R.id.btnApply).performClick();
        idle();
        assertEquals(Arrays.asList("IMG_0001.png", "IMG_0002.png", "beach.png", "sunset.png"), gridRows(main));

        options = openListingOptions(main);
        // The videos filter is stored as the string "videos". The grid then holds no items,
        // because the sample media has no videos.
        options.findViewById(R.id.rdoVideos).performClick();
        options.findViewById(R.id.btnApply).performClick();
        idle();
        assertEquals("videos", AppController.getFilterPhotos());
        assertEquals(0, grid(main).getAdapter().getItemCount());
    }

    /**
     * Clicks each drawer row and checks what it opens: a toast, a started screen and its title, a
     * result request, or a view intent for a store page.
     */
    @Test
    public void drawerRowsOpenTheirScreens() {
        GalleryMainActivity main = start(GalleryMainActivity.class);
        ShadowActivity shadow = shadowOf(main);

        main.findViewById(R.id.homeLinear).performClick();
        assertEquals("Home", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.favouritesLinear).performClick();
        Intent favourites = shadow.getNextStartedActivity();
        assertStarted(RecentImageDetailActivity.class, favourites);
        assertEquals("Favorite Items", start(RecentImageDetailActivity.class, favourites).getSupportActionBar().getTitle());

        main.findViewById(R.id.recentLinear).performClick();
        Intent recent = shadow.getNextStartedActivity();
        assertEquals("Recent Files", start(RecentItemsActivity.class, recent).getSupportActionBar().getTitle());

        main.findViewById(R.id.settingsLinear).performClick();
        // The settings row starts its screen for a result under request code 274. Robolectric also
        // records it in the plain started-activity queue, so it is drained from there as well
        // before the next rows are read.
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(274, settings.requestCode);
        assertStarted(GallerySettings.class, shadow.getNextStartedActivity());
        assertTrue(visibleTexts(start(GallerySettings.class, settings.intent).getWindow().getDecorView()).contains("Settings"));

        main.findViewById(R.id.rateUsLinear).performClick();
        // Rate us builds the store details address from the app's own package name.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()), shadow.getNextStartedActivity().getData());

        main.findViewById(R.id.moreAppsLinear).performClick();
        Intent moreApps = shadow.getNextStartedActivity();
        assertStarted(CustomAdsActivity.class, moreApps);
        // With no store app resolvable, More apps opens CustomAdsActivity, and with no stored ads
        // it shows its empty layout.
        assertEquals(View.VISIBLE, start(CustomAdsActivity.class, moreApps).findViewById(R.id.no_vdo_found_layout).getVisibility());
        // After a launcher entry for the store package is registered, the same row opens the
        // developer page as a view intent instead of CustomAdsActivity.
        installStoreApp();
        main.findViewById(R.id.moreAppsLinear).performClick();
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=" + main.getString(R.string.more_from_us)), store.getData());

        main.findViewById(R.id.aboutUsLinear).performClick();
        // The about dialog's second visible text is the version line.
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1).startsWith("Version "));
    }

    /**
     * Back is handled in layers. It first closes an open preview without showing a dialog, then
     * asks through an exit dialog. Cancel keeps the activity, while exitApp finishes it.
     */
    @Test
    public void backClosesPreviewThenShowsExitDialogWhoseButtonsCancelOrFinish() {
        GalleryMainActivity main = start(GalleryMainActivity.class);
        // Child 0 is the day label, so child 1 is the first picture cell; tapping its image opens
        // the pager preview.
        grid(main).getChildAt(1).findViewById(R.id.aspectImage).performClick();
        assertTrue(main.pagerPreview.isPagerVisible());
        Dialog before = ShadowDialog.getLatestDialog();
        main.onBackPressed();
        assertFalse(main.pagerPreview.isPagerVisible());
        // The same dialog object is still the latest one, which proves that closing the preview
        // showed no exit dialog.
        assertTrue(before == ShadowDialog.getLatestDialog());

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertTrue(visibleTexts(exit.getWindow().getDecorView()).contains("Exit the app?"));
        exit.findViewById(R.id.cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitApp).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * showRandomly(1) shows the dialog here. Rating dismisses it, opens the app's store listing,
     * and stores true under the lastrateusdialogopendate key in the settings preferences.
     */
    @Test
    public void ratingDialogOpensStoreListingAndStoresRated() {
        GalleryMainActivity main = start(GalleryMainActivity.class);
        new RatingDialog(main).showRandomly(1);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        rating.findViewById(R.id.btn_rating).performClick();
        assertFalse(rating.isShowing());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()), shadowOf(main).getNextStartedActivity().getData());
        assertTrue(app.getSharedPreferences("settings", 0).getBoolean("lastrateusdialogopendate", false));
    }

    /**
     * CustomAdsActivity reads its list from the adsData1 string in the settings preferences. With
     * nothing stored it shows the empty layout; with entries it lists their b names and opens the
     * store page for the tapped entry's a package.
     */
    @Test
    public void moreAppsScreenListsStoredAppsAndOpensTheirStorePage() {
        CustomAdsActivity empty = start(CustomAdsActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_vdo_found_layout).getVisibility());

        // Each JSON entry holds a package (a), a shown name (b) and an empty c. commit is used
        // rather than apply so the value is written before the screen reads it.
        app.getSharedPreferences("settings", 0).edit().putString("adsData1",
                "[{\"a\":\"org.example.notes\",\"b\":\"Notes\",\"c\":\"\"},{\"a\":\"org.example.clock\",\"b\":\"Clock\",\"c\":\"\"}]").commit();
        CustomAdsActivity ads = start(CustomAdsActivity.class);
        RecyclerView list = ads.findViewById(R.id.excludeRecyclerView);
        assertEquals(View.GONE, ads.findViewById(R.id.no_vdo_found_layout).getVisibility());
        assertEquals("More apps", ads.getTitle().toString());
        assertTrue(visibleTexts(list).containsAll(Arrays.asList("Notes", "Clock")));
        // Child 1 is the Clock row, so the opened store page carries its package.
        list.getChildAt(1).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=org.example.clock"), shadowOf(ads).getNextStartedActivity().getData());
    }

    /**
     * The camera menu starts an image capture for request code 1, with the output going to a file
     * under the app's file provider. After the activity is recreated, a RESULT_OK with no data
     * intent still adds that file to the media store and to the grid, so the output target must
     * survive recreation.
     */
    @Test
    public void cameraCaptureIsAddedToMediaStoreAndGridAfterRecreationAndTapsOpenTheirPicture() throws Exception {
        // setup() runs the activity through create, start and resume. The controller is kept so
        // the same screen can be recreated later.
        ActivityController<GalleryMainActivity> screen = Robolectric.buildActivity(GalleryMainActivity.class).setup();
        GalleryMainActivity main = screen.get();
        idle();
        shadowOf(main).clickMenuItem(R.id.camera);
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(1, capture.requestCode);
        assertTrue((capture.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app.getPackageName() + ".provider", output.getAuthority());

        // Writes a real picture into the provider Uri, as a camera app would. The bytes come from
        // the first sample file.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(new File(media.get(0)).toPath()));
        }
        // The path the test expects for the capture: the GalleryEdits folder under external
        // storage, named after the Uri's last segment.
        File photo = new File(new File(Environment.getExternalStorageDirectory(), "GalleryEdits"), output.getLastPathSegment());
        main = screen.recreate().get();
        idle();
        // The null data shows that the screen takes the capture from its own stored output target,
        // not from the result intent.
        shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, null);
        idle();

        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[]{photo.getAbsolutePath()}, null)) {
            assertEquals(1, row.getCount());
        }
        // The capture appears first in the first day group, ahead of the older Camera pictures.
        assertEquals(Arrays.asList(CAMERA_DAY, photo.getName(), "IMG_0002.png", "IMG_0001.png", HOLIDAY_DAY, "sunset.png", "beach.png"), gridRows(main));
        // Index 3 is now IMG_0001 (label, capture, IMG_0002, IMG_0001). The preview title shows
        // that taps still open the right picture after the list changed.
        grid(main).getChildAt(3).findViewById(R.id.aspectImage).performClick();
        idle();
        assertEquals("IMG_0001.png", text(main, R.id.demo_pager_title));
    }

    /**
     * The media store keeps date_modified in seconds, so the milliseconds are divided by 1000.
     * Calendar.set leaves the current millisecond field in place, and the division drops it. The
     * LIKE pattern matches any row whose path ends in /name, whatever the folder.
     */
    private void date(String name, int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, 0, 0);
        ContentValues values = new ContentValues();
        values.put("date_modified", calendar.getTimeInMillis() / 1000);
        app.getContentResolver().update(MediaStore.Files.getContentUri("external"), values, "_data LIKE ?", new String[]{"%/" + name});
    }

    /**
     * Makes the package manager resolve a launcher intent for the store package, which is the
     * condition under which More apps opens the store instead of CustomAdsActivity.
     */
    private void installStoreApp() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.android.vending";
        launcher.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.vending"), launcher);
    }

    /**
     * Clicks the toolbar's listing-settings item and returns the dialog it shows.
     */
    private static Dialog openListingOptions(GalleryMainActivity main) {
        shadowOf(main).clickMenuItem(R.id.listSettings);
        return ShadowDialog.getLatestDialog();
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.recyclerview_images);
    }

    /** The grid as a person reads it: a label row's text, or the name of the picture a cell shows. */
    private static List<String> gridRows(Activity activity) {
        List<String> rows = new ArrayList<>();
        RecyclerView grid = grid(activity);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView label = cell.findViewById(R.id.imagesDate);
            rows.add(label != null ? label.getText().toString()
                    : ((GalleryImage) cell.findViewById(R.id.aspectImage).getTag(R.id.tag_item)).getBucketName());
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Compares by class name, because the intents recorded by Robolectric carry a component rather
     * than a live activity.
     */
    private static void assertStarted(Class<? extends Activity> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }
}
