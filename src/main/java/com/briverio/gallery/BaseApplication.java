/*
 * Creates the app-wide helpers once, when the process starts, and keeps them in fields that
 * activities reach by casting getApplication(), as ActivityWallpaper does to get the task manager.
 * Each getter returns null until onCreate has assigned its field. The public setters replace an
 * instance for every later caller.
 */
package com.briverio.gallery;

import android.annotation.SuppressLint;
import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.briverio.gallery.helpers.AudienceNetworkHelper;
import com.briverio.gallery.helpers.DataHelper;
import com.briverio.gallery.utils.Manager;

public class BaseApplication extends Application {

    private AudienceNetworkHelper mAudienceNetwork;
    private DataHelper mDataHelper;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private Manager mTaskManager;

    public AudienceNetworkHelper getAudienceNetwork() {
        return mAudienceNetwork;
    }

    public DataHelper getDataHelper() {
        return mDataHelper;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return mFirebaseRemoteConfig;
    }

    /**
     * ActivityWallpaper runs its wallpaper work through the Manager returned here.
     */
    public Manager getTaskManager() {
        return mTaskManager;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        setFirebaseAnalytics(FirebaseAnalytics.getInstance(this));
        setFirebaseRemoteConfig(FirebaseRemoteConfig.getInstance());
        setAudienceNetwork(AudienceNetworkHelper.getInstance());

        // This must come after setAudienceNetwork, because it calls through the field. Called
        // earlier, it would throw a NullPointerException.
        mAudienceNetwork.initialize(this);
        // The same instance is shared by every caller of getTaskManager.
        setTaskManager(Manager.getManagerInstance());
        setDataHelper(DataHelper.newInstance());
    }

    public void setAudienceNetwork(AudienceNetworkHelper mAudienceNetwork) {
        this.mAudienceNetwork = mAudienceNetwork;
    }

    public void setDataHelper(DataHelper mDataHelper) {
        this.mDataHelper = mDataHelper;
    }

    public void setFirebaseAnalytics(FirebaseAnalytics mFirebaseAnalytics) {
        this.mFirebaseAnalytics = mFirebaseAnalytics;
    }

    public void setFirebaseRemoteConfig(FirebaseRemoteConfig mFirebaseRemoteConfig) {
        this.mFirebaseRemoteConfig = mFirebaseRemoteConfig;
    }

    public void setTaskManager(Manager mTaskManager) {
        this.mTaskManager = mTaskManager;
    }
}
