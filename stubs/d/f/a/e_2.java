package d.f.a;

/**
 * Stands in for the result listener of an outside photo-editor library's crop tool, which no
 * registry serves; written from its implementer, fragments/EditPhotoFragment. d(path) receives
 * the path of the edited image the tool wrote.
 */
public interface e_2 {
    void d(String path);
}
