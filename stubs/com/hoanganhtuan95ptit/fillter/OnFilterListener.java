package com.hoanganhtuan95ptit.fillter;

/**
 * Stands in for the result listener of an outside photo-editor library's filter tool, which no
 * registry serves; written from its implementer, fragments/EditPhotoFragment. onFilterPhotoCompleted(path) receives the
 * path of the edited image the tool wrote.
 */
public interface OnFilterListener {
    void onFilterPhotoCompleted(String path);
}
