/*
 * Runs the gallery's main screen: a three-page pager of albums, library and favorites that stays
 * in step with a bottom navigation bar, plus the storage-permission flow and the handling of
 * results returned by child screens. onCreate builds the fragments, the pager and both listeners,
 * then asks for storage permission. onRequestPermissionsResult passes a grant on to all three
 * fragments. Results from the move/copy, share, safe and edit screens, and visits to the library
 * and favorites pages, each bump a counter in SharedPreferenceHelper that decides between an
 * interstitial ad and a rate-us prompt. A native ad loaded at startup is handed to the exit sheet
 * shown on back press and released in onDestroy.
 */
package com.briverio.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.briverio.gallery.adapters.MainActivityViewPagerAdapter;
import com.briverio.gallery.fragments.AlbumFragment;
import com.briverio.gallery.fragments.EndFragment;
import com.briverio.gallery.fragments.FavoriteFragment;
import com.briverio.gallery.fragments.LibraryFragment;
import com.briverio.gallery.helpers.AnalyticsHelper;
import com.briverio.gallery.helpers.AppConfig;
import com.briverio.gallery.helpers.AudienceNetworkHelper;
import com.briverio.gallery.helpers.SharedPreferenceHelper;
import com.briverio.gallery.holders.PicHolder;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.utils.ItemClickListener;
import com.briverio.gallery.utils.Logs;
import com.briverio.gallery.utils.MediaUtils;
import com.briverio.gallery.views.FragmentViewPager;

import java.util.ArrayList;

/**
 * Implements ItemClickListener so that folder and picture taps from the hosted lists open
 * FolderContentDisplayActivity or start a folder rename.
 */
public class MainActivity extends AppCompatActivity implements ItemClickListener {

    /**
     * Request code for the storage permission; onRequestPermissionsResult acts only on this code.
     */
    public static final int CODE_PERMISSIONS = 1;
    /**
     * Request code for the move/copy screen. Its results are told apart by MOVE_RESULT_CODE and
     * COPY_RESULT_CODE.
     */
    public static final int MOVE_COPY_REQUEST_CODE = 5;
    public static final int MOVE_RESULT_CODE = 6;
    public static final int COPY_RESULT_CODE = 7;
    /**
     * The share, library, safe and edit codes each select a branch in onActivityResult. SEARCH and
     * SET_WALLPAPER have no branch there, so their results reach the final else and return without
     * effect.
     */
    public static final int SHARE_REQUEST_CODE = 8;
    public static final int LIBRARY_REQUEST_CODE = 16;
    public static final int SEARCH_REQUEST_CODE = 17;
    public static final int SET_WALLPAPER_REQUEST_CODE = 40;
    public static final int SAFE_REQUEST_CODE = 26;
    public static final int EDIT_REQUEST_CODE = 19;
    /**
     * Copied from AppConfig in onCreate and read statically, so it stays false until an instance
     * has been created.
     */
    public static boolean isAdEnabled = false;
    /**
     * Set in onCreate from the resources and kept static so other code can read the screen
     * metrics; it is null before the first onCreate.
     */
    public static DisplayMetrics mdisplayMetrics;
    public static boolean mShouldUpdateList = false;
    private BottomNavigationView bottomNavigationView;
    private EndFragment mEndFragment;
    private FragmentViewPager viewPager;

    private AlbumFragment mAlbums;
    private LibraryFragment mLibraryFragment;
    private FavoriteFragment mFavoriteFragment;
    private NativeAd mNativeAd;

