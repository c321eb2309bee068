package com.hoanganhtuan95ptit.crop;

/**
 * Stands in for the result listener of an outside photo-editor library's crop tool, which no
 * registry serves; written from its implementer, fragments/EditPhotoFragment. onCropPhotoCompleted(path) receives
 * the path of the edited image the tool wrote.
 */
public interface OnCropListener {
    void onCropPhotoCompleted(String path);
}
