/*
 * Fills the display container with one fragment, chosen in onCreate from how the activity was
 * started: a picture browser over a library section, the favorites, a search list or a single
 * image from another app, or a folder grid that can push a browser onto the back stack. Favorites
 * and search are built later by FavoriteContentUpdater and SearchContentUpdater, which read
 * mPosition and mFragmentManager and write mPictureBrowserFragment. Results of move, copy, edit,
 * share, wallpaper and safe requests come back to onActivityResult, which refreshes the fragments
 * still held, logs analytics and may show an interstitial or rating prompt.
 */
package com.briverio.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.transition.Fade;

import com.briverio.gallery.fragments.ContentDisplayFragment;
import com.briverio.gallery.fragments.FolderContentFragment;
import com.briverio.gallery.fragments.SearchFragment;
import com.briverio.gallery.helpers.AnalyticsHelper;
import com.briverio.gallery.helpers.AudienceNetworkHelper;
import com.briverio.gallery.helpers.SharedPreferenceHelper;
import com.briverio.gallery.holders.PicHolder;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.models.Section;
import com.briverio.gallery.storage.DBHandler;
import com.briverio.gallery.utils.ItemClickListener;
import com.briverio.gallery.utils.Logs;

import java.util.ArrayList;

/**
 * Implements ItemClickListener so the folder grid can report taps; only the PicHolder variant of
 * onPicClicked does anything.
 */
