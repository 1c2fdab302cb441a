/*
 * Hosts the safe's screens in one container and switches between them through a SafeCallback.
 * onCreate shows an agreement screen when no PVT code is stored or SharedPreferenceHelper asks for
 * the agreement; otherwise it shows an authentication screen. The callbacks then move on to
 * authentication, to the folder view built from the intent's "data" list, or to a content viewer
 * stacked on top. onActivityResult handles returns from sharing and from move or copy.
 */
package com.briverio.gallery;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briverio.gallery.fragments.AgreeFragment;
import com.briverio.gallery.fragments.AuthFragment;
import com.briverio.gallery.fragments.ContentDisplayFragment;
import com.briverio.gallery.fragments.SafeFragment;
import com.briverio.gallery.helpers.AnalyticsHelper;
import com.briverio.gallery.helpers.AudienceNetworkHelper;
import com.briverio.gallery.helpers.SharedPreferenceHelper;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.storage.DBHandler;
import com.briverio.gallery.utils.Logs;
import com.briverio.gallery.utils.SafeCallback;

import java.util.ArrayList;

public class SafeActivity extends AppCompatActivity  {

    /**
     * Set by startFolder; the back-stack listener refreshes it when the viewer is popped.
     */
    private SafeFragment mSafeFragment;
    /**
     * Set by startContent and refreshed when a move or copy returns RESULT_OK.
     */
    private ContentDisplayFragment mContentDisplayFragment;

    /**
     * The "data" extra, handed to SafeFragment; it is null when the extra is absent.
     */
    ArrayList<Picture> mPictureList;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A share is counted whatever resultCode says. When incrementShareEvent returns true, an
        // interstitial is shown and the rate-us check runs with its result unused. Otherwise the
        // rate-us dialog is shown if it is due.
        if(requestCode == MainActivity.SHARE_REQUEST_CODE) {
            Logs.printLogs("BottomNavigationEvent", "Share Event true");
            AnalyticsHelper.getInstance(this).logFBEvent(getString(R.string.event_share), "");
            if(SharedPreferenceHelper.getInstance(this).incrementShareEvent(this)) {
                AudienceNetworkHelper.getInstance().showInsterstitialAd();
                SharedPreferenceHelper.getInstance(this).shouldShowRateUsDialog(this);
            } else {
                if(SharedPreferenceHelper.getInstance(this).shouldShowRateUsDialog(this)) {
                    SharedPreferenceHelper.getInstance(this).showRateUsDialog(this);
                }
            }

        } else if(requestCode == MainActivity.MOVE_COPY_REQUEST_CODE && resultCode == RESULT_OK) {
            // Only a RESULT_OK return refreshes the viewer. Any exception, such as when no viewer
            // has been opened yet, is swallowed.
            Logs.printLogs("SafeFragment", "Move complete");
            try {
                mContentDisplayFragment.updateView();
            } catch (Exception e){

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);
        // An empty code means none has been stored yet.
        String pvtCode = DBHandler.getInstance(this).getPVTCode();
        mPictureList  = getIntent().getParcelableArrayListExtra("data");
        // On recreation the fragment manager restores the current screen, so nothing is replaced.
        if (savedInstanceState == null) {

            FragmentTransaction ft;
            if(pvtCode.equals("") || SharedPreferenceHelper.getInstance(this).showSafeAgreement(this)) {

                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.safeContainer, AgreeFragment.newInstance(mCallback));
            } else {
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.safeContainer, AuthFragment.newInstance(false, mCallback));
            }

            ft.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Screen changes requested by the hosted fragments. Every branch except startContent replaces
     * the container without adding to the back stack, so pressing back from those screens leaves
     * the activity.
     */
    SafeCallback mCallback = new SafeCallback() {
        @Override
        public void start() {
            FragmentTransaction ft;
            // An empty code leads to newInstance(true, ...), the same screen updatePVT opens; a
            // stored code leads to false.
            if(DBHandler.getInstance(SafeActivity.this).getPVTCode().equals("")) {
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.safeContainer, AuthFragment.newInstance(true, mCallback));
            } else {
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.safeContainer, AuthFragment.newInstance(false, mCallback));
            }

            ft.commit();
        }

        @Override
        public void updatePVT() {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.safeContainer, AuthFragment.newInstance(true, mCallback));
            ft.commit();
        }

        @Override
        public void startContent(int index) {
            // The viewer shows the application's safe list rather than mPictureList, starting at
            // index.
            mContentDisplayFragment = ContentDisplayFragment.newInstance(
                    ((BaseApplication) getApplication()).getDataHelper().getSafeList(),
                    index, SafeActivity.this, "safe", 0);
            FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
            // Using add rather than replace keeps the folder screen underneath, and addToBackStack
            // lets back return to it.
            ft1.add(R.id.safeContainer, mContentDisplayFragment);
            ft1.addToBackStack(null);
            ft1.commit();
            // Refreshes the folder screen on every back-stack change, including when the viewer is
            // popped. The null check and the catch cover the case where startFolder never ran.
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                public void onBackStackChanged() {
                    try {
                        if(mSafeFragment!=null)
                            mSafeFragment.update();
                    } catch (Exception e) {

                    }
                }
            });
        }

        @Override
        public void startFolder(){
            mSafeFragment = SafeFragment.newInstance(mPictureList, mCallback);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.safeContainer, mSafeFragment);
            ft.commit();
        }
    };
}
