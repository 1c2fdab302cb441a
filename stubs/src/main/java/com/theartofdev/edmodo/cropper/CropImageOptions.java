// Stand-in for com.theartofdev.edmodo.cropper.CropImageOptions: the options the app sets for CropImageActivity.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CropImageOptions implements Parcelable {

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };

    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    /**
     * Defaults to ON, the only value in this stub; the library defaults to ON_TOUCH.
     */
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON;
    /** When true the crop is the largest centred aspectRatioX:aspectRatioY rectangle, else the whole picture. */
    public boolean fixAspectRatio;
    /**
     * Not checked here; the library's validate() rejects a fixed ratio of 0 or less.
     */
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public int backgroundColor;
    public String activityTitle = "";
    public int activityMenuIconColor;
    /** Where the crop is written; null: a new file in the cache dir. */
    public Uri outputUri;
    public String cropMenuCropButtonTitle;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        cropShape = CropImageView.CropShape.values()[in.readInt()];
        guidelines = CropImageView.Guidelines.values()[in.readInt()];
        fixAspectRatio = in.readInt() != 0;
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        backgroundColor = in.readInt();
        activityTitle = in.readString();
        activityMenuIconColor = in.readInt();
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        cropMenuCropButtonTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cropShape.ordinal());
        dest.writeInt(guidelines.ordinal());
        dest.writeInt(fixAspectRatio ? 1 : 0);
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        dest.writeInt(backgroundColor);
        dest.writeString(activityTitle);
        dest.writeInt(activityMenuIconColor);
        dest.writeParcelable(outputUri, flags);
        dest.writeString(cropMenuCropButtonTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
