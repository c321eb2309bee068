package com.hoanganhtuan95ptit.fillter;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import editor.ToolFragment;

/**
 * Stands in for the filter screen of an outside photo-editor library that no registry serves,
 * written from its caller, fragments/EditPhotoFragment (see editor.ToolFragment for the shared
 * behaviour). It applies a colour filter (grayscale or sepia; a button switches them) and reports
 * the new file to OnFilterListener.onFilterPhotoCompleted(path).
 */
public class FilterFragment extends ToolFragment {

    private static final String[] NAMES = {"Grayscale", "Sepia"};
    private static final String STATE_FILTER = "editor.filter";
    private int filter;

    /** A filter screen for the image at inputPath, reporting to listener. */
    public static Fragment create(String inputPath, OnFilterListener listener) {
        return prepare(new FilterFragment(), inputPath, listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            filter = savedInstanceState.getInt(STATE_FILTER, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_FILTER, filter);
    }

    @Override
    protected String toolName() {
        return "filter";
    }

    @Override
    protected void addControls(LinearLayout controls) {
        Button button = addButton(controls, NAMES[filter], null);
        button.setOnClickListener(v -> {
            filter = (filter + 1) % NAMES.length;
            button.setText(NAMES[filter]);
            updatePreview();
        });
    }

    @Override
    protected Bitmap edit(Bitmap source) {
        ColorMatrix matrix = new ColorMatrix();
        if (filter == 0) {
            matrix.setSaturation(0f);
        } else {
            matrix.set(new float[]{
                    0.393f, 0.769f, 0.189f, 0, 0,
                    0.349f, 0.686f, 0.168f, 0, 0,
                    0.272f, 0.534f, 0.131f, 0, 0,
                    0, 0, 0, 1, 0});
        }
        return applyColorMatrix(source, matrix);
    }

    @Override
    protected boolean deliver(Object host, String path) {
        if (host instanceof OnFilterListener) {
            ((OnFilterListener) host).onFilterPhotoCompleted(path);
            return true;
        }
        return false;
    }
}
