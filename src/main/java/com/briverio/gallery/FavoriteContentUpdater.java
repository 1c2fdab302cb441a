/*
 * Shows the favorite pictures once FavoriteContentLoader has posted it to the UI thread. It reads
 * the favorite list from the application's data helper, builds a ContentDisplayFragment opened at
 * the activity's mPosition and tagged with the loader's source, and swaps it into the display
 * container. Fragment transactions belong on the main thread, so this work is not done on the
 * loader's thread.
 */
package com.briverio.gallery;

import android.os.Build;

import androidx.fragment.app.FragmentTransaction;

import androidx.transition.Fade;

import com.briverio.gallery.fragments.ContentDisplayFragment;
import com.briverio.gallery.models.Picture;

import java.util.ArrayList;

class FavoriteContentUpdater implements Runnable {
    final FavoriteContentLoader loader;

    FavoriteContentUpdater(FavoriteContentLoader loader) {
        this.loader = loader;
    }
    public void run() {
        ArrayList<Picture> list=((BaseApplication)loader.activity.getApplication()).getDataHelper().getFavoriteList();
        // The fragment is stored back on the activity so that its result handling can call
        // updateView on it after a move.
        loader.activity.mPictureBrowserFragment =
                ContentDisplayFragment.newInstance(list,
                        loader.activity.mPosition,loader.activity,loader.source,0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loader.activity.mPictureBrowserFragment.setEnterTransition(new Fade());
            loader.activity.mPictureBrowserFragment.setExitTransition(new Fade());
        }

        FragmentTransaction fragmentTransaction =  loader.activity.mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.displayContainer, loader.activity.mPictureBrowserFragment);
        fragmentTransaction.commit();
    }
}
