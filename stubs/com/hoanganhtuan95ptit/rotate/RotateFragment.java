package com.hoanganhtuan95ptit.rotate;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import editor.ToolFragment;

/**
 * Stands in for the rotate screen of an outside photo-editor library that no registry serves,
 * written from its caller, fragments/EditPhotoFragment (see editor.ToolFragment for the shared
 * behaviour). It rotates by 90° clockwise, once more for each tap of its button, and reports the
 * new file to OnRotateListener.onRotatePhotoCompleted(path).
 */
public class RotateFragment extends ToolFragment {

    private static final String STATE_TURNS = "editor.turns";
    private int turns = 1;

    /** A rotate screen for the image at inputPath, reporting to listener. */
    public static Fragment create(String inputPath, OnRotateListener listener) {
        return prepare(new RotateFragment(), inputPath, listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            turns = savedInstanceState.getInt(STATE_TURNS, 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TURNS, turns);
    }

    @Override
    protected String toolName() {
        return "rotate";
    }

    @Override
    protected void addControls(LinearLayout controls) {
        addButton(controls, "Rotate 90°", v -> {
            turns = (turns + 1) % 4;
            updatePreview();
        });
    }

    @Override
    protected Bitmap edit(Bitmap source) {
        return rotate(source, turns);
    }

    @Override
    protected boolean deliver(Object host, String path) {
        if (host instanceof OnRotateListener) {
            ((OnRotateListener) host).onRotatePhotoCompleted(path);
            return true;
        }
        return false;
    }
}
