package com.hoanganhtuan95ptit.contrast;

/**
 * Stands in for the result listener of an outside photo-editor library's contrast tool, which no
 * registry serves; written from its implementer, fragments/EditPhotoFragment. onContrastPhotoCompleted(path) receives the
 * path of the edited image the tool wrote.
 */
public interface OnContrastListener {
    void onContrastPhotoCompleted(String path);
}
