/*
 * Shows a non-cancelable dialog that tracks a delete run, reusing the copy progress layout. The
 * constructor registers progressListener as DeleteDialog's static listener, so this dialog
 * receives the events that DeleteDialog relays from DeleteJob. Each unfinished event writes the
 * file name, path, counts and a percentage. The finished event closes the dialog and clears the
 * static listener. show and dismiss are guarded against a finishing activity and a repeated state.
 */
package com.fennolor.gallery.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.fennolor.gallery.R;
import com.fennolor.gallery.views.CustomTextView;

import java.io.File;

public class DeleteProgressDialog {

    private Dialog dialog;
    private Activity activity;
    private CustomTextView copyItemName;
    private CustomTextView totalItem;
    private CustomTextView fromPath;
    private CustomTextView currentProgressItem;
    private CustomTextView totalProgressCount;
    private Button cancelButton;
    private ProgressBar progressBar;

    /**
     * Initialized before the constructor body runs, so the constructor registers a non-null
     * listener.
     */
    DeleteDialog.DeleteProgressListener progressListener = new DeleteDialog.DeleteProgressListener() {
        @Override
        public void onProgress(File file, int total, int progress, boolean isFinished) {
            if (isFinished) {
                dismiss();
                // Released once the job ends, so the static listener keeps no finished dialog.
                DeleteDialog.setProgressListener(null);
            } else if (file != null) {
                // Reached only for an unfinished event with a file; other unfinished events change
                // nothing.
                copyItemName.setText("" + file.getName());
                totalItem.setText(total+" item(s)");
                fromPath.setText("" + file.getPath());
                currentProgressItem.setText("" + file.getName());
                totalProgressCount.setText(progress + "/" + total);

                // For example, 5 of 20 gives 500 / 20 = 25. A zero total gives 0 instead of
                // dividing by zero.
                int progresscount = total > 0 ? progress * 100 / total : 0;
                progressBar.setProgress(progresscount);
            }
        }
    };

    public DeleteProgressDialog(Activity activity, String mode) {

        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Shares the copy dialog's layout, so the same view ids are looked up.
        dialog.setContentView(R.layout.copy_dialog_layout);
        dialog.setTitle(mode);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        DeleteDialog.setProgressListener(progressListener);

        initViews();
    }

    private void initViews() {

        copyItemName = dialog.findViewById(R.id.copy_item_name);
        totalItem = dialog.findViewById(R.id.total_item);
        CustomTextView totalSize = dialog.findViewById(R.id.total_size);
        fromPath = dialog.findViewById(R.id.from_path);
        currentProgressItem = dialog.findViewById(R.id.current_progress_item);
        totalProgressCount = dialog.findViewById(R.id.total_progress_count);
        progressBar = dialog.findViewById(R.id.copy_progressbar);

        cancelButton = dialog.findViewById(R.id.dialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through cancel does not clear the static listener; only a finished event
                // does.
                dismiss();
            }
        });
    }



    public void dismiss() {

        if (!activity.isFinishing()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public void show() {

        if (!activity.isFinishing()) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

}
