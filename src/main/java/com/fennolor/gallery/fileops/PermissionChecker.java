/*
 * Decides, before a file operation starts, how a target folder can be written: through java.io,
 * through the granted tree via FileHelper, or not yet. In the last case it asks the user for a
 * tree.
 */
package com.fennolor.gallery.fileops;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * Tells whether files can be written into a folder before a copy, move or delete starts.
 */
public class PermissionChecker {

    /**
     * Used to look the folder up in the tree; the tree request itself goes through the activity
     * argument.
     */
    private final Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * 1 when java.io can write folder; 0 when it can be written through the document tree the
     * user granted (a removable volume); 2 when neither, after asking the activity's user to pick
     * the volume's tree with request code 3 (GalleryMainActivity stores the answer, so a later try
     * gets 0). activity is the screen to ask from; when it is no Activity nothing is asked.
     */
    public int checkPermission(File folder, Context activity) {
        if (FileHelper.isWritable(folder)) {
            return 1;
        }
        DocumentFile document = FileHelper.getDocumentFile(folder, true, false, context);
        if (document != null && document.canWrite()) {
            return 0;
        }
        if (activity instanceof Activity) {
            ((Activity) activity).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 3);
        }
        return 2;
    }
}
