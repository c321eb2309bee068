package com.hoanganhtuan95ptit.rotate;

/**
 * Stands in for the result listener of an outside photo-editor library's rotate tool, which no
 * registry serves; written from its implementer, fragments/EditPhotoFragment. onRotatePhotoCompleted(path) receives the
 * path of the edited image the tool wrote.
 */
public interface OnRotateListener {
    void onRotatePhotoCompleted(String path);
}
