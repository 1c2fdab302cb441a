/*
 * Model of one media item that can be passed between screens as Serializable or Parcelable. The
 * parcel carries name, path, size, date, the selected and favorite flags and the media type; the
 * Uri and location are not written, so they come back null after unparceling. Identity is the file
 * path: equals and hashCode both use it, so lists and sets treat two objects with the same path as
 * one item.
 */
package com.briverio.gallery.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.briverio.gallery.utils.Logs;

import java.io.Serializable;

public class Picture implements Serializable, Parcelable {

    private String picturName;
    private String picturePath;
    private String pictureSize;
    private Uri imageUri;

    private Boolean favorite = false;

    private int MEDIA_TYPE = 0;
    private Boolean selected = false;
    private String location;
    private String dateUpdated;


    public Picture() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a flag comes back true only
     * when its int is 1.
     */
    protected Picture(Parcel in) {
        picturName = in.readString();
        picturePath = in.readString();
        pictureSize = in.readString();
        dateUpdated = in.readString();
        selected = in.readInt() == 1;
        favorite = in.readInt() == 1;
        MEDIA_TYPE = in.readInt();
    }

    /**
     * Lets Android rebuild Picture objects and arrays from a parcel, as the Parcelable contract
     * requires.
     */
    public static final Creator<Picture> CREATOR = new Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel in) {
            return new Picture(in);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };

    public Picture(String name, String path, String size, Uri uri) {
        picturName = name;
        picturePath = path;
        pictureSize = size;
        imageUri = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (!(obj instanceof Picture)) {
            return false;
        }
        Picture p = (Picture) obj;
        // A picture with a null path equals nothing, not even itself, and hashCode gives 0 for it;
        // otherwise matching paths mean equal regardless of name, size or flags.
        return getPicturePath() != null && getPicturePath().equals(p.getPicturePath());
    }

    @Override
    public int hashCode() {
        return picturePath == null ? 0 : picturePath.hashCode();
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public Boolean getFavorite() {

        return favorite;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public String getLocation() {
        return location;
    }

    public int getMEDIA_TYPE() {
        return MEDIA_TYPE;
    }

    public String getPicturName() {
        return picturName;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public String getPictureSize() {
        return pictureSize;
    }

    /**
     * Returns the boxed flag, false by default and changed only through setSelected or
     * unparceling.
     */
    public Boolean isSelected() {
        return selected;
    }

    public void print(String tag) {
        Logs.printLogs(tag, "Name: " + getPicturName() + " Date: " + getDateUpdated() + " Size: " + getPictureSize());
    }

    public void setDateUpdated(String updatedDate) {
        this.dateUpdated = updatedDate;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMEDIA_TYPE(int mEDIA_TYPE) {
        this.MEDIA_TYPE = mEDIA_TYPE;
    }

    public void setPicturName(String s) {
        picturName = s;
    }

    public void setPicturePath(String s) {
        picturePath = s;
    }

    public void setPictureSize(String s) {
        pictureSize = s;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(picturName);
        parcel.writeString(picturePath);
        parcel.writeString(pictureSize);
        parcel.writeString(dateUpdated);
        if (selected)
            parcel.writeInt(1);
        else
            parcel.writeInt(0);
        if (favorite)
            parcel.writeInt(1);
        else
            parcel.writeInt(0);

        parcel.writeInt(MEDIA_TYPE);


    }
}
