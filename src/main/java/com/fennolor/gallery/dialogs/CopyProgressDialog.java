/*
 * Displays a non-cancelable progress dialog for a file copy or move that runs elsewhere. The
 * constructor registers callback as ImagesFragment's static progress listener. Each event is
 * posted to the UI thread, where updateProgress writes the item name, paths, counts, size and a
 * percentage. A finished event shows a toast and closes the dialog. show and dismiss both check
 * that the activity is not finishing and that the dialog is in the matching state, so repeated
 * calls do nothing.
 */
package com.fennolor.gallery.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fennolor.gallery.R;
import com.fennolor.gallery.fragments.ImagesFragment;
import com.fennolor.gallery.utils.MediaUtils;
import com.fennolor.gallery.views.CustomTextView;

import java.io.File;

public class CopyProgressDialog {

    private Dialog dialog;
    private Activity activity;
    private CustomTextView copyItemName;
    private CustomTextView totalItem;
    private CustomTextView totalSize;
    private CustomTextView fromPath;
    private CustomTextView toPath;
    private CustomTextView currentProgressItem;
    private CustomTextView totalProgressCount;
    private Button cancelButton;
    private ProgressBar progressBar;

    public CopyProgressDialog(Activity activity, String mode) {

        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.copy_dialog_layout);
        dialog.setTitle(mode);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        // Field initializers run before the constructor body, so callback is already non-null when
        // it is registered here. Nothing in this class unregisters it.
        ImagesFragment.setProgressListener(callback);

        initViews();
    }

    private void initViews() {

        copyItemName = dialog.findViewById(R.id.copy_item_name);
        totalItem = dialog.findViewById(R.id.total_item);
        totalSize = dialog.findViewById(R.id.total_size);
        fromPath = dialog.findViewById(R.id.from_path);
        toPath = dialog.findViewById(R.id.to_path);
        currentProgressItem = dialog.findViewById(R.id.current_progress_item);
        totalProgressCount = dialog.findViewById(R.id.total_progress_count);
        progressBar = dialog.findViewById(R.id.copy_progressbar);
        cancelButton = dialog.findViewById(R.id.dialog_cancel);
        // Cancel only closes the dialog and sends no signal to the operation reporting progress.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Wraps every event in runOnUiThread so the views are updated on the UI thread, whatever
     * thread reports the progress.
     */
    ImagesFragment.FileOperationListener callback = (sourcePath, targetPath, itemCount, currentProgress, totalBytes, copiedBytes, moved, isFinished) -> {
       activity.runOnUiThread(() -> updateProgress(sourcePath, targetPath, itemCount, currentProgress, totalBytes, copiedBytes, moved, isFinished));
    };

    private void updateProgress(File sourcePath, File targetPath, int totalItems, int currentItem, long totalBytes, long copiedBytes, boolean moved, boolean isFinished) {

        // A finished event wins over any path data: the bar jumps to 100, a toast shows and the
        // dialog closes. Its totalItems is the number of items that could not be copied.
        if (isFinished) {
            progressBar.setProgress(100);
            Toast.makeText(activity, totalItems > 0 ? totalItems + " item(s) could not be copied." : "Files copied successfully.", Toast.LENGTH_LONG).show();
            dismiss();
        } else if (sourcePath != null && targetPath != null) {
            // Reached only when both paths are non-null; an unfinished event missing either path
            // changes nothing on screen.
            copyItemName.setText("" + sourcePath.getName());
            totalItem.setText(totalItems + " items");
            totalSize.setText(MediaUtils.formatFileSize(totalBytes));
            fromPath.setText("" + sourcePath.getPath());
            toPath.setText("" + targetPath.getPath());
            currentProgressItem.setText("" + sourcePath.getName());
            totalProgressCount.setText(currentItem + "/" + totalItems);

            // Integer percentage of items done. For example, item 3 of 8 gives 300 / 8 = 37. A
            // zero total yields 0 instead of dividing by zero.
            int progress = totalItems > 0 ? currentItem * 100 / totalItems : 0;
            progressBar.setProgress(progress);
        }
    }

    public void dismiss() {

        // Skips dismissing once the activity is finishing, and skips a dialog that is not showing.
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
