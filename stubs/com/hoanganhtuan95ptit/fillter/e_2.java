package com.hoanganhtuan95ptit.fillter;

/**
 * Stands in for the result listener of an outside photo-editor library's filter tool, which no
 * registry serves; written from its implementer, fragments/EditPhotoFragment. e(path) receives the
 * path of the edited image the tool wrote.
 */
public interface e_2 {
    void e(String path);
}
