/*
 * Keeps one process-wide holder for the gallery's section, favorite, temporary and safe picture
 * lists, so every screen works on the same data. newInstance always returns the single instance
 * built by the nested holder class, which the JVM initializes lazily on first access. Getters
 * return the live lists, so edits made through them are seen by every caller.
 */
package com.briverio.gallery.helpers;

import com.briverio.gallery.models.Picture;
import com.briverio.gallery.models.Section;

import java.util.ArrayList;

public class DataHelper {

    private ArrayList<Section> mSectionList = new ArrayList<>();
    private ArrayList<Picture> mFavoriteList = new ArrayList<>();
    private ArrayList<Picture> mTempList = new ArrayList<>();
    private ArrayList<Picture> mSafeList = new ArrayList<>();

    private DataHelper() {
    }

    public static DataHelper newInstance() {
        return SingletonHelper.INSTANCE;
    }

    private static class SingletonHelper {

        private static final DataHelper INSTANCE = new DataHelper();

    }

    public ArrayList<Picture> getFavoriteList() {
        return mFavoriteList;
    }

    public ArrayList<Picture> getSafeList() {
        return mSafeList;
    }

    public ArrayList<Section> getSectionList() {
        return mSectionList;
    }

    public ArrayList<Picture> getTempList() {
        return mTempList;
    }

    /**
     * Clears in place, so any reference obtained earlier from getTempList also becomes empty.
     */
    public void resetTempList() {
        mTempList.clear();
    }

    /**
     * Replaces the reference, so lists fetched earlier keep their old contents and no longer track
     * this field.
     */
    public void setFavoriteList(ArrayList<Picture> favoriteList) {
        mFavoriteList = favoriteList;
    }

    public void setSafeList(ArrayList<Picture> safeList) {
        mSafeList = safeList;
    }

    public void setSectionList(ArrayList<Section> sectionList) {
        mSectionList = sectionList;
    }

    public void setTempList(ArrayList<Picture> tempList) {
        mTempList = tempList;
    }

}
