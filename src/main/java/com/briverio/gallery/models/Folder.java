/*
 * Plain model of one media folder: its path, display name, how many media items it holds, and its
 * first item with that item's type. Fields start as empty strings and zero, so a
 * default-constructed Folder holds no nulls until a setter passes one.
 */
package com.briverio.gallery.models;

public class Folder {

    private String path = "";
    private String folderName = "";
    private int numberOfMedia = 0;
    private String  firstMedia= "";
    private int firstMediaType = 0;

    public Folder() {

    }

    public Folder(String path, String folderName) {
        this.path = path;
        this.folderName = folderName;
    }

    /**
     * Adds one to the media count, an alternative to setting the total through setNumberOfMedia.
     */
    public void addpics() {
        numberOfMedia++;

    }

    public String getFirstMedia() {
        return firstMedia;
    }

    public int getFirstMediaType() {
        return firstMediaType;
    }

    /**
     * Turns a null name, possible through setFolderName, into an empty string for display.
     */
    public String getFolderName() {
        if (folderName == null)
            return "";
        else
            return folderName;
    }

    public int getNumberOfMedia() {
        return numberOfMedia;
    }

    public String getPath() {
        return path;
    }


    public void setFirstMedia(String firstMedia) {
        this.firstMedia = firstMedia;
    }

    public void setFirstMediaType(int firstMediaType) {
        this.firstMediaType = firstMediaType;
    }

    public void setFolderName(String s) {
        folderName = s;
    }

    public void setNumberOfMedia(int numberOfMedia) {
        this.numberOfMedia = numberOfMedia;
    }

    public void setPath(String s) {
        path = s;
    }
}
