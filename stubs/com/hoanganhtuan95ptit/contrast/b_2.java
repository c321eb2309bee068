package com.hoanganhtuan95ptit.contrast;

/**
 * Stands in for the result listener of an outside photo-editor library's contrast tool, which no
 * registry serves; written from its implementer, fragments/EditPhotoFragment. i(path) receives the
 * path of the edited image the tool wrote.
 */
public interface b_2 {
    void i(String path);
}
