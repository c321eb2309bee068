/*
 * Describes one gallery image: its bucket, file, thumbnail and edit paths, size, dates, and the
 * selected and favorite flags. The fields are public and are also reached through getters and
 * setters. The class implements Parcelable so an image can pass between Android components.
 * writeToParcel flattens the fields in a fixed order, the Parcel constructor reads them back in
 * that same order, and CREATOR is what Android calls to rebuild instances.
 */
package com.fennolor.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class GalleryImage implements Parcelable {
    public String bucketName;
    /**
     * AppController uses this as the match key, ignoring case, when it drops an entry from the
     * recent or favorite lists.
     */
    public String bucketId;
    public long dateAdded;
    public String mimeType;
    public String displayName;
    public String filePath;
    public String folderName;
    public String thumbPath;
    public long size;
    /**
     * Unlike the other fields, this goes into a parcel as a Serializable object, since Parcel has
     * no dedicated Date writer.
     */
    public Date dateTaken;
    public String editedPath;
    public boolean selected;
    public boolean favorite;

    public String getThumbPath() {
        return thumbPath;
    }

    public String getEditedPath() {
        return editedPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getSize() {
        return size;
    }

    public Date getDateTaken() {
        return dateTaken;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setEditedPath(String editedPath) {
        this.editedPath = editedPath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDateTaken(Date dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(bucketName);
        parcel.writeString(bucketId);
        parcel.writeLong(dateAdded);
        parcel.writeString(mimeType);
        parcel.writeString(displayName);
        parcel.writeString(filePath);
        parcel.writeString(folderName);
        parcel.writeString(thumbPath);
        parcel.writeLong(size);
        parcel.writeSerializable(dateTaken);
        parcel.writeString(editedPath);

        // Each boolean goes out as one byte, 1 or 0; the reader treats any non-zero byte as true.
        parcel.writeByte((byte) (selected ? 1 : 0));
        parcel.writeByte((byte) (favorite ? 1 : 0));
    }

    /**
     * Keeps plain construction working alongside the Parcel constructor, for example when Gson
     * rebuilds stored lists in AppController.
     */
    public GalleryImage() {
    }

    protected GalleryImage(Parcel in) {
        bucketName = in.readString();
        bucketId = in.readString();
        dateAdded = in.readLong();
        mimeType = in.readString();
        displayName = in.readString();
        filePath = in.readString();
        folderName = in.readString();
        thumbPath = in.readString();
        size = in.readLong();
        dateTaken = (Date) in.readSerializable();
        editedPath = in.readString();

        selected = in.readByte() != 0;
        favorite = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name to recreate instances; newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<GalleryImage> CREATOR = new Parcelable.Creator<GalleryImage>() {
        @Override
        public GalleryImage createFromParcel(Parcel source) {
            return new GalleryImage(source);
        }

        @Override
        public GalleryImage[] newArray(int size) {
            return new GalleryImage[size];
        }
    };
}
