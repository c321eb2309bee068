package com.hoanganhtuan95ptit.crop;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import editor.ToolFragment;

/**
 * Stands in for the crop screen of an outside photo-editor library that no registry serves,
 * written from its caller, fragments/EditPhotoFragment (see editor.ToolFragment for the shared
 * behaviour). It crops the largest centred region of the chosen ratio (1:1, 4:3, 3:4 or 16:9;
 * a button cycles through them) and reports the new file to OnCropListener.onCropPhotoCompleted(path).
 */
public class CropFragment extends ToolFragment {

    private static final int[][] RATIOS = {{1, 1}, {4, 3}, {3, 4}, {16, 9}};
    private static final String STATE_RATIO = "editor.ratio";
    private int ratio;

    /** A crop screen for the image at inputPath, reporting to listener. */
    public static Fragment create(String inputPath, OnCropListener listener) {
        return prepare(new CropFragment(), inputPath, listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            ratio = savedInstanceState.getInt(STATE_RATIO, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_RATIO, ratio);
    }

    @Override
    protected String toolName() {
        return "crop";
    }

    @Override
    protected void addControls(LinearLayout controls) {
        Button button = addButton(controls, label(), null);
        button.setOnClickListener(v -> {
            ratio = (ratio + 1) % RATIOS.length;
            button.setText(label());
            updatePreview();
        });
    }

    private String label() {
        return "Ratio " + RATIOS[ratio][0] + ":" + RATIOS[ratio][1];
    }

    @Override
    protected Bitmap edit(Bitmap source) {
        return cropCentre(source, RATIOS[ratio][0], RATIOS[ratio][1]);
    }

    @Override
    protected boolean deliver(Object host, String path) {
        if (host instanceof OnCropListener) {
            ((OnCropListener) host).onCropPhotoCompleted(path);
            return true;
        }
        return false;
    }
}
