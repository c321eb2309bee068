package com.hoanganhtuan95ptit.saturation;

/**
 * Stands in for the result listener of an outside photo-editor library's saturation tool, which no
 * registry serves; written from its implementer, fragments/EditPhotoFragment. onSaturationPhotoCompleted(path) receives the
 * path of the edited image the tool wrote.
 */
public interface OnSaturationListener {
    void onSaturationPhotoCompleted(String path);
}
