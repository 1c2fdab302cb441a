/*
 * Callbacks that report taps and long presses on folders and pictures to the host; the overloads
 * differ in carrying a folder path and name, or a position together with a picture list.
 */
package com.briverio.gallery.utils;

import android.view.View;

import com.briverio.gallery.holders.PicHolder;
import com.briverio.gallery.models.Picture;

import java.util.ArrayList;

public interface ItemClickListener {
    void onPicClicked(View view,String folderPath,String folderName);
    void onPicClicked(int pos, PicHolder picHolder, int viewType, ArrayList<Picture> single_item_list);
    void onPicLongClicked(String folderPath,String folderName);
    void onPicClicked(PicHolder thumbImg, int pos, ArrayList<Picture> ImgList);
}
