/*
 * Shows a search screen over one picture list, chosen by the "source" argument: favorite, safe, or
 * every section's pictures. onViewCreated wires the SearchView and the vertical list, then hands
 * prepareData to the application's task manager. prepareData builds the SearchAdapter and goes
 * back to the UI thread to attach it. Any query typed before then is held in mSearch and applied
 * at that point, while later keystrokes filter the adapter directly. A click stores the adapter's
 * list as the data helper's temp list and opens FolderContentDisplayActivity. onDestroy undoes the
 * temp list, the adapter, the receiver and the banner ad that loadAd placed in the layout.
 */
package com.briverio.gallery.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.briverio.gallery.BaseApplication;
import com.briverio.gallery.FolderContentDisplayActivity;
import com.briverio.gallery.R;
import com.briverio.gallery.SearchActivity;
import com.briverio.gallery.adapters.SearchAdapter;
import com.briverio.gallery.helpers.AnalyticsHelper;
import com.briverio.gallery.models.Section;
import com.briverio.gallery.utils.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * Search it display the list of all photos for which the passed string is present
 *
 * @source - favorite/ safe/ pictures
 */

public class SearchFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Action of the local broadcast that sets isEnd. The receiver for it is registered in
     * onViewCreated and unregistered in onDestroy.
     */
    public static final String UPDATE_LIST = "com.briverio.gallery.fragments.Search.UPDATELIST";

    private ImageButton mBack;                              /*Used to go back from this screen*/
    public boolean isEnd;                                   /*Set when the list update broadcast is received*/
    private SearchView mSearchView;                         /*Search bar of this screen*/
    /**
     * Stays without an adapter, and so shows nothing, until the UI-thread step of prepareData
     * attaches one.
     */
    private RecyclerView mSearchList;
    /**
     * Null until prepareData creates it, and set to null again by onDestroy. onQueryTextChange and
     * the UI-thread step both check for null before using it.
     */
    private SearchAdapter mSearchAdapter;

    /**
     * Either "favorite", "safe" or any other value, which searches every section. newInstance keeps
     * it in the arguments, from which onCreate reads it, also after a re-creation. It must be
     * non-null before onViewCreated, because setSearchHint and prepareData call equals on it.
     */
    private String mSource;
    private String mSearch;                                 /*Hold the string for which search is being done*/

    /*Ad and Ad view*/
    private LinearLayout mAdView;
    /**
     * Lives inside mAdView and holds only the current ad's AdOptionsView, because onAdLoaded
     * empties it first.
     */
    private FrameLayout mAdChoicesContainer;
    /**
     * Stays empty until the first onAdLoaded adds mAdView to it, so a failed load leaves no ad
     * row.
     */
    private NativeAdLayout mNativeBannerAdContainer;
    /**
     * The banner whose callbacks are honoured. onAdLoaded ignores any other Ad object, and
     * onDestroy unregisters it and sets it to null.
     */
    private NativeBannerAd mNativeBannerAd;
    /**
     * Keeps mAdView from being added to the container a second time when another ad loads, since a
     * view can have only one parent.
     */
    private boolean isAdViewAdded;

    /**
     * Picks the icon view in inflateAd. At its default of false, the MediaView is shown and
     * registered and the ImageView is hidden.
     */
    private boolean mUseImageView;

    /**
     * The adapter receives this as its click callback. The position it reports indexes the
     * adapter's mMediaList, which is the list handed over as the temp list.
     */
    public interface clickListener {
        void performItemClick(int position);                /*Called when the user clicks some item in the search result*/
    }

    /*Called when the user clicks on some item in search result*/
    clickListener mClickListener = new clickListener() {
        @Override
        public void performItemClick(int position) {
            // The extras carry "search" as the source, the fragment's own source as "sender", and
            // the clicked index.
            Intent intent = new Intent(getActivity(), FolderContentDisplayActivity.class);
            intent.putExtra("source","search");
            intent.putExtra("sender",mSource);
            intent.putExtra("position",position);
            ((BaseApplication) getActivity().getApplication()).getDataHelper().setTempList(mSearchAdapter.mMediaList);
            // The request is started on the activity, not the fragment, so the result with
            // CONTENT_CODE comes back to the activity's onActivityResult.
            getActivity().startActivityForResult(intent, SearchActivity.CONTENT_CODE);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSource = getArguments().getString("source");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        mNativeBannerAdContainer = view.findViewById(R.id.native_banner_ad_container);

        // Inflated against the container only for its layout params and not attached yet.
        // onAdLoaded attaches it once an ad is ready.
        mAdView =
                (LinearLayout) inflater.inflate(R.layout.native_banner_unit, mNativeBannerAdContainer, false);
        mAdChoicesContainer =  mAdView.findViewById(R.id.ad_choices_container);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering releases the views the ad was bound to in inflateAd.
        if (mNativeBannerAd != null) {
            mNativeBannerAd.unregisterView();
            mNativeBannerAd = null;
        }

        // Setting the adapter to null also makes a still-pending UI-thread step of prepareData
        // return without touching the destroyed list.
        mSearchAdapter = null;
        ((BaseApplication) getActivity().getApplication()).getDataHelper().resetTempList();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcast);
    }

    /*Perform search on every key input and give the result*/
    @Override
    public boolean onQueryTextChange(String newText) {
        // The lowercased text is kept so prepareData can apply it if the adapter is not ready yet.
        // For example, typing "Beach" stores "beach".
        mSearch = newText.toLowerCase();

        /*The adapter is created in the background; the query is applied once it is ready*/
        if (mSearchAdapter != null) {
            mSearchAdapter.getFilter().filter(mSearch);
        }
        // Returning false leaves the SearchView's own handling of the change in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Results already follow each keystroke, so submit adds nothing and returns false, which
        // lets the SearchView take its default action.
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSearchView = view.findViewById(R.id.search_bar);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // The searchable configuration comes from the host activity's component, not from this
        // fragment.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        mSearchView.requestFocus();
        // Must run after mSearchView is found. For sources other than safe and favorite, the hint
        // is left as it is.
        setSearchHint();
        mSearchView.setOnQueryTextListener(this);
        mBack = view.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mSearchList = view.findViewById(R.id.search_data);
        // The list's size does not depend on its contents, so adapter changes do not trigger a
        // full re-layout.
        mSearchList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mSearchList.setLayoutManager(linearLayoutManager);

        // Resetting to the empty string makes prepareData's UI-thread step skip filtering unless
        // the user types before the adapter exists.
        mSearch = "";
        isEnd = false;

        ((BaseApplication) getActivity().getApplication()).getTaskManager().executeTask(prepareData);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcast, new IntentFilter(UPDATE_LIST));
        loadAd();
        /*Facebook event log*/
        mAnalyticsHelper = AnalyticsHelper.getInstance(getActivity());
        // The empty media type makes logFBEvent send the event without a parameter bundle.
        mAnalyticsHelper.logFBEvent(getString(R.string.event_search), "");
    }

    BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only sets the flag; the list is not rebuilt here.
            isEnd = true;
        }
    };

    /**
     * Builds the adapter from the source's list. For favorite and safe the helper's list is passed
     * as returned; otherwise a new list gathers every section's pictures in section order. A screen
     * left meanwhile gets nothing.
     */
    Runnable prepareData = new Runnable() {
        @Override
        public void run() {
            // The activity is read once. It is null if the fragment was detached before the task
            // ran, and then nothing is built.
            final Activity activity = getActivity();
            if (activity == null) return;
            // The raw list starts empty. For favorite and safe it is replaced by the helper's
            // list; otherwise each section's pictures are appended to it.
            ArrayList srcList = new ArrayList<>();

            /*Pickup the correct data source*/
            if (mSource.equals("favorite")) {
                srcList = ((BaseApplication) activity.getApplication()).getDataHelper().getFavoriteList();

            } else if (mSource.equals("safe")) {
                srcList = ((BaseApplication) activity.getApplication()).getDataHelper().getSafeList();

            } else {
                for (Section section : ((BaseApplication) activity.getApplication()).getDataHelper().getSectionList()) {
                    // For example, a section with 2 pictures followed by one with 3 gives 5 items,
                    // with the first section's 2 leading.
                    srcList.addAll(section.getPictureList());
                }
            }

            Logs.printLogs("Search", "loaded " + srcList.size());

            // The adapter is assigned to the field off the UI thread. From here on,
            // onQueryTextChange filters it directly instead of only storing the text.
            mSearchAdapter = new SearchAdapter(srcList, activity, mClickListener);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onDestroy has dropped the adapter when the screen was left.
                    if (mSearchAdapter == null) return;
                    mSearchList.setAdapter(mSearchAdapter);
                    // Replays a query typed during loading. For example, "sun" typed early is
                    // filtered now, while an empty query shows the whole list.
                    if (!mSearch.equals("")) {
                        mSearchAdapter.getFilter().filter(mSearch);
                    }
                }
            });
        }
    };

    /*Facory method to create Fragment instance passing the source*/
    public static SearchFragment newInstance(String source) {
        SearchFragment searchFragment = new SearchFragment();
        Bundle arguments = new Bundle();
        // The source is stored in the arguments, so onCreate can read it back after the system
        // re-creates the fragment.
        arguments.putString("source", source);
        searchFragment.setArguments(arguments);
        return searchFragment;
    }

    /*Set the search hint according to the source*/
    private void setSearchHint() {
        // The hint is chosen by exact, case-sensitive match.
        if (mSource.equals("safe")) {
            mSearchView.setQueryHint("Search in Secure Folder");
        } else if (mSource.equals("favorite")) {
            mSearchView.setQueryHint("Search in Favorite");
        }
    }



    /*Analytics helper to post different events*/
    private AnalyticsHelper mAnalyticsHelper;


