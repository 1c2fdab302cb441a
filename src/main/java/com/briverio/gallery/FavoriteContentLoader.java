package com.briverio.gallery;

/**
 * Carries the activity and the source tag that FavoriteContentUpdater reads on the UI thread.
 */
class FavoriteContentLoader implements Runnable {
    final FolderContentDisplayActivity activity;
    final String source;

    FavoriteContentLoader(FolderContentDisplayActivity activity, String source) {
        this.activity = activity;
        this.source = source;
    }
    // posts the fragment setup back to the UI thread
    public void run() {
        activity.runOnUiThread(new FavoriteContentUpdater(this));
    }
}
