/*
 * Shows a single-choice dialog of slideshow effects with the stored effect index preselected. The
 * chosen index is saved through AppController, and then an optional listener is notified. The
 * positive button only closes the dialog, because the choice is handled in the selection callback.
 */
package com.fennolor.gallery.utils;

import android.content.Context;
import android.view.View;

import com.fennolor.gallery.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class EffectDialogHelper {

    Context context;
    /**
     * When non-null, this is called after each selection is stored. When null, no callback runs.
     */
    EffectListener listener;

    public interface EffectListener {
        public void onEffectSelected();
    }

    public EffectDialogHelper(Context context) {
        this.context = context;
    }

    private int getEffectIndex() {
        return AppController.getSlideshowEffect();
    }

    public void showEffectDialog() {

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.title(R.string.effectdialogtitle);
        dialog.items(R.array.imageside_effects);
        // The preselected row is the index currently held by AppController, so reopening the
        // dialog shows the last saved choice.
        dialog.itemsCallbackSingleChoice(getEffectIndex(), new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // The index is stored before the listener runs, so the listener can read the new
                // effect from AppController.
                AppController.setSlideshowEffect(which);
                if (listener != null) {
                    listener.onEffectSelected();
                }
                // Returning true accepts the selection.
                return true;
            }
        });
        dialog.positiveText(R.string.choose);
        dialog.show();
        // The positive button's handler does nothing, because the choice was already saved in
        // onSelection.
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
            }
        });
    }
}
