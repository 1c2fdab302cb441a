/*
 * Shows the search result pictures once SearchContentLoader has posted it to the UI thread. It
 * reads the data helper's temporary list, builds a ContentDisplayFragment at the activity's
 * mPosition, and replaces the display container's content with it. The loader's query string is
 * the fragment's source: the sender extra, or "search".
 */
package com.briverio.gallery;

import android.os.Build;

import androidx.fragment.app.FragmentTransaction;

import androidx.transition.Fade;

import com.briverio.gallery.fragments.ContentDisplayFragment;
import com.briverio.gallery.models.Picture;

import java.util.ArrayList;

class SearchContentUpdater implements Runnable {
    final SearchContentLoader loader;

    SearchContentUpdater(SearchContentLoader loader) {
        this.loader = loader;
    }
    public void run() {
        ArrayList<Picture> list=((BaseApplication)loader.activity.getApplication()).getDataHelper().getTempList();
        // Stored on the activity so that a later move result can refresh this fragment through
        // updateView.
        loader.activity.mPictureBrowserFragment =
                ContentDisplayFragment.newInstance(list,
                        loader.activity.mPosition,loader.activity,loader.query,0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loader.activity.mPictureBrowserFragment.setEnterTransition(new Fade());
            loader.activity.mPictureBrowserFragment.setExitTransition(new Fade());
        }

        FragmentTransaction fragmentTransaction =  loader.activity.mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.displayContainer, loader.activity.mPictureBrowserFragment);
        fragmentTransaction.commit();
    }
}