    /**
     * Asks only for WRITE_EXTERNAL_STORAGE, and the answer arrives in onRequestPermissionsResult
     * under CODE_PERMISSIONS. If the permission is already held, the platform reports the grant
     * without prompting, so the fragments are still told.
     */
    public void checkUserPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_PERMISSIONS);
    }

    public void enableSearch() {

        // Any exception from the album fragment is swallowed, including one from a null mAlbums
        // before onCreate has run, so a failing call simply does nothing.
        try {
            mAlbums.enableSearch();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for a move/copy request, including a cancel, still counts toward the move
        // counter below. Only a move or a copy result refreshes the library and logs an event.
        if (requestCode == MOVE_COPY_REQUEST_CODE) {
            // Both move and copy refresh the library page only if the fragment exists, then log an
            // event whose name comes from string resources.
            if (resultCode == MOVE_RESULT_CODE) {

                Logs.printLogs("BottomNavigationEvent", "Move Event");
                if (mLibraryFragment != null)
                    mLibraryFragment.updateView();
                AnalyticsHelper.getInstance(this).logFBEvent(getString(R.string.event_move), "");
            } else if (resultCode == COPY_RESULT_CODE) {
                Logs.printLogs("BottomNavigationEvent", "Copy Event");
                if (mLibraryFragment != null)
                    mLibraryFragment.updateView();
                AnalyticsHelper.getInstance(this).logFBEvent(getString(R.string.event_copy), "");
            }


            // When the counter reports true, an interstitial is shown. Otherwise the rate-us check
            // decides whether to return early or show the dialog and fall through to the final
            // check at the end.
            if (!SharedPreferenceHelper.getInstance(this).incrementMoveEvent(this)) {
                if (!SharedPreferenceHelper.getInstance(this).shouldShowRateUsDialog(this)) {
                    return;
                }
                SharedPreferenceHelper.getInstance(this).showRateUsDialog(this);
            } else {
                AudienceNetworkHelper.getInstance().showInsterstitialAd();
            }

        } else if (requestCode == SHARE_REQUEST_CODE) {
            Logs.printLogs("BottomNavigationEvent", "Share Event true");
            AnalyticsHelper.getInstance(this).logFBEvent(getString(R.string.event_share), "");
            // Share results are counted whatever their resultCode, because this branch tests only
            // the request code.
            if (!SharedPreferenceHelper.getInstance(this).incrementShareEvent(this)) {
                if (!SharedPreferenceHelper.getInstance(this).shouldShowRateUsDialog(this)) {
                    return;
                }
                SharedPreferenceHelper.getInstance(this).showRateUsDialog(this);
            } else {
                AudienceNetworkHelper.getInstance().showInsterstitialAd();
            }
        } else if (requestCode == LIBRARY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK library result reaches this line. It reloads from the database and
            // returns before any counter or prompt; other result codes for this request fall to
            // the final else.
            mLibraryFragment.loadFromDB();
            return;
        } else if (requestCode == SAFE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Logs.printLogs("BottomNavigationEvent", "Safe Returned");
            // Safe results use the bottom-navigation counter, the same one that page visits
            // advance, and this branch always returns, so the final check is skipped.
            if (!SharedPreferenceHelper.getInstance(this).incrementBottomNavigation(this)) {
                if (!SharedPreferenceHelper.getInstance(this).shouldShowRateUsDialog(this)) {
                    return;
                }
                Logs.printLogs("BottomNavigationEvent", "rate us");
                SharedPreferenceHelper.getInstance(this).showRateUsDialog(this);
            } else {
                Logs.printLogs("BottomNavigationEvent", "" + true);
                AudienceNetworkHelper.getInstance().showInsterstitialAd();
            }
            return;

        } else if (requestCode == EDIT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Edit results advance the share counter, so shares and edits count toward the same
            // threshold. Unlike the move and share branches, this branch returns right after
            // showing the dialog.
            if (!SharedPreferenceHelper.getInstance(this).incrementShareEvent(this)) {
                if (!SharedPreferenceHelper.getInstance(this).shouldShowRateUsDialog(this)) {
                    return;
                }
                SharedPreferenceHelper.getInstance(this).showRateUsDialog(this);
                return;
            } else {
                AudienceNetworkHelper.getInstance().showInsterstitialAd();
            }
        } else {
            // Any other request, and a library, safe or edit result that is not RESULT_OK, ends
            // here.
            return;
        }

        // Reached only by the move, share and edit branches when they did not return. The return
        // value is not used here: the dialog, if due, has been shown above.
        SharedPreferenceHelper.getInstance(this).shouldShowRateUsDialog(this);
    }

    @Override
    public void onBackPressed() {
        // Each press creates a new EndFragment and gives it mNativeAd, which may still be loading
        // or may have failed to load. super is not called, so the activity does not finish from
        // here.
        mEndFragment = new EndFragment(mNativeAd);
        mEndFragment.show(getSupportFragmentManager(), "ModalBottomSheet");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Filled before the fragments and the pager are set up.
        mdisplayMetrics = getResources().getDisplayMetrics();
        AnalyticsHelper.getInstance(this).setupFirebase(this);
        isAdEnabled = AppConfig.getInstance().isAdEnabled();

        Logs.printLogs("FBAudienceNetwork", "Ad enabled: " + isAdEnabled);

        bottomNavigationView = findViewById(R.id.navigation);

        mAlbums = AlbumFragment.getInstance();
        mFavoriteFragment = FavoriteFragment.getInstance();
        mLibraryFragment = LibraryFragment.getInstance();

        viewPager = findViewById(R.id.frame);

        MainActivityViewPagerAdapter adapter = new MainActivityViewPagerAdapter(getSupportFragmentManager());
        // The add order fixes the page indices: 0 albums, 1 library, 2 favorites. Both listeners
        // below rely on these numbers.
        adapter.addFragment(mAlbums, "Albums");
        adapter.addFragment(mLibraryFragment, "Library");
        adapter.addFragment(mFavoriteFragment, "Favorites");

        // A limit of 3 with three pages keeps every page alive off screen, so switching tabs does
        // not recreate the fragment views.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors the page in the bottom bar. Each arrival on page 1 or 2 logs an event
                // and increments the bottom-navigation counter. When that call returns true, an
                // interstitial is shown; otherwise the method returns. Page 0 counts nothing.
                switch (position) {

                    case 0:
                        bottomNavigationView.setSelectedItemId(R.id.navigation_album);
                        break;
                    case 1:
                        bottomNavigationView.setSelectedItemId(R.id.navigation_library);
                        Logs.printLogs("BottomNavigationEvent", "Library Called");
                        AnalyticsHelper.getInstance(MainActivity.this).logFBEvent(getString(R.string.event_library_screen), "");

                        if (!SharedPreferenceHelper.getInstance(MainActivity.this).incrementBottomNavigation(MainActivity.this)) {
                            return;
                        }
                        AudienceNetworkHelper.getInstance().showInsterstitialAd();
                        break;
                    case 2:
                        bottomNavigationView.setSelectedItemId(R.id.navigation_favorite);
                        Logs.printLogs("BottomNavigationEvent", "Favorite Called");
                        AnalyticsHelper.getInstance(MainActivity.this).logFBEvent(getString(R.string.event_favorite_screen), "");
                        if (!SharedPreferenceHelper.getInstance(MainActivity.this).incrementBottomNavigation(MainActivity.this)) {
                            return;
                        }
                        AudienceNetworkHelper.getInstance().showInsterstitialAd();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                // Maps each tab to its page index; returning true marks the tapped item as
                // selected.
                switch (menuItem.getItemId()) {
                    case R.id.navigation_album:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.navigation_favorite:
                        Logs.printLogs("BottomNavigation", "Favorite clicked");
                        viewPager.setCurrentItem(2);
                        break;
                    case R.id.navigation_library:
                        viewPager.setCurrentItem(1);
                        break;
                }
                return true;
            }
        });

        // Permission is requested on every creation of the activity, not only the first.
        showDialogForPermission();

        // The ad is loaded here and later passed to the exit sheet. The listener's callbacks are
        // empty, so nothing on this screen reacts to load success or failure.
        mNativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");

        mNativeAd.loadAd(
                mNativeAd.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .build());


    }

    @Override
    protected void onDestroy() {
        // Views are unregistered before the ad is destroyed, and both steps happen before
        // super.onDestroy.
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPicClicked(int position, PicHolder holder, int viewType, ArrayList<Picture> pictures) {
    }

    @Override
    public void onPicLongClicked(String folderPath, String folderName) {
        // A long press on a folder starts the rename flow in MediaUtils with the folder's path and
        // name.
        MediaUtils.renameFolder(this, folderPath, folderName);
    }

    @Override
    public void onPicClicked(View view, String folderPath, String folderName) {
        // Opens the folder's contents, passing the folder path, the folder name and the source
        // "default" as extras.
        Intent intent = new Intent(this, FolderContentDisplayActivity.class);
        intent.putExtra("folderPath", folderPath);
        intent.putExtra("folderName", folderName);
        intent.putExtra("source", "default");
        startActivity(intent);

    }

    @Override
    public void onPicClicked(PicHolder holder, int position, ArrayList<Picture> pictures) {
        // Sends only the source "favorite" and the position. The pictures list and the holder are
        // not passed to the next screen.
        Intent intent = new Intent(this, FolderContentDisplayActivity.class);
        intent.putExtra("source", "favorite");
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array, which the platform delivers when the request is
        // interrupted, is ignored.
        if (requestCode == CODE_PERMISSIONS && grantResults.length != 0) {
            try {
                Boolean permissionGranted = true;
                // A single denied entry makes the whole result a denial; for example, results
                // {GRANTED, DENIED} give false.
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        permissionGranted = false;
                    }
                }
                if (!permissionGranted) {
                    Toast.makeText(this, "Storage Permission required", Toast.LENGTH_LONG).show();
                    // After a denial, a false rationale check means the system will no longer show
                    // the prompt, so the user is sent to the app's details page in settings
                    // instead.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        MediaUtils.startInstalledAppDetailsActivity(this);
                    }
                    return;
                } else {
                    // On a grant, all three fragments are told in order. If one of them throws,
                    // the catch below swallows the exception and the fragments after it are
                    // skipped.
                    mAlbums.permissionReceived();
                    mLibraryFragment.permissionReceived();
                    mFavoriteFragment.permissionReceived();

                }
            } catch (Exception e) {
            }
        }
    }

    public void showDialogForPermission() {
        // The explaining dialog appears only above API 23 (M) and only while the permission is
        // missing. In every other case the request is sent straight away.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            final AlertDialog dialog = new AlertDialog.Builder(this).create();

            TextView title = new TextView(this);
            title.setText("Permission Required");
            // Padding values are raw pixels, while setTextSize takes scaled pixels.
            title.setPadding(40, 30, 10, 10);
            title.setTextColor(Color.BLACK);
            title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            title.setTextSize(18);

            dialog.setCustomTitle(title);
            TextView msg = new TextView(this);
            msg.setText("Storage permission is required to access your Photos and Videos");
            msg.setTextSize(15);
            msg.setPadding(40, 10, 10, 10);
            msg.setTextColor(getResources().getColor(R.color.darkgrey));

            dialog.setView(msg);
            // Only ALLOW sends the request. DENY just closes the dialog, so the fragments get no
            // permissionReceived call until a later request is granted.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "ALLOW", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    checkUserPermissions();
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "DENY", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                     dialog.cancel();
                }
            });

            dialog.show();
        } else {
            checkUserPermissions();
        }
    }

    /**
     * Field initializers run before onCreate, so the listener already exists when loadAd uses it.
     */
    private NativeAdListener adListener = new NativeAdListener() {
        @Override
        public void onMediaDownloaded(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    };
}
