package com.briverio.gallery;

import android.os.Build;

import androidx.fragment.app.o;

import b.q.l;

import com.briverio.gallery.fragments.ContentDisplayFragment;
import com.briverio.gallery.models.Picture;

import java.util.ArrayList;

/**
 * Runs on the UI thread. It builds the browser from the data helper's temp list, at the activity's
 * mPosition, with the query as the source tag, so mPosition must already be set.
 */
class SearchContentUpdater implements Runnable {
    final SearchContentLoader loader;

    SearchContentUpdater(SearchContentLoader loader) {
        this.loader = loader;
    }
    public void run() {
        ArrayList<Picture> list=((BaseApplication)loader.activity.getApplication()).getDataHelper().getTempList();
        loader.activity.mPictureBrowserFragment =
                ContentDisplayFragment.newInstance(list,
                        loader.activity.mPosition,loader.activity,loader.query,0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loader.activity.mPictureBrowserFragment.setEnterTransition(new l());
            loader.activity.mPictureBrowserFragment.setExitTransition(new l());
        }

        o fragmentTransaction =  loader.activity.mFragmentManager.b();
        fragmentTransaction.b(R.id.displayContainer, loader.activity.mPictureBrowserFragment);
        fragmentTransaction.h();
    }
}