public class FolderContentDisplayActivity extends AppCompatActivity implements ItemClickListener {
    private FolderContentFragment mFolderFragment;
    /**
     * Public and static, so it can be set without a reference to this activity; the back-stack
     * listener reads it, clears it and then refreshes the folder grid.
     */
    public static boolean mFolderFragmentUpdate = false;
    /**
     * Starts at -1 and is overwritten from the "position" extra, defaulting to 0, for the library,
     * favorite and search sources; the folder and external paths leave it unchanged.
     */
    int mPosition=-1;
    /**
     * Package-private so the updater classes can assign it from their UI-thread runnables.
     */
    ContentDisplayFragment mPictureBrowserFragment;
    private DBHandler mDBHandler;
    FragmentManager mFragmentManager;
    public FolderContentDisplayActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_content_display);

        mFragmentManager = getSupportFragmentManager();
        mDBHandler = DBHandler.getInstance(this);
        // When the activity is recreated, the fragment manager restores its fragments, so no new
        // transaction is made and the fields below stay unset.
        if (savedInstanceState == null) {
            String source=getIntent().getStringExtra("source");
            // A missing source, or an ACTION_VIEW intent even when it carries a source extra, goes
            // to the external-image branch instead of the switch.
            if(source!=null && !Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                switch (source) {
                    case "library":
                        // The position must be set before loading, because the browser fragment is
                        // created at that index.
                        mPosition = getIntent().getIntExtra("position", 0);
                        // Section index defaults to 0, so a missing extra opens the first section.
                        int sectionIndex = getIntent().getIntExtra("section", 0);
                        loadLibraryContent(source,sectionIndex);
                        break;
                    case "favorite":
                        mPosition = getIntent().getIntExtra("position", 0);
                        // mPosition is assigned on the line above, before the thread starts, so
                        // the updater later reads the value that was set.
                        loadFavoriteContent(source);
                        break;

                    case "search":
                        mPosition = getIntent().getIntExtra("position", 0);
                        // When a sender extra is present it replaces "search" as the source string
                        // passed to the fragment; otherwise "search" itself is passed.
                        String sender=getIntent().getStringExtra("sender");
                        if(sender!=null){
                            loadSearchContent(sender);
                        } else{
                            loadSearchContent(source);
                        }
                        break;
                    // Any other non-null source, for example a folder listing, shows the folder
                    // grid built from the folderName and folderPath extras.
                    default:
                        mFolderFragment = new FolderContentFragment(getIntent().getStringExtra("folderName")
                                ,getIntent().getStringExtra("folderPath"));
                        setupFolderFragment();
                        break;
                }
            } else {
               //for external open image; a URI sent without a type is typed by its provider
                String type = getIntent().resolveType(this);
                // A null type or a non-image type falls through, and the container stays empty.
                if(type != null && type.startsWith("image/")) {
                    ArrayList<Picture> pictures = new ArrayList<>();
                    Uri data = getIntent().getData();
                    Picture p = new Picture();
                    p.setMEDIA_TYPE(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                    p.setFavorite(false);
                    // The last path segment becomes the display name. For example, a path
                    // /a/b.jpg gives "b.jpg".
                    p.setPicturName(data.getLastPathSegment());
                    p.setImageUri(data);
                    p.setSelected(false);
                    // Logs a URI rebuilt from authority and path alone, so any query or fragment
                    // part of the original URI is left out.
                    Logs.printLogs("FolderContentDisplayActivity", "content://" + data.getAuthority() + data.getPath());
                    pictures.add(p);
                    // The browser gets a one-item list opened at index 0, with "External" as its
                    // source.
                    mPictureBrowserFragment =
                            ContentDisplayFragment.newInstance(pictures, 0,this, "External",0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mPictureBrowserFragment.setEnterTransition(new Fade());
                        mPictureBrowserFragment.setExitTransition(new Fade());
                    }

                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.displayContainer, mPictureBrowserFragment);
                    fragmentTransaction.commit();
                }
            }
        }


    }

    /**
     * Runs synchronously on the main thread, unlike the favorite and search loaders.
     */
    private void loadLibraryContent(String source, int index) {
        ArrayList<Section> sections=((BaseApplication)getApplication()).getDataHelper().getSectionList();
        // The index must fall inside the section list; an index equal to its size throws
        // IndexOutOfBoundsException, and the default 0 needs at least one section.
        ArrayList<Picture>list=sections.get(index).getPictureList();
        mPictureBrowserFragment =
                ContentDisplayFragment.newInstance(list, mPosition,this, source,0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPictureBrowserFragment.setEnterTransition(new Fade());
            mPictureBrowserFragment.setExitTransition(new Fade());
        }
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.displayContainer, mPictureBrowserFragment);
        fragmentTransaction.commit();
    }

    /**
     * The thread only posts FavoriteContentUpdater to the UI thread, where the list is read and
     * the fragment committed, so the display appears after onCreate has returned.
     */
    private void loadFavoriteContent(String source) {
        new Thread(new FavoriteContentLoader(this, source)).start();
    }

    /**
     * Passes either the sender extra or "search" through to the fragment, as chosen in onCreate.
     */
    private void loadSearchContent(String source) {
        new Thread(new SearchContentLoader(this, source)).start();
    }

    private void setupFolderFragment() {
        // The folder grid is not added to the back stack, so it stays as the root and back on it
        // leaves the activity.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.displayContainer, mFolderFragment);
        fragmentTransaction.commit();
        // Registered only on this path, so the back-stack refresh exists only when the folder grid
        // is shown.
        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                try {
                    // Runs on every back-stack change, including the push from onPicClicked as
                    // well as the pop that returns to the grid.
                    mFolderFragment.mPictureAdapter.clearSelection();
                    if (mFolderFragmentUpdate) {
                        mFolderFragmentUpdate = false;
                        mFolderFragment.mPictureAdapter.notifyDataSetChanged();
                        // When the refresh leaves no media, the grid shows its empty view; a
                        // non-zero count leaves that view untouched.
                        if (mFolderFragment.getMediaCount() == 0) {
                            mFolderFragment.showEmpty(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the refresh is logged and swallowed, so back navigation
                    // carries on.
                    Logs.printLogs("Onbackstackchanged", e.toString());
                }

            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the activity's references to both fragments when it is destroyed.
        if (mFolderFragment != null)
            mFolderFragment = null;


        if (mPictureBrowserFragment != null)
            mPictureBrowserFragment = null;
    }

    /**
     * No action for folder taps or long presses here.
     */
    @Override
    public void onPicClicked(View view, String folderPath, String folderName) {

    }

    @Override
    public void onPicClicked(PicHolder holder, int position, ArrayList<Picture>list) {
        // A tapped grid item opens the browser over the grid's list at the tapped index, with
        // "album" as its source.
        mPictureBrowserFragment =
                ContentDisplayFragment.newInstance(list, position,this, "album",0);

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.displayContainer, mPictureBrowserFragment);
        // Added to the back stack so that back returns to the folder grid, which fires the
        // listener set up in setupFolderFragment.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onPicLongClicked(String folderPath, String folderName) {

    }

    /**
     * The typed click variant has no action here.
     */
    @Override
    public void onPicClicked(int type, PicHolder holder, int position, ArrayList<Picture>list) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved, so mPosition and the fragment fields are not restored after
        // recreation.
        super.onSaveInstanceState(outState);
    }

    /**
     * Move or copy: a copy is logged, and a move refreshes both views and is logged. Selection is
     * disabled for every result. Edit, share, wallpaper and safe requests count shares, wallpaper
     * and bottom-navigation actions. Every code not listed is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case MainActivity.MOVE_COPY_REQUEST_CODE:
                // A copy is only logged as an event; neither view is refreshed.
                if(resultCode==MainActivity.COPY_RESULT_CODE) {
                    AnalyticsHelper.getInstance(this).logFBEvent(getString(R.string.event_copy),"");
                } else if(resultCode==MainActivity.MOVE_RESULT_CODE){
                    // Either fragment may be null, for example the grid on the library path, so
                    // each refresh is guarded.
                    if(mPictureBrowserFragment!=null){
                        mPictureBrowserFragment.updateView();
                    }
                    if(mFolderFragment!=null) {
                        mFolderFragment.updateView();
                    }
                    AnalyticsHelper.getInstance(this).logFBEvent(getString(R.string.event_move),"");
                }
                // Runs for every result code of this request, a cancel included.
                if(mFolderFragment!=null) {
                    mFolderFragment.disableSelection();
                }
                // When the move counter call returns true an interstitial is shown; otherwise a
                // true rating check shows the rating dialog, and a false one only logs.
                if(SharedPreferenceHelper.getInstance(this).incrementMoveEvent(this)){
                    AudienceNetworkHelper.getInstance().showInsterstitialAd();
                    SharedPreferenceHelper.getInstance(this).shouldShowRateUsDialog(this);
                } else if(SharedPreferenceHelper.getInstance(this).shouldShowRateUsDialog(this)){
                    Logs.printLogs("Video","rateus true");
                    SharedPreferenceHelper.getInstance(this).showRateUsDialog(this);
                }else{
                    Logs.printLogs("Video","rateus false");
                }
                // Sent for every result of the move or copy request, a cancel included.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(SearchFragment.UPDATE_LIST));
                break;
            // Only RESULT_OK counts as a share event; any other code is just logged.
            case MainActivity.EDIT_REQUEST_CODE:
                if(resultCode==RESULT_OK){
                    if(SharedPreferenceHelper.getInstance(this).incrementShareEvent(this)){
                        AudienceNetworkHelper.getInstance().showInsterstitialAd();
                        SharedPreferenceHelper.getInstance(this).shouldShowRateUsDialog(this);
                    } else if(SharedPreferenceHelper.getInstance(this).shouldShowRateUsDialog(this)){
                        SharedPreferenceHelper.getInstance(this).showRateUsDialog(this);
                    }
                } else {
                    Logs.printLogs("BottomNavigationEvent Move",requestCode+" None "+resultCode);
                }
                break;
            // Logged and counted for any result code, RESULT_CANCELED included.
            case MainActivity.SHARE_REQUEST_CODE:
                Logs.printLogs("BottomNavigationEvent","Share Event true");
                AnalyticsHelper.getInstance(FolderContentDisplayActivity.this).logFBEvent(getString(R.string.event_share),"");
                if(SharedPreferenceHelper.getInstance(this).incrementShareEvent(this)){
                    AudienceNetworkHelper.getInstance().showInsterstitialAd();
                    SharedPreferenceHelper.getInstance(this).shouldShowRateUsDialog(this);
                } else if(SharedPreferenceHelper.getInstance(this).shouldShowRateUsDialog(this)){
                    SharedPreferenceHelper.getInstance(this).showRateUsDialog(this);
                }
                break;
            case MainActivity.SET_WALLPAPER_REQUEST_CODE:
                // A failed or cancelled wallpaper request returns early, so nothing is logged or
                // counted.
                if (resultCode != RESULT_OK) {
                    return;
                }
                AnalyticsHelper.getInstance(this).logFBEvent(getString(R.string.event_wallpaper),"");
                if(SharedPreferenceHelper.getInstance(this).incrementShareEvent(this)){
                    AudienceNetworkHelper.getInstance().showInsterstitialAd();
                    SharedPreferenceHelper.getInstance(this).shouldShowRateUsDialog(this);
                } else if(SharedPreferenceHelper.getInstance(this).shouldShowRateUsDialog(this)){
                    SharedPreferenceHelper.getInstance(this).showRateUsDialog(this);
                }
                break;
            // Uses the bottom-navigation counter instead of the share counter, and the list-update
            // broadcast is sent only for RESULT_OK.
            case MainActivity.SAFE_REQUEST_CODE:
                if(resultCode==RESULT_OK){
                    Logs.printLogs("BottomNavigationEvent","Safe Returned");
                    // When this counter call returns true, only the interstitial is shown and the
                    // rating check is skipped.
                    if(SharedPreferenceHelper.getInstance(this).incrementBottomNavigation(this)){
                        AudienceNetworkHelper.getInstance().showInsterstitialAd();
                    } else if(SharedPreferenceHelper.getInstance(this).shouldShowRateUsDialog(this)){
                        SharedPreferenceHelper.getInstance(this).showRateUsDialog(this);
                    }
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(SearchFragment.UPDATE_LIST));
                } else {
                    Logs.printLogs("BottomNavigationEvent Move",requestCode+" None "+resultCode);
                }
                break;
            // Any other request code is only logged, with its result code.
            default:
                Logs.printLogs("BottomNavigationEvent Move",requestCode+" None "+resultCode);
                break;
            }
    }
}
