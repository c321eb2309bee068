/*
 * Plain mutable holder for one album's summary: modification time, name, folder path, thumbnail
 * path and image count. Each value sits in a private field with a matching getter and setter, and
 * nothing checks what is stored.
 */
package com.fennolor.gallery.model;

public class AlbumInfo {
    private long modifiedTime;
    private String name;
    private String path;
    private String thumbPath;
    /**
     * Holds whatever setImageCount last stored; nothing here recounts the folder.
     */
    private int imageCount;

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getName() {
        return name;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getPath() {
        return path;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public void setVisible(boolean valueOf) {

    }
}
