/*
 * Shows the images and videos that sit directly inside one folder as a three-column grid, read
 * from the MediaStore on a background task and pushed to a FolderContentAdapter on the UI thread.
 * loadContentTask queries the rows, getAllMedia turns them into Picture objects, and compareArrays
 * decides whether the new list differs from allpictures; only a differing list reaches the
 * adapter. A Select button toggles a selection mode that reveals delete, share, move/copy and safe
 * actions, each working on the adapter's selected list. A native banner ad is requested after the
 * content and placed into its container once it arrives. The flags isRunning,
 * mShouldUpdateFolderContent and isDeleteInProgress are shared by the lifecycle callbacks, the
 * content observer and the tasks, and together decide when a reload runs.
 */
package com.briverio.gallery.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.briverio.gallery.MainActivity;
import com.briverio.gallery.MoveCopyActivity;
import com.briverio.gallery.R;
import com.briverio.gallery.SafeActivity;
import com.briverio.gallery.adapters.FolderContentAdapter;
import com.briverio.gallery.helpers.AnalyticsHelper;
import com.briverio.gallery.helpers.AppConfig;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.storage.DBHandler;
import com.briverio.gallery.utils.Logs;
import com.briverio.gallery.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The hosting activity must be a FolderContentDisplayActivity, because the adapter is built with
 * getActivity() cast to that type.
 */
public class FolderContentFragment extends Fragment {

    TextView folderName;
    ProgressBar load;
    ImageButton mBack;
    RecyclerView imageRecycler;
    Button mReturnTop;
    Button mSelect;
    private ImageButton mSafe;
    private ImageButton mShare;
    ImageButton mDelete;
    private ImageButton mMoveCopy;

    /**
     * Stays null until the first load posts its result to the UI thread. The Select handler checks
     * for null before it toggles selection mode.
     */
    public FolderContentAdapter mPictureAdapter;
    String mFolderName;
    /**
     * Used as the prefix of the LIKE patterns in loadContentTask, so it must not end with a slash.
     * Otherwise the patterns would contain a double slash and match nothing.
     */
    String mFolderPath;

    private ArrayList<Picture> allpictures;
    private GridLayoutManager mLayoutManager;
    /**
     * Marks the list as stale while the fragment is not resumed. onResume clears the flag and
     * reloads once, so several changes made while paused cost a single query.
     */
    private boolean mShouldUpdateFolderContent = false;

    private TextView emptyText, emptyTitle;

    /**
     * True only between onResume and onPause. The content observer reloads at once only in this
     * window.
     */
    private boolean isRunning;
    private DBHandler mDBHandler;

    private AnalyticsHelper mAnalyticsHelper;

    //Native Ad
    private LinearLayout mAdView;
    private FrameLayout mAdChoicesContainer;
    private NativeAdLayout mNativeBannerAdContainer;
    private NativeBannerAd mNativeBannerAd;
    /**
     * This private field is never assigned here, so it keeps its default of false and inflateAd
     * always takes the MediaView icon branch.
     */
    private boolean mUseImageView;
    /**
     * Reset in onCreateView because each new view hierarchy brings a fresh, empty ad container.
     * The ad unit is then added to the new container exactly once, on the first ad that loads.
     */
    private boolean isAdViewAdded;

    /**
     * The framework recreates fragments through this constructor, and in that case mFolderName and
     * mFolderPath stay null.
     */
    public FolderContentFragment() {
    }

    /**
     * folderName is shown in the header, and folderPath picks the folder's files in the media
     * query.
     */
    public FolderContentFragment(String folderName, String folderPath) {
        this.mFolderName = folderName;
        this.mFolderPath = folderPath;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout and prepares the ad unit; all other view setup waits for
        // onViewCreated.
        View root = inflater.inflate(R.layout.fragment_folder_content, container, false);
        mNativeBannerAdContainer = root.findViewById(R.id.native_banner_ad_container);
        // Inflated with attachToRoot false, so the ad unit stays out of the screen until
        // onAdLoaded adds it.
        mAdView = (LinearLayout) inflater
                .inflate(R.layout.native_banner_unit, mNativeBannerAdContainer, false);
        mAdChoicesContainer = mAdView.findViewById(R.id.ad_choices_container);
        isAdViewAdded = false;
        return root;
    }

