/*
 * Starts deleting the given paths on a background task as soon as it is constructed. DeleteTask
 * hands the list to a FileDeleter on the worker thread, which sends per-file progress to the
 * listener. Once that finishes, one completion call follows on the UI thread with a null file,
 * zero counts and completed true.
 */
package com.fennolor.gallery.fileops;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

public class DeleteJob {

    private DeleteListener listener;

    public DeleteJob(Context context, ArrayList<String> files) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("files", files);
        (new DeleteTask()).execute(bundle);
    }

    public void setListener(DeleteJob.DeleteListener listener) {
        this.listener = listener;
    }

    public class DeleteTask extends AsyncTask<Bundle, Void, Integer> {

        private FileDeleter deleter;
        ArrayList<String> files;

        private void notifyListener(File currentFile, int itemCount, int deletedCount, boolean delCompleted) {
            DeleteJob.this.listener.onFileDeleted(currentFile, itemCount, deletedCount, delCompleted);
        }

        protected Integer doInBackground(Bundle... params) {
            int id = params[0].getInt("id");
            this.files = params[0].getStringArrayList("files");
            // FileDeleter gets whatever listener is set at the moment this runs on the worker
            // thread.
            this.deleter = new FileDeleter(DeleteJob.this.listener);
            this.deleter.deleteAll(this.files);
            return id;
        }

        /**
         * notifyListener calls the listener with no null check, so setListener must have run
         * before the task finishes.
         */
        public void onPostExecute(Integer id) {
            this.notifyListener(null, 0, 0, true);
        }
    }

    public interface DeleteListener {
        void onFileDeleted(File file, int fileCount, int deletedCount, boolean completed);
    }
}
