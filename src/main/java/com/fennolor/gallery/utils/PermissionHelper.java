/*
 * Checks storage permissions for the activity it holds. hasPermissions only reads the grant state,
 * while checkPermissions also starts the system request, whose result comes back to that activity
 * asynchronously.
 */
package com.fennolor.gallery.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and asks for the storage permissions the gallery needs to list and change media.
 * The answer to a request arrives in the activity's onRequestPermissionsResult under code 102.
 */
public class PermissionHelper {

    private static final int REQUEST_CODE = 102;
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * From API 33 the media read permissions replace the storage ones.
     */
    private static String[] getPermissions() {
        // Below API 33 both read and write storage are needed; from API 33 on, no write permission
        // is asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * True when every needed permission is held.
     */
    public boolean hasPermissions() {
        for (String permission : getPermissions()) {
            // Returns false at the first permission not granted, so every permission must be held
            // for true.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every needed permission is held. Otherwise asks for them and returns false.
     */
    public boolean checkPermissions() {
        if (hasPermissions()) {
            return true;
        }
        // Every needed permission is requested at once, including any already held. The false
        // returned here only means the answer is still pending.
        ActivityCompat.requestPermissions(activity, getPermissions(), REQUEST_CODE);
        return false;
    }
}
