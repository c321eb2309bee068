/*
 * Asks the user to confirm deleting a list of paths. On confirmation it checks access on the first
 * path's parent folder, then creates a DeleteProgressDialog and a DeleteJob. Job events go to the
 * static progressListener, which the progress dialog registers when it is constructed. The
 * finished event also triggers the per-instance completeListener. Each call to showDeleteConfirm
 * builds and shows a new confirm dialog.
 */
package com.fennolor.gallery.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.fennolor.gallery.R;
import com.fennolor.gallery.fileops.DeleteJob;
import com.fennolor.gallery.fileops.PermissionChecker;

import java.io.File;
import java.util.ArrayList;

public class DeleteDialog {

    private Dialog dialog;
    private Activity activity;

    public interface DeleteProgressListener {
        void onProgress(File file, int total, int progress, boolean isFinished);
    }

    /**
     * Static, so one receiver serves all instances: the most recently set listener gets every
     * event, and a null listener drops progress.
     */
    private static DeleteProgressListener progressListener;

    public static void setProgressListener(DeleteProgressListener listener) {
        progressListener = listener;
    }

    public DeleteDialog(Activity activity) {
        this.activity = activity;
    }

    public void showDeleteConfirm(ArrayList<String> paths) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.show();

        Button cancelButton = dialog.findViewById(R.id.cancel);
        Button delete = dialog.findViewById(R.id.remove);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list makes the delete button do nothing and leaves the dialog open.
                if (paths.size() > 0) {
                    try {
                        PermissionChecker permissionChecker=new PermissionChecker(activity);
                        // Only the first path's parent folder is checked, and that single result
                        // governs the whole list.
                        int accessModes= permissionChecker.checkPermission(new File(paths.get(0)).getParentFile(),activity);

                        // A result of 2 shows a message and creates no job; 0 and 1 both proceed;
                        // any other value just closes the dialog.
                        if(accessModes==2)
                        {
                            Toast.makeText(activity,"Please give a permission for file operation",Toast.LENGTH_SHORT).show();
                        }
                        else if(accessModes==1 ||accessModes==0)
                        {
                            // Constructed before the job so its listener is already in the static
                            // field when the job reports.
                            DeleteProgressDialog progressDialog = new DeleteProgressDialog(activity, "Deleting Files");
                            new DeleteJob(activity, paths).setListener(new DeleteJob.DeleteListener() {
                                @Override
                                public void onFileDeleted(File file, int total, int progress, boolean isFinished) {
                                    // Прогресс для диалога
                                    if (progressListener != null) {
                                        progressListener.onProgress(file, total, progress, isFinished);
                                    }

                                    // Завершение
                                    if (isFinished && completeListener != null) {
                                        // completeListener is read when the finished event
                                        // arrives, so a listener set after showDeleteConfirm still
                                        // receives it.
                                        completeListener.onComplete();
                                    }
                                }
                            });

                            progressDialog.show();

                        }

                        // Reached for every access result. An exception before it leaves the
                        // dialog open and shows a message.
                        dialog.dismiss();
                    } catch (Exception e) {
                        Toast.makeText(activity, "Unable to delete files due to some problem occurred.", Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    public void setCompleteListener(DeleteCompleteListener listener) {
        this.completeListener = listener;
    }

    /**
     * Per instance, unlike progressListener; while it is null, completion is not reported.
     */
    private DeleteCompleteListener completeListener;

    public interface DeleteCompleteListener {
        void onComplete();
    }

}
