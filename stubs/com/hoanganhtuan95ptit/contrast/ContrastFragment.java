package com.hoanganhtuan95ptit.contrast;

import android.graphics.ColorMatrix;

import androidx.fragment.app.Fragment;

import editor.ColorAdjustTool;

/**
 * Stands in for the contrast screen of an outside photo-editor library that no registry serves,
 * written from its caller, fragments/EditPhotoFragment (see editor.ToolFragment and
 * editor.ColorAdjustTool for the shared behaviour). It scales the contrast around mid-grey from 0
 * (flat grey) to 2 with its seek bar and reports the new file to OnContrastListener.onContrastPhotoCompleted(path).
 */
public class ContrastFragment extends ColorAdjustTool {

    /** A contrast screen for the image at inputPath, reporting to listener. */
    public static Fragment create(String inputPath, OnContrastListener listener) {
        return prepare(new ContrastFragment(), inputPath, listener);
    }

    @Override
    protected String toolName() {
        return "contrast";
    }

    @Override
    protected ColorMatrix matrix(float level) {
        ColorMatrix matrix = new ColorMatrix();
        float scale = 1f + level;
        float shift = 128f * (1f - scale);
        matrix.set(new float[]{
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0});
        return matrix;
    }

    @Override
    protected boolean deliver(Object host, String path) {
        if (host instanceof OnContrastListener) {
            ((OnContrastListener) host).onContrastPhotoCompleted(path);
            return true;
        }
        return false;
    }
}
