package com.hoanganhtuan95ptit.brightness;

import android.graphics.ColorMatrix;

import androidx.fragment.app.Fragment;

import editor.ColorAdjustTool;

/**
 * Stands in for the brightness screen of an outside photo-editor library that no registry serves,
 * written from its caller, fragments/EditPhotoFragment (see editor.ToolFragment and
 * editor.ColorAdjustTool for the shared behaviour). It shifts red, green and blue by -128 to +128
 * with its seek bar and reports the new file to OnBrightnessListener.onBrightnessPhotoCompleted(path).
 */
public class BrightnessFragment extends ColorAdjustTool {

    /** A brightness screen for the image at inputPath, reporting to listener. */
    public static Fragment create(String inputPath, OnBrightnessListener listener) {
        return prepare(new BrightnessFragment(), inputPath, listener);
    }

    @Override
    protected String toolName() {
        return "brightness";
    }

    @Override
    protected ColorMatrix matrix(float level) {
        ColorMatrix matrix = new ColorMatrix();
        float shift = 128f * level;
        matrix.set(new float[]{
                1, 0, 0, 0, shift,
                0, 1, 0, 0, shift,
                0, 0, 1, 0, shift,
                0, 0, 0, 1, 0});
        return matrix;
    }

    @Override
    protected boolean deliver(Object host, String path) {
        if (host instanceof OnBrightnessListener) {
            ((OnBrightnessListener) host).onBrightnessPhotoCompleted(path);
            return true;
        }
        return false;
    }
}
