/*
 * Stores ad counters, the rate-us state, the library-loaded flag and the safe-agreement flag in
 * one private SharedPreferences file named by R.string.ads. One instance is created lazily and
 * reused, so later activity arguments only supply string resources for keys. Ad counters count
 * down per event, reset to the AppConfig value on reaching zero, and report whether an ad should
 * show then. Every write goes through apply, which updates the in-memory values at once and saves
 * to disk in the background.
 */
package com.briverio.gallery.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.briverio.gallery.R;
import com.briverio.gallery.utils.Logs;

public class SharedPreferenceHelper {

    private final SharedPreferences mSharedPreferences;
    private static SharedPreferenceHelper mSharedPreferenceHelper;

    private SharedPreferenceHelper(Activity activity) {
        // Reads through the application context, which outlives the activity passed in.
        mSharedPreferences = activity.getApplicationContext().getSharedPreferences(activity.getString(R.string.ads), Context.MODE_PRIVATE);
    }


    /**
     * Double-checked creation: only the first call builds the instance, and its activity decides
     * the preferences file; the activity given on later calls is not used here.
     */
    public static SharedPreferenceHelper getInstance(Activity activity) {
        if (mSharedPreferenceHelper == null) {
            synchronized (SharedPreferenceHelper.class) {
                if (mSharedPreferenceHelper == null) {
                    mSharedPreferenceHelper = new SharedPreferenceHelper(activity);
                }
            }
        }

        return mSharedPreferenceHelper;
    }

    public boolean checkLibraryLoad(Activity activity) {
        return mSharedPreferences.getBoolean(activity.getString(R.string.library_loaded), false);
    }


    /**
     * Counts down from the configured value, which is also the default when nothing is stored:
     * with a count of 3, calls store 2, then 1, then on reaching 0 reset to 3 and return
     * isBottomAdEnabled, so an ad is offered every third call. All other calls return false.
     */
    public boolean incrementBottomNavigation(Activity activity) {
        boolean result = false;
        int bottomNavigationAdCount = mSharedPreferences.getInt(activity.getString(R.string.bottomNavigationAdCount), AppConfig.getInstance().getBottomNavigationAdCount());
        Logs.printLogs("FBAudienceNetwork", bottomNavigationAdCount + "");
        bottomNavigationAdCount = bottomNavigationAdCount - 1;
        Logs.printLogs("FBAudienceNetwork", bottomNavigationAdCount + "Updated");
        if (bottomNavigationAdCount <= 0) {
            bottomNavigationAdCount = AppConfig.getInstance().getBottomNavigationAdCount();
            result = AppConfig.getInstance().isBottomAdEnabled();
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(activity.getString(R.string.bottomNavigationAdCount), bottomNavigationAdCount);
        editor.apply();
        return result;
    }

    /**
     * Uses the share-event counter rather than its own, so move and share events advance the same
     * countdown.
     */
    public boolean incrementMoveEvent(Activity activity) {

        return incrementShareEvent(activity);
    }

    /**
     * Same countdown as incrementBottomNavigation, driven by getShareAdCount and gated by
     * isShareAdEnabled when it wraps around.
     */
    public boolean incrementShareEvent(Activity activity) {
        boolean result = false;
        int shareAdCount = mSharedPreferences.getInt(activity.getString(R.string.shareAdCount), AppConfig.getInstance().getShareAdCount());
        Logs.printLogs("BottomNavigationEvent Ad Event", shareAdCount + "");
        shareAdCount = shareAdCount - 1;
        Logs.printLogs("BottomNavigationEvent Ad Event", shareAdCount + "Updated");
        if (shareAdCount <= 0) {
            shareAdCount = AppConfig.getInstance().getShareAdCount();
            result = AppConfig.getInstance().isShareAdEnabled();
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(activity.getString(R.string.shareAdCount), shareAdCount);
        editor.apply();
        return result;
    }

    /**
     * Puts the three counters back to their configured values in a single editor commit.
     */
    public void resetAdPreferences(Activity activity) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(activity.getString(R.string.shareAdCount), AppConfig.getInstance().getShareAdCount());
        editor.putInt(activity.getString(R.string.moveAdCount), AppConfig.getInstance().getMoveAdCount());
        editor.putInt(activity.getString(R.string.bottomNavigationAdCount), AppConfig.getInstance().getBottomNavigationAdCount());
        editor.apply();
    }


    /**
     * Any exception while writing the flag is swallowed, leaving the stored value as it was.
     */
    public void setLibraryLoaded(Activity activity, boolean boolVal) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(activity.getString(R.string.library_loaded), boolVal);
            editor.apply();
        }catch (Exception ignored){}
    }

    /**
     * Returns false without touching the counter when rate-us is disabled or already completed;
     * otherwise each call adds one to the stored count and returns true once it reaches the
     * configured count, so with a maximum of 5 the fifth and every later call return true.
     */
    public boolean shouldShowRateUsDialog(Activity activity) {
        boolean result = AppConfig.getInstance().isRateUsEnabled();

        if (!result)
            return false;


        boolean rateUsComplete = mSharedPreferences.getBoolean(activity.getString(R.string.rateuscomplete), false);

        Logs.printLogs("BottomNavigationEvent", "In rateus complete " + rateUsComplete);

        if (rateUsComplete)
            return false;
        int rateUsCount = mSharedPreferences.getInt(activity.getString(R.string.rateus), 0);

        rateUsCount = rateUsCount + 1;

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(activity.getString(R.string.rateus), rateUsCount);
        editor.apply();

        int rateUsCountMax = AppConfig.getInstance().getRateUsCount();

        result = rateUsCount >= rateUsCountMax;

        return result;

    }

    /**
     * Asks Play In-App Review for a ReviewInfo and launches the flow only if that request
     * succeeds; when the launch task completes, whatever its outcome, rateuscomplete is stored and
     * shouldShowRateUsDialog returns false from then on. A failed request stores nothing, so the
     * dialog stays due.
     */
    public void showRateUsDialog(Activity activity) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);

        Task<ReviewInfo> request = manager.requestReviewFlow();

        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();

                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);

                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                            Logs.printLogs("BottomNavigationEvent", "rateus complete");

                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putBoolean(activity.getString(R.string.rateuscomplete), true);
                            editor.apply();
                        }
                    });

                }
            }
        });
    }


    /**
     * True only on the first call, since the key is absent and defaults to true, because false is
     * written right after reading.
     */
    public boolean showSafeAgreement(Activity activity) {
        boolean value = mSharedPreferences.getBoolean(activity.getString(R.string.safeagreement), true);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(activity.getString(R.string.safeagreement), false);
        editor.apply();
        return value;
    }

}
