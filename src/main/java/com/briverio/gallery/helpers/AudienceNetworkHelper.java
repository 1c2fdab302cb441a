/*
 * Owns one process-wide interstitial ad and its state flags. initialize stores the context and
 * starts SDK setup. onInitialized then marks setup done and loads an ad when
 * MainActivity.isAdEnabled is set. loadInterstitialAd keeps a usable ad or an ongoing load, and
 * otherwise destroys the old ad and starts a new one. isLoading stays set until onAdLoaded or
 * onError. showInsterstitialAd shows only a usable ad that is not already on screen, and dismissal
 * starts the next load when AppConfig reports ads enabled. initialize must run before any load,
 * because loads use its stored context.
 */
package com.briverio.gallery.helpers;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.briverio.gallery.BuildConfig;
import com.briverio.gallery.MainActivity;
import com.briverio.gallery.utils.Logs;

import java.util.EnumSet;

/**
 * Audience Network Helper provides instance interface for the FaceBook Ads
 */

public class AudienceNetworkHelper implements InterstitialAdListener, AudienceNetworkAds.InitListener {

    private static class SingletonHolder {
        private static final AudienceNetworkHelper INSTANCE = new AudienceNetworkHelper();
    }

    public static AudienceNetworkHelper getInstance() {
        return AudienceNetworkHelper.SingletonHolder.INSTANCE;
    }

    /**
     * Each new InterstitialAd is created with this placement id.
     */
    private final String INTERSTITIAL_PLACEMENT_ID = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    private InterstitialAd interstitialAd;
    private boolean isAdInView;
    private boolean isInitializationComplete;
    private boolean isLoading;
    /**
     * Set only by initialize and used by every new InterstitialAd in loadInterstitialAd.
     */
    private Context mContext;

    private AudienceNetworkHelper() {
        isAdInView = false;
        isInitializationComplete = false;
        isLoading = false;
    }

    public void destroyAd() {
        if(interstitialAd != null){
            // Nulling the field after destroy lets the next load create a fresh ad and makes the
            // null checks treat it as absent.
            interstitialAd.destroy();;
            interstitialAd = null;
        }
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void initialize(Context context) {
        mContext = context;
        // When the SDK is already initialized, no init call is made here, so this listener's
        // onInitialized is not triggered by this call.
        if (!AudienceNetworkAds.isInitialized(context)) {
            // This BuildConfig is the app's own, so a debug build turns the SDK debugger on.
            if (BuildConfig.DEBUG) {
                AdSettings.turnOnSDKDebugger(context);
            }
            AudienceNetworkAds.buildInitSettings(context)
                    .withInitListener(this)
                    .initialize();
        }
    }

    public Boolean isAdInView() {
        return isAdInView;
    }

    public Boolean isInitializationComplete() {
        return isInitializationComplete;
    }

    public void loadInterstitialAd() {
        // For example, a loaded ad that is not invalidated is kept; one that was shown or expired
        // and is now invalidated gets replaced.
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
            return;
        }

        // Blocks a second load while one is still waiting for onAdLoaded or onError.
        if(isLoading){
            return;
        }

        destroyAd();
        isLoading = true;
        Logs.printLogs("FBAudienceNetwork","Ad is loading");
        interstitialAd = new InterstitialAd(mContext, INTERSTITIAL_PLACEMENT_ID);
        InterstitialAd.InterstitialLoadAdConfig interstitialLoadAdConfig = interstitialAd
                .buildLoadAdConfig()
                .withAdListener(this)
                .withCacheFlags(EnumSet.of(CacheFlag.VIDEO))
                .build();
        // The result arrives through this object's listener methods, which clear isLoading.
        interstitialAd.loadAd(interstitialLoadAdConfig);
    }

    @Override
    public void onAdClicked(Ad ad) {
        try{
            if(AnalyticsHelper.getInstance() != null){
                AnalyticsHelper.getInstance().logAdClickEvent("Interstitial");
            }
        }
        catch(Exception e){

        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logs.printLogs("FBAudienceNetwork","Ad loaded");

        isLoading = false;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // An error also clears the in-view flag, so a later showInsterstitialAd is not blocked by
        // it.
        isAdInView = false;
        isLoading = false;
        // The failure is logged only for the current ad, but the flags above are reset for any ad.
        if (ad == interstitialAd) {
            Logs.printLogs("FBAudienceNetwork","Ad failed to load: " + adError.getErrorMessage());
        }

    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult initResult) {

        isInitializationComplete = true;
        // A static flag on MainActivity gates the first load; later loads after dismissal use
        // AppConfig instead.
        if (MainActivity.isAdEnabled) {
            loadInterstitialAd();
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Clearing the flag allows the next show. Reloading at once prepares an ad for it when
        // AppConfig has any positive ad count.
        isAdInView = false;
        if(AppConfig.getInstance().isAdEnabled()){
            loadInterstitialAd();
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        try{
            if(AnalyticsHelper.getInstance() != null){
                AnalyticsHelper.getInstance().logAdImpressionEvent("Interstitial");
            }
        }
        catch(Exception e){

        }
    }

    /**
     * Call this method when you want to show the interstitial ad.
     * Returns true if an ad was displayed, false otherwise.
     */
    public boolean showInsterstitialAd() {
        // All four conditions are needed. isAdInView then stays true until onInterstitialDismissed
        // or onError clears it, so repeated calls return false meanwhile.
        if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated() && !isAdInView) {
            interstitialAd.show();
            isAdInView = true;
            return true;
        }
        return false;
    }


}
