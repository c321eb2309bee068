package com.fennolor.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. Fills the media-store stand-in from the folder named
 * by -Dmedia, grants the storage permissions, launches the launcher activity, runs the main looper
 * and prints the activity on screen with its visible texts and a screenshot's path.
 * Run: mvn -B test -Dtest=StartApp -Dmedia=FOLDER (not part of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(device.MediaStoreStandIn.class, "media");
        // Without -Dmedia the bundled test folder is used; a path that is not a folder makes fill
        // throw, and the run fails.
        device.MediaStoreStandIn.fill(app, new File(System.getProperty("media", "src/test/resources/media")));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // The first launcher match is used, made explicit so that launch can read its component;
        // an app with no launcher activity fails here with IndexOutOfBoundsException.
        Activity activity = launch(launcher.setClassName(app, found.get(0).activityInfo.name));
        // The host starts each activity the app asks for, as the system would.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null
                && next.getComponent() != null; ) {
            // An empty queue or an implicit intent (one with no component) ends the walk, leaving
            // the last activity built in activity.
            activity = launch(next);
        }

        System.out.println("On screen: " + activity.getClass().getName());
        for (String text : GalleryTestBase.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a decor view that was never laid out
        // gives a 1x1 bitmap instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Advances the main looper's clock by one second, so messages posted with delays up to
        // then run before the next started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return activity;
    }
}
