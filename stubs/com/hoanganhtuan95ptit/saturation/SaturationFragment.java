package com.hoanganhtuan95ptit.saturation;

import android.graphics.ColorMatrix;

import androidx.fragment.app.Fragment;

import editor.ColorAdjustTool;

/**
 * Stands in for the saturation screen of an outside photo-editor library that no registry serves,
 * written from its caller, fragments/EditPhotoFragment (see editor.ToolFragment and
 * editor.ColorAdjustTool for the shared behaviour). It scales the colour saturation from 0 (grey)
 * to 2 (twice as vivid) with its seek bar and reports the new file to OnSaturationListener.onSaturationPhotoCompleted(path).
 */
public class SaturationFragment extends ColorAdjustTool {

    /** A saturation screen for the image at inputPath, reporting to listener. */
    public static Fragment create(String inputPath, OnSaturationListener listener) {
        return prepare(new SaturationFragment(), inputPath, listener);
    }

    @Override
    protected String toolName() {
        return "saturation";
    }

    @Override
    protected ColorMatrix matrix(float level) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1f + level);
        return matrix;
    }

    @Override
    protected boolean deliver(Object host, String path) {
        if (host instanceof OnSaturationListener) {
            ((OnSaturationListener) host).onSaturationPhotoCompleted(path);
            return true;
        }
        return false;
    }
}
