/*
 * Sets up each test's device and provides view-tree and waiting helpers for the test classes.
 * setUpDevice registers MediaStoreStandIn, fills it from the sample folder, keeps the resulting
 * paths in media, grants storage permissions and accepts the privacy policy. start runs an
 * activity through its lifecycle, then idles. idle and await advance the main looper and let
 * background threads post their results. visibleTexts and find walk view trees depth first.
 */
package com.fennolor.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolor.gallery.utils.AppController;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import device.MediaStoreStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device every test starts on: the media-store stand-in filled with the sample pictures of
 * src/test/resources/media (albums Camera and Holiday), storage permissions granted, the privacy
 * policy accepted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GalleryTestBase {
    protected Application app;
    /** Paths of the sample files as the media store holds them. */
    protected List<String> media;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        media = MediaStoreStandIn.fill(app, new File("src/test/resources/media"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        // Accepted up front so that the app's privacy-policy prompt does not block the screens
        // under test.
        AppController.setPrivacyPolicyAccepted(Boolean.TRUE);
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and becoming visible; the idle
        // after it lets loads posted during startup finish.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Runs the main looper, and lets background work (Glide, tasks) post back, for a short while. */
    protected static void idle() {
        // Five rounds, each advancing the looper 300 ms and sleeping 20 ms of real time, so one
        // call covers 1.5 s of looper time and about 100 ms of real time. The sleeps give other
        // threads time to post their results.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Idles until done holds, giving background work (file tasks, reloads) up to about 4 s. */
    protected static boolean await(BooleanSupplier done) {
        // The condition is checked before every round, so this returns at once when it already
        // holds. Forty rounds add up to about 4 s of real sleep. The final check is returned so
        // the caller can assert on it.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            idle();
        }
        return done.getAsBoolean();
    }

    /** What the media scanner does on a device for files the app asked it to scan. */
    protected void scanSavedPaths() {
        MediaStoreStandIn.scan(app, ShadowMediaScannerConnection.getSavedPaths().toArray(new String[0]));
    }

    /** The first view of the tree, depth first, that matches. */
    protected static View find(View view, Predicate<View> match) {
        // Checks the view before its children (pre-order) and returns null when nothing matches.
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a person sees in the view tree. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole. Empty texts are not collected.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