    /**
     * Called from outside to mark the content as stale, so the next onResume reloads it, and to
     * leave selection mode. It dereferences the adapter through disableSelection, so it needs a
     * finished first load.
     */
    public void updateView() {
        if (!mShouldUpdateFolderContent) {
            mShouldUpdateFolderContent = true;
        }
        disableSelection();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        folderName = view.findViewById(R.id.foldername);
        folderName.setText(mFolderName);
        mAnalyticsHelper = AnalyticsHelper.getInstance(getActivity());
        emptyText = view.findViewById(R.id.epty_text);
        emptyTitle = view.findViewById(R.id.epty_title);
        allpictures = new ArrayList<>();
        imageRecycler = view.findViewById(R.id.recycler);
        // Each cell's size does not depend on the adapter contents, which lets RecyclerView skip a
        // re-layout when items change.
        imageRecycler.setHasFixedSize(true);
        // Keeps up to 50 recycled holders each for view types 0 and 1, so fast scrolling through a
        // large folder reuses cells instead of inflating new ones.
        imageRecycler.getRecycledViewPool().setMaxRecycledViews(0, 50);
        imageRecycler.getRecycledViewPool().setMaxRecycledViews(1, 50);
        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        imageRecycler.setLayoutManager(mLayoutManager);

        mBack = view.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        mSelect = view.findViewById(R.id.select);
        mSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPictureAdapter == null) {
                    Toast.makeText(getActivity(), "No Photos available", Toast.LENGTH_SHORT).show();
                    return;

                }
                // The same button enters and leaves selection mode; its label switches between
                // select and cancel in enableSelection and disableSelection.
                if (!mPictureAdapter.isSelectionEnabled)
                    enableSelection();
                else
                    disableSelection();
            }
        });
        mReturnTop = view.findViewById(R.id.return_top);
        mReturnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageRecycler.smoothScrollToPosition(0);
            }
        });
        // The return-to-top logic is attached only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imageRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    try {
                        // With three columns, position 9 is the first cell of the fourth row. Once
                        // three full rows have scrolled out of view the button fades in, and it
                        // fades out again when the list is back above that point. The visibility
                        // checks keep each fade from restarting on every scroll-state change. Any
                        // exception here is swallowed so scrolling keeps working.
                        if (mLayoutManager.findFirstCompletelyVisibleItemPosition() >= 9) {
                            if (mReturnTop.getVisibility() == View.GONE)
                                fade(mReturnTop, false);
                        } else if (mLayoutManager.findFirstCompletelyVisibleItemPosition() < 9) {
                            if (mReturnTop.getVisibility() == View.VISIBLE)
                                fade(mReturnTop, true);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
        mDelete = view.findViewById(R.id.btn_delete);
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other actions, an empty selection here gives no toast; deleteContent
                // just returns.
                deleteContent(mPictureAdapter.getSelectedList());

            }
        });

        mShare = view.findViewById(R.id.btn_share);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareContent();
            }
        });

        mSafe = view.findViewById(R.id.btn_safe);
        mSafe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToSafe();
            }
        });
        mMoveCopy = view.findViewById(R.id.btn_movecopy);
        mMoveCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyOrMove();
            }
        });
        load = view.findViewById(R.id.loader);
        // Every registration passes notifyForDescendants true, so a change to any item under these
        // four URIs reaches mContentObserver. The observer is unregistered once in onDestroy.
        getActivity().getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("internal"),
                true, mContentObserver);
        getActivity().getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"),
                true, mContentObserver);

        getActivity().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true, mContentObserver);
        getActivity().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                true, mContentObserver);
        mDBHandler = DBHandler.getInstance(getActivity());
        // The content load is queued before the ad request, so the grid does not wait on the ad.
        loadContent();
        loadAd();
    }

    private void loadAd() {
        // Each call builds a new ad object and replaces the field. onAdLoaded compares against
        // this field, so only the most recent request is ever shown.
        mNativeBannerAd = new NativeBannerAd(getContext(), "YOUR_PLACEMENT_ID");
        mNativeBannerAd
                .loadAd(
                        mNativeBannerAd
                                .buildLoadAdConfig()
                                .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                                .withAdListener(
                                        new NativeAdListener() {
                                            @Override
                                            public void onError(Ad ad, AdError error) {
                                                // Ad error callback
                                            }

                                            @Override
                                            public void onAdLoaded(Ad ad) {
                                                // onDestroy sets the field to null, so an ad that
                                                // finishes loading after the fragment is destroyed
                                                // is dropped here.
                                                if (mNativeBannerAd == null || mNativeBannerAd != ad) {
                                                    // Ignore ads that are not the current one
                                                    return;
                                                }
                                                // Add the Ad view into the ad container.
                                                if (!isAdViewAdded) {
                                                    isAdViewAdded = true;
                                                    mNativeBannerAdContainer.addView(mAdView);
                                                }
                                                // Unregister last ad
                                                mNativeBannerAd.unregisterView();
                                                // In this case the container has already been added
                                                // but stays without ad content.
                                                if (!mNativeBannerAd.isAdLoaded() || mNativeBannerAd.isAdInvalidated()) {
                                                    return;
                                                }
                                                AdOptionsView adOptionsView = new AdOptionsView(getActivity(), mNativeBannerAd, mNativeBannerAdContainer, AdOptionsView.Orientation.HORIZONTAL, 20);
                                                // Clearing first keeps a later load from stacking a
                                                // second options view beside the old one.
                                                mAdChoicesContainer.removeAllViews();
                                                mAdChoicesContainer.addView(adOptionsView);
                                                inflateAd(mNativeBannerAd, mAdView);
                                            }

                                            @Override
                                            public void onAdClicked(Ad ad) {
                                                // Logging failures are swallowed, so an analytics
                                                // problem can never break the ad click.
                                                try {
                                                    if (AnalyticsHelper.getInstance() != null)
                                                        AnalyticsHelper.getInstance().logAdClickEvent("Native Banner");
                                                } catch (Exception e) {
                                                }
                                            }

                                            @Override
                                            public void onLoggingImpression(Ad ad) {
                                                // Ad impression logged callback
                                                try {
                                                    if (AnalyticsHelper.getInstance() != null)
                                                        AnalyticsHelper.getInstance().logAdImpressionEvent("Native Banner");
                                                } catch (Exception e) {
                                                }
                                            }

                                            @Override
                                            public void onMediaDownloaded(Ad ad) {
                                                // Native ad finished downloading all assets
                                            }
                                        })
                                .build());
    }

    /**
     * The advertiser name goes into the title view and the body text into the social-context view.
     * The call-to-action button is the only view registered as clickable besides the icon. When
     * there is no call to action it is made INVISIBLE rather than GONE, so the banner keeps its
     * layout.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd, View adView) {

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdBodyText());

        // Register the CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);

        MediaView nativeIcon = adView.findViewById(R.id.native_icon_view);
        ImageView imageViewIcon = adView.findViewById(R.id.image_view_icon_view);
        // Exactly one of the two icon views is shown, and that same view is the one registered
        // with the ad, so clicks and impressions track what the user actually sees.
        if (mUseImageView) {
            nativeIcon.setVisibility(View.GONE);
            imageViewIcon.setVisibility(View.VISIBLE);
            nativeBannerAd.registerViewForInteraction(
                    mNativeBannerAdContainer, imageViewIcon, clickableViews);
        } else {
            nativeIcon.setVisibility(View.VISIBLE);
            imageViewIcon.setVisibility(View.GONE);
            nativeBannerAd.registerViewForInteraction(
                    mNativeBannerAdContainer, nativeIcon, clickableViews);
        }
        sponsoredLabel.setText(R.string.sponsored);
    }

    /**
     * hide true plays the fade-out and sets GONE when it ends. Otherwise it sets VISIBLE and plays
     * the fade-in, since a GONE view is never drawn and its animation would never run.
     */
    private void fade(View v, final Boolean hide) {

        // The animation is chosen by direction; the visibility change for hiding only happens in
        // onAnimationEnd.
        Animation animation1 = AnimationUtils.loadAnimation(getActivity(), hide ? R.anim.fadeout : R.anim.fadein);
        if (!hide)
            v.setVisibility(View.VISIBLE);
        v.startAnimation(animation1);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hide)
                    v.setVisibility(View.GONE);
                else
                    v.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Needs a non-empty selection and asks for confirmation before it sends anything to
     * SafeActivity.
     */
    private void moveToSafe() {

        if (mPictureAdapter.getSelectedList().size() == 0) {
            Toast.makeText(getActivity(), "Please select media", Toast.LENGTH_SHORT).show();
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        TextView title = new TextView(getActivity());
        title.setText(getString(R.string.move_safe));
        // setPadding takes pixels and setTextSize defaults to sp, so the padding does not scale
        // with screen density while the text does.
        title.setPadding(40, 30, 10, 10);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setTextSize(18);
        alertDialog.setCustomTitle(title);
        TextView msg = new TextView(getActivity());
        msg.setText("This will remove selected media files from this folder and move them into Secure Folder. Confirm to proceed.");
        msg.setTextSize(15);
        msg.setPadding(40, 10, 10, 10);
        msg.setTextColor(getResources().getColor(R.color.darkgrey));
        alertDialog.setView(msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CONFIRM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getActivity(), SafeActivity.class);
                // The extras are built and the activity is started before disableSelection runs
                // clearSelection. This way the selection is read while it still holds the chosen
                // items. Picture must be Parcelable for this extra.
                i.putParcelableArrayListExtra("data", mPictureAdapter.getSelectedList());
                // Started through the activity, so the result arrives in the activity's
                // onActivityResult and not in this fragment.
                getActivity().startActivityForResult(i, MainActivity.SAFE_REQUEST_CODE);
                mAnalyticsHelper.logFBEvent(getString(R.string.event_lock), "multi");
                disableSelection();

            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.cancel();
            }
        });

        alertDialog.show();

    }

    /**
     * The same MoveCopyActivity handles both actions, told apart by the "action" extra. This path
     * does not clear the selection itself.
     */
    private void copyOrMove() {
        if (mPictureAdapter.getSelectedList().size() == 0) {
            Toast.makeText(getActivity(), "Please select media", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose an action");
        builder.setItems(new String[]{"Move", "Copy"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getActivity(), MoveCopyActivity.class);
                // The index follows the order of the items array, so 0 is Move and 1 is Copy.
                // Reordering the array requires swapping these cases too.
                switch (which) {
                    case 0:
                        i.putExtra("action", "Move");
                        mAnalyticsHelper.recordSelectEvent("LibraryFragment", "Multi_Move", "Multi");
                        break;
                    case 1:
                        i.putExtra("action", "Copy");
                        mAnalyticsHelper.recordSelectEvent("LibraryFragment", "Multi_Copy", "Multi");
                        break;
                }
                // "multi" set to true and the "source" tag tell MoveCopyActivity that a list of
                // media from this fragment is coming in the "media" extra.
                i.putExtra("multi", true);
                i.putExtra("source", "FolderContentFragment");
                i.putParcelableArrayListExtra("media", mPictureAdapter.getSelectedList());
                // Started through the activity, so the result is delivered to the activity's
                // onActivityResult.
                getActivity().startActivityForResult(i, MainActivity.MOVE_COPY_REQUEST_CODE);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void shareContent() {
        if (mPictureAdapter.getSelectedList().size() == 0) {
            Toast.makeText(getActivity(), "Please select media", Toast.LENGTH_SHORT).show();
            return;
        }
        mAnalyticsHelper.recordSelectEvent("LibraryFragment", "Multi_Share", "Multi");
        // startShare runs while the selection is still filled, and only then does disableSelection
        // empty it.
        mPictureAdapter.startShare();
        disableSelection();
    }

    /**
     * Delete, share and move/copy are each shown only when AppConfig enables them, while the safe
     * button is always shown in selection mode.
     */
    private void enableSelection() {
        mPictureAdapter.isSelectionEnabled = true;
        mSelect.setText(R.string.cancel);
        mDelete.setVisibility(AppConfig.getInstance().isEnableDelete() ? View.VISIBLE : View.GONE);
        mShare.setVisibility(AppConfig.getInstance().isEnableShare() ? View.VISIBLE : View.GONE);
        mMoveCopy.setVisibility(AppConfig.getInstance().isEnableMove() ? View.VISIBLE : View.GONE);
        mSafe.setVisibility(View.VISIBLE);
    }

    /**
     * Clears both the adapter's mode flag and its selected items, and hides all four action
     * buttons, whatever AppConfig allows.
     */
    public void disableSelection() {
        mPictureAdapter.isSelectionEnabled = false;
        mPictureAdapter.clearSelection();
        mSelect.setText(R.string.select);
        mDelete.setVisibility(View.GONE);
        mShare.setVisibility(View.GONE);
        mMoveCopy.setVisibility(View.GONE);
        mSafe.setVisibility(View.GONE);
    }

    /**
     * The progress bar's maximum is the number of pictures, and it advances by one for each file
     * deleted. For example, three pictures give a maximum of 3, and the bar reads 3 of 3 after the
     * last deleteMedia call. The adapter and the empty texts are updated on the UI thread only
     * after the whole loop has run.
     */
    public void deleteContent(final ArrayList<Picture> pictures) {

        if (pictures.size() == 0)
            return;
        mAnalyticsHelper.recordSelectEvent("FolderContentFragment", "Multi_Delete", "Multi");
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        TextView title = new TextView(getActivity());
        title.setText("Delete");
        title.setPadding(40, 30, 10, 10);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setTextSize(18);
        alertDialog.setCustomTitle(title);
        TextView msg = new TextView(getActivity());
        msg.setText("Are you sure you want to proceed?");
        msg.setTextSize(15);
        msg.setPadding(40, 10, 10, 10);
        msg.setTextColor(getResources().getColor(R.color.darkgrey));
        alertDialog.setView(msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //delete
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMax(pictures.size());
                progressDialog.setMessage("Deleting selected media");
                progressDialog.setTitle("Please wait to finish");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Kept up until the deletion ends, so no second one is confirmed meanwhile.
                progressDialog.setCancelable(false);
                progressDialog.show();
                // A new task is built only when no deletion task is pending. The finally block
                // resets the field so a later confirmation can start again.
                if (deleteContentTask == null) {
                    deleteContentTask = new Runnable() {
                        @Override
                        public void run() {
                            // While this flag is set, mContentObserver ignores the change
                            // notifications that each deleteMedia call triggers, so the grid is
                            // not reloaded halfway through a deletion. It is cleared on the UI
                            // thread after the adapter has been updated.
                            isDeleteInProgress = true;
                            try {
                                for (Picture picture : pictures) {

                                    MediaUtils.deleteMedia(getActivity(), picture);
                                    progressDialog.incrementProgressBy(1);
                                }
                                allpictures.remove(pictures);
                                progressDialog.dismiss();
                                if (getActivity() == null)
                                    return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The adapter loses the deleted items one by one instead
                                        // of being reloaded through a new query.
                                        for (Picture pic : pictures) {
                                            mPictureAdapter.removePicture(pic);
                                        }
                                        if (allpictures.size() == 0) {
                                            showEmpty(View.VISIBLE);
                                        } else {
                                            showEmpty(View.GONE);
                                        }
                                        disableSelection();
                                        mAnalyticsHelper.logFBEvent(getString(R.string.event_delete), "media");
                                        isDeleteInProgress = false;
                                    }
                                });
                            } catch (Exception e) {
                                Logs.printLogs("Thread Runnable", e.toString());
                                // A failed run lets go of the screen and of the observer too
                                progressDialog.dismiss();
                                isDeleteInProgress = false;
                            } finally {
                                // Allow the next deletion to start its own task
                                deleteContentTask = null;
                            }
                        }
                    };
                    ((BaseApplication) getActivity().getApplication()).getTaskManager().executeTask(deleteContentTask);
                }

            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Takes a View visibility constant, not a boolean, and applies it to both the empty title and
     * the empty text.
     */
    public void showEmpty(int isVisible) {
        emptyTitle.setVisibility(isVisible);
        emptyText.setVisibility(isVisible);
    }

    /**
     * Package-private and non-null only while a deletion is queued or running.
     */
    Runnable deleteContentTask = null;
    private boolean isDeleteInProgress = false;

    /**
     * new Handler() binds to the looper of the thread that creates the fragment, and onChange is
     * delivered there. A pending deletion suppresses the reload; a resumed fragment reloads at
     * once; otherwise the change is remembered for onResume.
     */
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Logs.printLogs("UPDATE_LIST ", "Internal Media has been changed");
            super.onChange(selfChange);
            if (isDeleteInProgress) {
                Logs.printLogs("Folder", "Delete in progress");
                return;
            }
            if (isRunning) {
                loadContent();
            } else if (!mShouldUpdateFolderContent) {
                mShouldUpdateFolderContent = true;
            }
        }
    };

    /**
     * Builds one Picture per cursor row, reading title, path, size, modification time and media
     * type by column name. Each path is also looked up in mDBHandler to set the favourite flag.
     */
    public ArrayList<Picture> getAllMedia(Cursor cursor) {
        ArrayList<Picture> tempList = new ArrayList<>();
        try {

            // On an empty or null cursor the first read throws, and the catch returns an empty
            // list. If a row fails partway, the rows read so far are returned. The cursor is
            // closed either way.
            cursor.moveToFirst();
            do {
                Picture picture = new Picture();

                picture.setPicturName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
                picture.setPicturePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                picture.setPictureSize(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
                picture.setDateUpdated(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)));

                // DATE_MODIFIED is in seconds, while File.lastModified returns milliseconds, hence
                // the division. For example, 5000 ms becomes "5". A file that does not exist
                // reports 0, giving "0".
                if (picture.getDateUpdated() == null) {
                    File f = new File(picture.getPicturePath());
                    picture.setDateUpdated(String.valueOf(f.lastModified() / 1000));
                }

                picture.setMEDIA_TYPE(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)));
                picture.setFavorite(mDBHandler.isFavorites(picture.getPicturePath()));

                tempList.add(picture);

            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return tempList;
    }

    /**
     * The spinner appears only when nothing is loaded yet, so refreshing a non-empty grid runs
     * silently. Each call queues the same loadContentTask instance.
     */
    public void loadContent() {

        if (allpictures.isEmpty())
            load.setVisibility(View.VISIBLE);
        ((BaseApplication) getActivity().getApplication()).getTaskManager().executeTask(loadContentTask);
    }

    Runnable loadContentTask = new Runnable() {
        @Override
        public void run() {
            try {

                String[] projection = {MediaStore.MediaColumns._ID,
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.SIZE,
                        MediaStore.Files.FileColumns.MEDIA_TYPE,
                        MediaStore.Files.FileColumns.MIME_TYPE,
                        MediaStore.Files.FileColumns.TITLE,
                        MediaStore.Files.FileColumns.DATE_MODIFIED};

                // Only the external files table is queried, although the observer also listens to
                // the internal one.
                Uri images = MediaStore.Files.getContentUri("external");

                // DATA LIKE path/% but not path/%/% matches the files right in the folder, as its
                // album counts them, and not those of subfolders or of folders named path plus
                // more. MEDIA_TYPE 1 and 3 are the MediaStore image and video types. Results come
                // back newest modified first.
                Cursor cursor = getActivity().getContentResolver().query(images, projection, MediaStore.Files.FileColumns.DATA + " Like ? AND "
                                + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (1, 3)",
                        new String[]{mFolderPath + "/%", mFolderPath + "/%/%"},
                        MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");

                ArrayList<Picture> tempPictures = getAllMedia(cursor);

                // The comparison needs a non-empty new list. An empty result therefore always
                // takes the update branch, which hides the spinner and shows the empty texts. An
                // unchanged, non-empty list leaves the adapter alone and avoids redrawing the
                // grid.
                if (allpictures != null && tempPictures.size() != 0 && tempPictures.size() == allpictures.size() && compareArrays(tempPictures)) {
                    Logs.printLogs("Folder", "Both are same");
                } else {
                    Logs.printLogs("Folder", "Both are not same");
                    // The field is replaced here on the background thread, and the UI-thread
                    // runnable below reads the new list through it.
                    allpictures = tempPictures;
                    Logs.printLogs("Folder", "" + allpictures.size());
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (allpictures.size() == 0) {
                                showEmpty(View.VISIBLE);
                            } else {
                                showEmpty(View.GONE);
                            }

                            // A view made again after Back has a new RecyclerView with no adapter.
                            if (mPictureAdapter == null || imageRecycler.getAdapter() == null) {
                                mPictureAdapter = new FolderContentAdapter(allpictures, getActivity(), ((FolderContentDisplayActivity) getActivity()));
                                imageRecycler.setAdapter(mPictureAdapter);
                            } else {
                                // On a normal refresh the existing adapter keeps its place in the
                                // RecyclerView and is handed the new list.
                                mPictureAdapter.updateData(allpictures);
                            }
                            load.setVisibility(View.GONE);

                        }
                    });
                }
            } catch (Exception e) {
                // Query or mapping failures are only logged, and the grid keeps its previous
                // contents.
                Logs.printLogs("Thread Runnable", e.toString());
            }
        }
    };

    /**
     * Compares the two lists as multisets, ignoring order: each item of the new list removes one
     * equal item from a copy of allpictures, and any leftover means a difference. Equality comes
     * from Picture's equals. For example, new [a, b] against old [b, a] gives true, while new [a,
     * b, b] against old [a, b, c] fails on the second b and gives false.
     */
    private boolean compareArrays(ArrayList<Picture> tempPictures) {
        Boolean areEqual = false;
        ArrayList<Picture> list1 = new ArrayList<>();
        ArrayList<Picture> list2 = new ArrayList<>();
        areEqual = true;
        list1.addAll(tempPictures);
        list2.addAll(allpictures);
        for (Picture o : list1) {
            if (!list2.contains(o)) {
                areEqual = false;
                break;
            } else {
                list2.remove(o);
                continue;
            }
        }
        if (areEqual)
            if (list2.size() > 0) {
                areEqual = false;
            }
        return areEqual;

    }

    @Override
    public void onDestroy() {
        // Unregistering and nulling the ad detaches its views, and any onAdLoaded that arrives
        // later returns early.
        if (mNativeBannerAd != null) {
            mNativeBannerAd.unregisterView();
            mNativeBannerAd = null;
        }
        super.onDestroy();
        // getActivity is still available here because the fragment stays attached until onDetach.
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
        // The flag is cleared before the reload, so a change that arrives during the reload marks
        // the content as stale again instead of being lost.
        if (mShouldUpdateFolderContent) {
            mShouldUpdateFolderContent = false;
            loadContent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;
    }

    /**
     * Returns the size of the last loaded list. It is valid only after onViewCreated, which
     * creates allpictures.
     */
    public int getMediaCount() {
        return allpictures.size();
    }
}