/*---------Facebook Ad-----------*/
    private void inflateAd(NativeBannerAd nativeBannerAd, View adView) {


        // Setting the Text.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift for
        // ads without a call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdBodyText());

        // You can use the following to specify the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        // Only the call-to-action button is passed as clickable, in addition to the ad and icon
        // views registered below.
        clickableViews.add(nativeAdCallToAction);
        MediaView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        ImageView nativeAdIconImageView = adView.findViewById(R.id.image_view_icon_view);
        if (mUseImageView) {
            nativeAdIconView.setVisibility(View.GONE);
            nativeAdIconImageView.setVisibility(View.VISIBLE);
            // Registers the outer container as the ad view with the visible icon, so the SDK
            // tracks impressions and clicks on it.
            nativeBannerAd.registerViewForInteraction(
                    mNativeBannerAdContainer, nativeAdIconImageView, clickableViews);
        } else {
            nativeAdIconView.setVisibility(View.VISIBLE);
            nativeAdIconImageView.setVisibility(View.GONE);
            nativeBannerAd.registerViewForInteraction(
                    mNativeBannerAdContainer, nativeAdIconView, clickableViews);
        }

        sponsoredLabel.setText(R.string.sponsored);
    }

    /**
     * Load Ad into View instantiated earlier.
     */
    private void loadAd() {


        // A new banner is created on each call, and onViewCreated calls this once per view
        // creation.
        mNativeBannerAd = new NativeBannerAd(getContext(), "YOUR_NATIVE_BANNER_PLACEMENT_ID");
        // The listener is attached through the load config, and the SDK is asked to cache all of
        // the ad's media.
        mNativeBannerAd
                .loadAd(
                        mNativeBannerAd
                                .buildLoadAdConfig()
                                .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                                .withAdListener(
                                        new NativeAdListener() {
                                            @Override
                                            public void onMediaDownloaded(Ad ad) {
                                            }

                                            // Errors are ignored. Because mAdView is added only on
                                            // success, no empty ad row appears.
                                            @Override
                                            public void onError(Ad ad, AdError adError) {

                                            }

                                            @Override
                                            public void onAdLoaded(Ad ad) {
                                                // Drops the callback after onDestroy has cleared the
                                                // field, or when it comes from an ad that is no
                                                // longer current.
                                                if (mNativeBannerAd == null || mNativeBannerAd != ad) {
                                                    return;
                                                }
                                                if(!isAdViewAdded){
                                                    isAdViewAdded = true;
                                                    mNativeBannerAdContainer.addView(mAdView);
                                                }

                                                // Unregister last ad
                                                mNativeBannerAd.unregisterView();

                                                // This check comes after the unregister above, so an
                                                // unusable ad leaves the container without a
                                                // registered ad.
                                                if (!mNativeBannerAd.isAdLoaded() || mNativeBannerAd.isAdInvalidated()) {
                                                    // Ad not loaded or ad is already used.
                                                    return;
                                                }

                                                // Built for the current ad and swapped in after the
                                                // old one is removed, so only one options control
                                                // shows.
                                                AdOptionsView adOptionsView =
                                                        new AdOptionsView(getActivity(), mNativeBannerAd, mNativeBannerAdContainer, AdOptionsView.Orientation.HORIZONTAL, 20);

                                                mAdChoicesContainer.removeAllViews();
                                                mAdChoicesContainer.addView(adOptionsView);
                                                // Texts, visibilities and registration are filled in
                                                // last, once the view is in the container.
                                                inflateAd(mNativeBannerAd, mAdView);
                                            }

                                            @Override
                                            public void onAdClicked(Ad ad) {
                                                // Failures are swallowed so ad logging never breaks
                                                // the ad callback. The argument-free getInstance
                                                // returns null until some screen has created the
                                                // helper with an activity.
                                                try {
                                                    if (AnalyticsHelper.getInstance() != null) {
                                                        AnalyticsHelper.getInstance().logAdClickEvent("Native Banner");
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }

                                            @Override
                                            public void onLoggingImpression(Ad ad) {
                                                // Impressions are guarded the same way as clicks: a
                                                // missing helper or a thrown exception only skips
                                                // the log.
                                                try {
                                                    if (AnalyticsHelper.getInstance() != null) {
                                                        AnalyticsHelper.getInstance().logAdImpressionEvent("Native Banner");
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }
                                        })
                                .build());


    }
}
