package com.briverio.gallery;

/**
 * Carries the activity and the query that SearchContentUpdater reads on the UI thread.
 */
class SearchContentLoader implements Runnable {
    final FolderContentDisplayActivity activity;
    final String query;

    SearchContentLoader(FolderContentDisplayActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }
    // posts the fragment setup back to the UI thread
    public void run() {
        activity.runOnUiThread(new SearchContentUpdater(this));
    }
}
