package com.briverio.gallery.helpers;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.briverio.gallery.BaseApplication;
import com.briverio.gallery.BuildConfig;
import com.briverio.gallery.R;
import com.briverio.gallery.utils.Logs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Firebase Helper provides interface to access to Firebase Analytics and Firebase Remoteconfig
 * The default config is in remote_config_defaults.xml
 */

public class AnalyticsHelper {

    /*Singleton instance*/
    private static AnalyticsHelper mFirebaseHelper = null;

    /*Firebase Analytics */
    private final FirebaseAnalytics mFirebaseAnalytics;

    /*Firebase RemoteConfig*/
    private final FirebaseRemoteConfig mFirebaseRemoteConfig;

    /*Facebook Events Logger*/
    private final AppEventsLogger logger;


    /*
     *   This method is used to get Instance of FirebaseAnalytics Helper
     *
     * */
    public synchronized static AnalyticsHelper getInstance(Activity activity) {
        // Only the first caller's activity is used; activities passed in later calls are ignored.
        if (mFirebaseHelper == null) {
            mFirebaseHelper = new AnalyticsHelper(activity);
        }
        return mFirebaseHelper;
    }

    /*
     *   This method is used to get Instance of FirebaseAnalytics Helper
     *
     * */
    public synchronized static AnalyticsHelper getInstance() {
        // Returns null until getInstance(Activity) has run once, so callers must check.
        return mFirebaseHelper;
    }

    /*
     *   Priavte constructor
     * */
    private AnalyticsHelper(Activity activity) {
        mFirebaseAnalytics = ((BaseApplication) activity.getApplication()).getFirebaseAnalytics();
        mFirebaseRemoteConfig = ((BaseApplication) activity.getApplication()).getFirebaseRemoteConfig();
        logger = AppEventsLogger.newLogger(activity.getApplicationContext());

    }

    /*Read the remote config values into AppConfig*/
    private void setRemoteConfigParams(Activity activity) {

        // Declared outside the try so the catch can log whatever was parsed before a failure.
        JSONArray featuresJSON = new JSONArray();
        JSONArray adsJSON = new JSONArray();
        JSONObject jsonObject;
        try {
            // Expected shape: an object whose key is the version code, holding an array. Element
            // 0 holds the features array and element 1 the ads array, both under keys from string
            // resources.
            jsonObject = new JSONObject(mFirebaseRemoteConfig.getString(activity.getString(R.string.appconfig)));
            featuresJSON = jsonObject.getJSONArray(String.valueOf(BuildConfig.VERSION_CODE)).getJSONObject(0).getJSONArray(activity.getString(R.string.features));
            adsJSON = jsonObject.getJSONArray(String.valueOf(BuildConfig.VERSION_CODE)).getJSONObject(1).getJSONArray(activity.getString(R.string.ads));

            /*Set Feature values*/
            AppConfig.getInstance().setEnableMove(featuresJSON.getJSONObject(0).getBoolean(activity.getString(R.string.enableMove)));
            AppConfig.getInstance().setEnableShare(featuresJSON.getJSONObject(1).getBoolean(activity.getString(R.string.enableShare)));
            AppConfig.getInstance().setEnableDelete(featuresJSON.getJSONObject(2).getBoolean(activity.getString(R.string.enableDelete)));

            /*SetAd Count Values*/
            AppConfig.getInstance().setBottomNavigationAdCount(adsJSON.getJSONObject(0).getInt(activity.getString(R.string.bottomNavigationAdCount)));
            AppConfig.getInstance().setMoveAdCount(adsJSON.getJSONObject(1).getInt(activity.getString(R.string.moveAdCount)));
            AppConfig.getInstance().setShareAdCount(adsJSON.getJSONObject(2).getInt(activity.getString(R.string.shareAdCount)));

            /*Rate Us Count*/
            AppConfig.getInstance().setRateUsCount(featuresJSON.getJSONObject(3).getInt(activity.getString(R.string.rateus)));
            Logs.printLogs("AppConfig Firebase", jsonObject.toString());
            AppConfig.getInstance().printString();

            // The interstitial is preloaded only when some ad count is positive and the ad SDK has
            // finished initializing.
            if(AppConfig.getInstance().isAdEnabled() && AudienceNetworkHelper.getInstance().isInitializationComplete()){
                Logs.printLogs("FBAudienceNetwork","Load called ");
                AudienceNetworkHelper.getInstance().loadInterstitialAd();
            }
        } catch (Exception e) {
            Logs.printLogs("AppConfig Firebase Config", featuresJSON.toString() + " Ads: " + adsJSON.toString() + " Appconfig error: " + e.getMessage());
        }
    }

    /*
     *   This method will send the event when user clicks on an add
     * */
    public void logAdClickEvent(String ad_type) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_type", ad_type);
        logger.logEvent("AdClick", bundle);

    }

    /*
     *   This method will send the event when an ad impression is logged
     * */
    public void logAdImpressionEvent(String ad_type) {


        Bundle bundle = new Bundle();
        bundle.putString("ad_type", ad_type);
        logger.logEvent("AdImpression", bundle);

    }


    /*Used to log specific event from fragments*/
    public void logFBEvent(String event, String meadiaType) {
        // An empty media type logs the event with no parameters. A null one is not accepted, since
        // equals would throw.
        if (meadiaType.equals("")) {
            logger.logEvent(event);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("media_type", meadiaType);
            logger.logEvent(event, bundle);
        }
    }

    /*
     *   Used for item selection tracking
     * */

    public void recordSelectEvent(String Id, String type,String source) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, Id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, type);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, source);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

    }

    /*
     *   Method to Setup Firebase Configuration
     * */
    public void setupFirebase(final Activity activity) {
        final FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // 3600 seconds allows one hour for a single fetch.
        configSettings.setFetchTimeoutInSeconds(3600);
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings.build());
        // Applies the currently active or default values as soon as the defaults are in place,
        // before the network fetch completes.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        setRemoteConfigParams(activity);
                    }
                });

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Logs.printLogs("Firebase Config", "Config params updated: " + updated);

                            // Values are reapplied and ad preferences reset only when activation
                            // actually changed the config.
                            if (updated) {
                                setRemoteConfigParams(activity);
                                SharedPreferenceHelper.getInstance(activity).resetAdPreferences(activity);

                            }
                        } else {
                            Logs.printLogs("Firebase Config", "Fetch Failed");
                        }
                    }
                });
    }
}
