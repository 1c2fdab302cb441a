/*
 * Groups pictures under one date label and timestamp, and can travel as a Parcelable. Parceling
 * writes the picture list, then the timestamp as a primitive long, then the date string, and the
 * Parcel constructor reads them back in that same order.
 */
package com.briverio.gallery.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.briverio.gallery.utils.Logs;

import java.util.ArrayList;

public class Section implements Parcelable {
    private String mDate;
    private ArrayList<Picture> mPictureList = new ArrayList<>();
    private Long mTimeStamp;


    public Section() {
    }


    protected Section(Parcel in) {
        // Picture's class loader lets the parcel build each Picture through its CREATOR when the
        // list is rebuilt.
        mPictureList = in.readArrayList(Picture.class.getClassLoader());
        mTimeStamp = in.readLong();
        mDate = in.readString();
    }

    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDate() {
        return mDate;
    }

    public ArrayList<Picture> getPictureList() {
        return mPictureList;
    }

    public Long getTimeStamp() {
        return mTimeStamp;
    }


    public void setDate(String date) {
        mDate = date;
    }

    public void setPictureList(ArrayList<Picture> list) {
        mPictureList = list;
    }

    public void setTimeStamp(Long timeStamp) {
        mTimeStamp = timeStamp;
    }

    /**
     * Logs the date and picture count under the tag Data; it returns nothing.
     */
    public void tostring() {
        Logs.printLogs("Data", getDate() + " Photos: " + getPictureList().size());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // written as a flat list so that readArrayList restores the pictures themselves
        parcel.writeList(mPictureList);
        parcel.writeLong(mTimeStamp);
        parcel.writeString(mDate);
    }
}
