/*
 * Deletes files and directory trees from disk, and removes each deleted file from the media store
 * and from the app's recent and favourite lists. deleteAll first runs countItems to set fileCount,
 * then passes each path to deleteRecursive in order. Inside directories, each deleted file raises
 * deletedCount and sends a progress call that carries fileCount as the total. A null listener
 * turns these calls into no-ops.
 */
package com.fennolor.gallery.fileops;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.fennolor.gallery.utils.AppController;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

class FileDeleter {


    /**
     * Total files found by countItems, sent as itemCount in every progress call; it stays zero if
     * counting failed.
     */
    int fileCount = 0;
    /**
     * Running total across all paths of one deleteAll; never reset.
     */
    int deletedCount = 0;
    int folderCount = 0;
    boolean running;
    private final FileStats stats;
    private DeleteJob.DeleteListener listener;

    public FileDeleter(DeleteJob.DeleteListener deleteListener) {
        this.listener = deleteListener;
        this.stats = new FileStats();
    }

    private void notifyListener(File currentFile, int itemCount, int deletedCount, boolean delCompleted) {
        if (this.listener != null) {
            this.listener.onFileDeleted(currentFile, itemCount, deletedCount, delCompleted);
        }

    }

    void reportProgress(File file, int count) {
        this.notifyListener(file, this.fileCount, count, false);
    }

    public void deleteFromMediaStore(File file) {
        ContentResolver resolver = AppController.getInstance().getApplicationContext().getContentResolver();
        // A failure to update the recent or favourite list is only printed, so the media store row
        // is still removed.
        try {
            AppController.removeRecentImage(file.getPath());
        } catch (JSONException recentError) {
            recentError.printStackTrace();
        }

        try {
            AppController.removeFavImage(file.getPath());
        } catch (JSONException favError) {
            favError.printStackTrace();
        }

        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (Exception pathError) {
            canonicalPath = file.getAbsolutePath();
        }

        Uri uri = MediaStore.Files.getContentUri("external");
        // Rows are matched on their stored data path, canonical path first. The absolute path is
        // tried only when nothing matched and it differs from the canonical one, as with a path
        // through a symbolic link.
        if (resolver.delete(uri, "_data=?", new String[]{canonicalPath}) == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri, "_data=?", new String[]{absolutePath});
            }
        }
    }

    public void deleteRecursive(File fileOrDirectory) {
        // A path given directly as a file is deleted without being counted or reported.
        if (fileOrDirectory.exists() && fileOrDirectory.isFile()) {
            this.deleteFromMediaStore(fileOrDirectory);
            fileOrDirectory.delete();
        } else if (fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            // An empty directory is removed here, so the exists check at the end fails and it gets
            // no progress call.
            if (children != null && children.length == 0) {
                fileOrDirectory.delete();
            }

            if (children != null && children.length > 0) {
                for (int i = 0; i < children.length; ++i) {
                    File file = new File(fileOrDirectory.getAbsolutePath() + "/" + children[i]);
                    if (file.isDirectory()) {
                        this.deleteRecursive(file);
                    } else if (file.isFile()) {
                        // Counted before deleting, so a file that fails to delete is still
                        // counted.
                        ++this.deletedCount;
                        this.deleteFromMediaStore(file);
                        file.delete();
                        this.reportProgress(file, this.deletedCount);
                    }
                }
            }
            // Reports the current total after a non-empty directory is itself removed.
            if (fileOrDirectory.exists() && fileOrDirectory.delete()) {
                reportProgress(fileOrDirectory, deletedCount);
            }
        }
    }

    public void deleteAll(ArrayList<String> paths) {
        try {
            // A failed count leaves fileCount at zero, and deletion goes on.
            this.countItems(paths);
        } catch (Exception ignored) {
        }

        int i = 0;

        // The index advances only after a path succeeds. The first exception ends the loop, so the
        // paths after it are left untouched.
        while (i < paths.size()) {
            File file = new File((String) paths.get(i));
            try {
                this.deleteRecursive(file);
                ++i;
            } catch (Exception deleteError) {
                deleteError.printStackTrace();
                Log.e("Delete", "Got exception checkout :- " + deleteError.getMessage());
                break;
            }
        }

    }

    long countItems(ArrayList<String> paths) {
        // run() executes the counting on the calling thread
        (new Thread(new Runnable() {
            public void run() {
                int fileCount = 0;
                int folderCount = 0;

                try {
                    for (int i = 0; i < paths.size(); ++i) {
                        File file = new File((String) paths.get(i));
                        // Index 0 holds files and index 1 folders; shorter arrays add nothing. For
                        // example, counts {3, 1} and {2} give fileCount 5 and folderCount 1.
                        int[] allCount = FileDeleter.this.stats.countFilesAndFolders((String) paths.get(i));
                        if (allCount.length > 0) {
                            fileCount += allCount[0];
                        }

                        if (allCount.length > 1) {
                            folderCount += allCount[1];
                        }

                    }
                } catch (Exception ignored) {
                }

                // An exception above keeps the partial sums reached so far.
                FileDeleter.this.fileCount = fileCount;
                FileDeleter.this.folderCount = folderCount;
                FileDeleter.this.running = false;
            }
        })).run();
        Log.d("Total files and Folders", "Folders :- " + this.folderCount + " Files :- " + this.fileCount);
        return (long) this.fileCount;
    }
}
