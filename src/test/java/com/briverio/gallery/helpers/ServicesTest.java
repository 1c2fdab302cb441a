/*
 * Checks how values in the AppConfig singleton steer MainActivity and SharedPreferenceHelper:
 * which feature buttons show, when ad counters fire, when the Play review flow starts and when the
 * secure folder's agreement appears. Tests change AppConfig before or after starting an activity,
 * so restoreConfig resets it after every test to keep one test's values out of the next. Counters
 * are read back from the preferences file named by R.string.ads. Output captured by ShadowLog is
 * checked for events that leave nothing else to observe.
 */
package com.briverio.gallery.helpers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.briverio.gallery.MainActivity;
import com.briverio.gallery.R;
import com.briverio.gallery.SafeActivity;
import com.briverio.gallery.TestSupport;
import com.briverio.gallery.fragments.AgreeFragment;
import com.briverio.gallery.storage.DBHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * The same instance the app reads, so setting it here changes what the activity sees.
     */
    private final AppConfig mConfig = AppConfig.getInstance();

    /** Puts back the XML's values, which AppConfig is a process-wide singleton holding. */
    @After
    public void restoreConfig() {
        set(true, true, true, 10, 0, 0, 0);
    }

    @Test
    public void startReadsRemoteConfigDefaultsIntoAppConfig() throws Exception {
        TestSupport.media("DCIM/Camera/a.png");
        set(false, false, false, 3, 7, 7, 7);
        TestSupport.startMain();
        assertTrue(mConfig.isEnableMove() && mConfig.isEnableShare() && mConfig.isEnableDelete());
        assertEquals(10, mConfig.getRateUsCount());
        assertEquals(0, mConfig.getBottomNavigationAdCount() + mConfig.getMoveAdCount() + mConfig.getShareAdCount());
    }

    @Test
    public void featureSetOffHidesItsButton() throws Exception {
        TestSupport.media("DCIM/Camera/a.png");
        MainActivity activity = TestSupport.startMain();
        // Changed after start; the share button still hides, since its visibility is decided when
        // selection mode opens.
        mConfig.setEnableShare(false);
        // Page 1 of the main pager is the Library tab.
        View library = ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.frame)).getAdapter()).getItem(1).getView();
        library.findViewById(R.id.select).performClick();
        assertEquals(View.GONE, library.findViewById(R.id.btn_share).getVisibility());
        // Only share is off, so delete, still enabled, shows.
        assertEquals(View.VISIBLE, library.findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void tabsCountDownLogEventsAndFireEverySecond() throws Exception {
        TestSupport.media("DCIM/Camera/a.png");
        MainActivity activity = TestSupport.startMain();
        // With a count of 2, the counter fires on every second tab change.
        mConfig.setBottomNavigationAdCount(2);
        // Cleared so only events from the tab changes below are matched.
        ShadowLog.clear();
        ViewPager pager = activity.findViewById(R.id.frame);
        pager.setCurrentItem(1);
        // Each tab change adds one to bottomNavigationAdCount: 1 after the first change, 2 after
        // the second.
        assertEquals(1, prefs(activity).getInt("bottomNavigationAdCount", -1));
        pager.setCurrentItem(2);
        assertEquals(2, prefs(activity).getInt("bottomNavigationAdCount", -1));
        // Each tab change logs a screen event named for the tab, with null parameters.
        assertTrue(logged("AppEventsLogger", "library_screen null") && logged("AppEventsLogger", "favorite_screen null"));
        // From the secure folder a fired counter asks for the interstitial instead of counting rate-us.
        for (int i = 0; i < 3; i++) {
            shadowOf(activity).callOnActivityResult(MainActivity.SAFE_REQUEST_CODE, Activity.RESULT_OK, null);
        }
        // Three returns counted rate-us only twice, since the one that fired the counter skipped
        // it.
        assertEquals(2, prefs(activity).getInt("rateus", 0));
    }

    @Test
    public void rateUsThresholdStartsPlayReviewFlow() throws Exception {
        TestSupport.media("DCIM/Camera/a.png");
        MainActivity activity = TestSupport.startMain();
        mConfig.setRateUsCount(2);
        ShadowLog.clear();
        // With a threshold of 2, the first return counts 1, so no review is requested yet.
        shadowOf(activity).callOnActivityResult(MainActivity.SAFE_REQUEST_CODE, Activity.RESULT_OK, null);
        assertFalse(logged("PlayCore", "requestInAppReview (com.briverio.gallery)"));
        // The second return reaches 2, and settle lets the review request run.
        shadowOf(activity).callOnActivityResult(MainActivity.SAFE_REQUEST_CODE, Activity.RESULT_OK, null);
        TestSupport.settle();
        assertTrue(logged("PlayCore", "requestInAppReview (com.briverio.gallery)"));
        // Robolectric has no Play Store: the review library fails the request, so completion is not stored.
        assertTrue(logged("PlayCore", "Play Store app is either not installed or not the official version"));
        assertFalse(prefs(activity).getBoolean("rateuscomplete", false));
    }

    @Test
    public void counterAndAgreementRules() throws Exception {
        TestSupport.media();
        // A bare Activity, not MainActivity, so only the helper's own counting runs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(activity);
        // Share and move count down one counter: with 3 every third fires, then it starts again.
        mConfig.setShareAdCount(3);
        assertFalse(helper.incrementShareEvent(activity));
        assertFalse(helper.incrementMoveEvent(activity));
        // Third event of three fires, whether the earlier ones were shares or moves.
        assertTrue(helper.incrementShareEvent(activity));
        assertFalse(helper.incrementShareEvent(activity));
        // A count of 0 never fires.
        mConfig.setBottomNavigationAdCount(0);
        assertFalse(helper.incrementBottomNavigation(activity));
        assertFalse(helper.incrementBottomNavigation(activity));
        // Rate-us: due from the configured count on, until completed; 0 turns it off.
        mConfig.setRateUsCount(2);
        // The first call counts 1, below 2; the second reaches 2, and later calls stay due.
        assertFalse(helper.shouldShowRateUsDialog(activity));
        assertTrue(helper.shouldShowRateUsDialog(activity));
        assertTrue(helper.shouldShowRateUsDialog(activity));
        // Completion is a stored flag that turns the dialog off whatever the count.
        prefs(activity).edit().putBoolean("rateuscomplete", true).apply();
        assertFalse(helper.shouldShowRateUsDialog(activity));
        mConfig.setRateUsCount(0);
        prefs(activity).edit().clear().apply();
        assertFalse(helper.shouldShowRateUsDialog(activity));
        // With a count of 0, the call does not even count, so rateus stays unset.
        assertEquals(0, prefs(activity).getInt("rateus", 0));
        // The secure folder's agreement shows on the first visit only.
        DBHandler.getInstance(activity).addPVTCode("1234");
        assertTrue(agreementShown());
        assertFalse(agreementShown());
    }

    private static boolean agreementShown() {
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class).setup().get();
        // Builds a new SafeActivity each call and checks whether its container starts on
        // AgreeFragment.
        return safe.getSupportFragmentManager().findFragmentById(R.id.safeContainer) instanceof AgreeFragment;
    }

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches by suffix, so any text before the message is ignored.
            if (item.msg.endsWith(msg)) {
                return true;
            }
        }
        return false;
    }

    private static SharedPreferences prefs(Activity activity) {
        // Mode 0 is MODE_PRIVATE; this is the file the helper keeps its counters in.
        return activity.getSharedPreferences(activity.getString(R.string.ads), 0);
    }

    /**
     * Takes the three feature flags, then the rate-us count and the three ad counts, and sets all
     * seven in that order.
     */
    private void set(boolean move, boolean share, boolean delete, int rateUs, int bottom, int moveAds, int shareAds) {
        mConfig.setEnableMove(move);
        mConfig.setEnableShare(share);
        mConfig.setEnableDelete(delete);
        mConfig.setRateUsCount(rateUs);
        mConfig.setBottomNavigationAdCount(bottom);
        mConfig.setMoveAdCount(moveAds);
        mConfig.setShareAdCount(shareAds);
    }
}
