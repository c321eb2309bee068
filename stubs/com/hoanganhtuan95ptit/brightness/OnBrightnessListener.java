package com.hoanganhtuan95ptit.brightness;

/**
 * Stands in for the result listener of an outside photo-editor library's brightness tool, which no
 * registry serves; written from its implementer, fragments/EditPhotoFragment. onBrightnessPhotoCompleted(path) receives the
 * path of the edited image the tool wrote.
 */
public interface OnBrightnessListener {
    void onBrightnessPhotoCompleted(String path);
}
