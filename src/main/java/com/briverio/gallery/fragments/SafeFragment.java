/*
 * Shows the media held in the app's safe as a three-column grid, with a selection mode for
 * deleting, sharing or moving items out, and a native banner ad under it. loadContent hands
 * loadContentTask to the application's task manager, which reads the list
 * DBHandler.getAllFromSafe() returns into the shared data helper and then, on the UI thread,
 * builds or refreshes the FolderContentAdapter and toggles the empty views. A local broadcast with
 * UPDATE_LIST reloads at once when a SafeFragment sits in safeContainer or a picture was opened,
 * and otherwise sets a flag that onResume or update() consumes. newInstance sets the callback and
 * any media to move in, which onViewCreated hands to MediaUtils.moveFiles.
 */
package com.briverio.gallery.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.briverio.gallery.BaseApplication;
import com.briverio.gallery.MainActivity;
import com.briverio.gallery.MoveCopyActivity;
import com.briverio.gallery.R;
import com.briverio.gallery.SearchActivity;
import com.briverio.gallery.adapters.FolderContentAdapter;
import com.briverio.gallery.helpers.AnalyticsHelper;
import com.briverio.gallery.helpers.AppConfig;
import com.briverio.gallery.holders.PicHolder;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.storage.DBHandler;
import com.briverio.gallery.utils.ItemClickListener;
import com.briverio.gallery.utils.Logs;
import com.briverio.gallery.utils.MediaUtils;
import com.briverio.gallery.utils.SafeCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are bound in onViewCreated, so the fields holding them stay null until then; the ad unit
 * views are inflated earlier, in onCreateView.
 */
public class SafeFragment extends Fragment {

    /**
     * Action of the local broadcast mBroadcast listens for; the receiver is registered in
     * onViewCreated and unregistered in onDestroy.
     */
    public static final String UPDATE_LIST = "com.briverio.gallery.fragments.Safe.UPDATELIST";
    private TextView emptyText;
    private TextView emptyTitle;
    RecyclerView imageRecycler;
    /**
     * True once mAdView has been added to the ad container. onCreateView resets it, so a new view
     * hierarchy gets the ad view again, and it keeps repeated onAdLoaded calls from adding the
     * view twice.
     */
    private boolean isAdViewAdded;
    ProgressBar load;
    private FrameLayout mAdChoicesContainer;
    private LinearLayout mAdView;
    private AnalyticsHelper mAnalyticsHelper;
    ImageButton mBack;
    private SafeCallback mCallback;
    private DBHandler mDBHandler;
    ImageButton mDelete;
    private GridLayoutManager mLayoutManager;
    private ImageButton mLockOpen;
    private NativeBannerAd mNativeBannerAd;
    private NativeAdLayout mNativeBannerAdContainer;
    public FolderContentAdapter mPictureAdapter;
    Button mReturnTop;
    private ImageButton mSearch;
    Button mSelect;
    private ImageButton mSettings;
    private ImageButton mShare;
    /**
     * Picks the ad's icon ImageView over its MediaView in inflateAd; while false, its default, the
     * MediaView is shown.
     */
    private boolean mUseImageView;
    /**
     * Media passed to newInstance to be moved into the app's files directory when the view is
     * created; null or empty means nothing is moved.
     */
    private ArrayList<Picture> newmedia;
    /**
     * Null whenever no deletion is pending. The YES handler builds and submits a task only when it
     * is null, and the task's finally block clears it again.
     */
    Runnable deleteContentTask = null;
    /**
     * Set by mBroadcast when a reload can't run right away; onResume and update() reload and clear
     * it, so the deferred reload runs once.
     */
    private boolean mShouldUpdateFolderContent = false;
    /**
     * Of the four callbacks only the PicHolder variant acts. It marks isRunning so later
     * broadcasts reload even when safeContainer holds another fragment, then asks the callback to
     * open the item at that position.
     */
    ItemClickListener itemClickListener = new ItemClickListener() {
        public void onPicClicked(View view, String folderPath, String folderName) {
        }

        public void onPicClicked(PicHolder holder, int position, ArrayList<Picture> gallery) {
            SafeFragment.this.isRunning = Boolean.TRUE;
            if (SafeFragment.this.mCallback != null) {
                SafeFragment.this.mCallback.startContent(position);
            }
        }

        public void onPicLongClicked(String folderPath, String folderName) {
        }

        public void onPicClicked(int i, PicHolder holder, int index, ArrayList<Picture> gallery) {
        }
    };
    /**
     * The database read runs on the task manager's thread and only the view changes are posted
     * back. The same Runnable instance serves every load. Any exception, including the one from
     * getActivity() returning null once the fragment is detached, is logged and that load is
     * dropped.
     */
    Runnable loadContentTask = new Runnable() {
        public void run() {
            try {
                ((BaseApplication) SafeFragment.this.getActivity().getApplication()).getDataHelper().setSafeList(DBHandler.getInstance(SafeFragment.this.getActivity()).getAllFromSafe());
                // Checked again because the fragment may have been detached during the read;
                // without an activity there is no UI thread to post to.
                if (SafeFragment.this.getActivity() != null) {
                    SafeFragment.this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // The empty views are shown only when the freshly read list has no
                            // entries. The search button is revealed here, and only once there is
                            // content.
                            if (((BaseApplication) SafeFragment.this.getActivity().getApplication()).getDataHelper().getSafeList().size() == 0) {
                                SafeFragment.this.showEmpty(View.VISIBLE);
                            } else {
                                SafeFragment.this.showEmpty(View.GONE);
                                SafeFragment.this.mSearch.setVisibility(View.VISIBLE);
                            }
                            // The first load creates the adapter over the data helper's list and
                            // attaches it. Later loads pass the new list to updateData on the same
                            // adapter, so fields such as isSelectionEnabled stay on one object.
                            if (SafeFragment.this.mPictureAdapter == null) {
                                SafeFragment.this.mPictureAdapter = new FolderContentAdapter(((BaseApplication) SafeFragment.this.getActivity().getApplication()).getDataHelper().getSafeList(), SafeFragment.this.getActivity(), SafeFragment.this.itemClickListener);
                                SafeFragment.this.imageRecycler.setAdapter(SafeFragment.this.mPictureAdapter);
                            } else {
                                SafeFragment.this.mPictureAdapter.updateData(((BaseApplication) SafeFragment.this.getActivity().getApplication()).getDataHelper().getSafeList());
                            }
                            // The spinner is hidden after every completed load,
                            // whether or not it was shown.
                            SafeFragment.this.load.setVisibility(View.GONE);
                        }
                    });
                }
            } catch (Exception e) {
                Logs.printLogs("Thread Runnable", e.toString());
            }
        }
    };
    /**
     * TRUE after a picture is opened through the callback and FALSE again after update(); while
     * TRUE, broadcasts reload right away.
     */
    private Boolean isRunning = Boolean.FALSE;
    BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The flag is set only on its first deferral, so several broadcasts that arrive while
            // the fragment is not current end up as a single later reload.
            if ((SafeFragment.this.getActivity().getSupportFragmentManager().findFragmentById(R.id.safeContainer) instanceof SafeFragment) || SafeFragment.this.isRunning.booleanValue()) {
                SafeFragment.this.loadContent();
            } else if (!SafeFragment.this.mShouldUpdateFolderContent) {
                // Defer the reload until the fragment is resumed or updated
                SafeFragment.this.mShouldUpdateFolderContent = true;
            }
        }
    };

    /**
     * The callback and media list go straight into fields, not into the arguments Bundle; the
     * fragment keeps references to both.
     */
    public static SafeFragment newInstance(ArrayList<Picture> mediaList, SafeCallback sCallback) {
        SafeFragment fragment = new SafeFragment();
        fragment.mCallback = sCallback;
        fragment.newmedia = mediaList;
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * The ad unit is inflated here but not attached; it is added to the container only when an ad
     * loads, so the slot stays empty if loading fails.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_safe, container, false);
        this.mNativeBannerAdContainer = view.findViewById(R.id.native_banner_ad_container);
        this.mAdView = (LinearLayout) inflater.inflate(R.layout.native_banner_unit, this.mNativeBannerAdContainer, false);
        this.mAdChoicesContainer = this.mAdView.findViewById(R.id.ad_choices_container);
        this.isAdViewAdded = false;
        return view;
    }

    /**
     * Drops the ad's view registration and reference, and unregisters the receiver that
     * onViewCreated registered.
     */
    public void onDestroy() {
        if (this.mNativeBannerAd != null) {
            this.mNativeBannerAd.unregisterView();
            this.mNativeBannerAd = null;
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.mBroadcast);
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Runs a reload that a broadcast deferred while the fragment was not current, then clears the
     * flag so it happens once.
     */
    public void onResume() {
        super.onResume();
        if (this.mShouldUpdateFolderContent) {
            loadContent();
            this.mShouldUpdateFolderContent = false;
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mAnalyticsHelper = AnalyticsHelper.getInstance(getActivity());
        this.emptyText = view.findViewById(R.id.epty_text);
        this.emptyTitle = view.findViewById(R.id.epty_title);
        this.imageRecycler = view.findViewById(R.id.recycler);
        this.imageRecycler.setHasFixedSize(true);
        // Raises the recycled-view pool to 50 holders for each of the adapter's view types 0 and
        // 1, so scrolling the grid can reuse more of them.
        this.imageRecycler.getRecycledViewPool().setMaxRecycledViews(0, 50);
        this.imageRecycler.getRecycledViewPool().setMaxRecycledViews(1, 50);
        // Three columns per row, so position 9 is the first item of the fourth row; the scroll
        // listener uses it as the threshold for the return-to-top button.
        this.mLayoutManager = new GridLayoutManager(getActivity(), 3);
        this.imageRecycler.setLayoutManager(this.mLayoutManager);
        this.mBack = view.findViewById(R.id.back);
        this.mBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SafeFragment.this.getActivity().onBackPressed();
            }
        });
        this.mSelect = view.findViewById(R.id.select);
        this.mSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With no adapter yet, because the first load has not finished, or with zero
                // items, the select button only shows a toast; otherwise it toggles selection
                // mode.
                if (SafeFragment.this.mPictureAdapter == null || SafeFragment.this.mPictureAdapter.getItemCount() == 0) {
                    Toast.makeText(SafeFragment.this.getActivity(), "No Photos available", Toast.LENGTH_SHORT).show();
                } else if (!SafeFragment.this.mPictureAdapter.isSelectionEnabled) {
                    SafeFragment.this.enableSelection();
                } else {
                    SafeFragment.this.disableSelection();
                }
            }
        });
        this.mReturnTop = view.findViewById(R.id.return_top);
        this.mReturnTop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SafeFragment.this.imageRecycler.smoothScrollToPosition(0);
            }
        });
        // The listener is added only on API 23 and above, so on older versions scrolling never
        // shows the return-to-top button.
        if (Build.VERSION.SDK_INT >= 23) {
            this.imageRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    try {
                        // Show the "return to top" button once scrolled past the first rows, hide it near the top
                        if (SafeFragment.this.mLayoutManager.findFirstCompletelyVisibleItemPosition() >= 9) {
                            if (SafeFragment.this.mReturnTop.getVisibility() == View.GONE) {
                                SafeFragment.this.fade(SafeFragment.this.mReturnTop, Boolean.FALSE);
                            }
                        } else if (SafeFragment.this.mLayoutManager.findFirstCompletelyVisibleItemPosition() < 9 && SafeFragment.this.mReturnTop.getVisibility() == View.VISIBLE) {
                            SafeFragment.this.fade(SafeFragment.this.mReturnTop, Boolean.TRUE);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
        this.mDelete = view.findViewById(R.id.btn_delete);
        this.mDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Deletes the adapter's current selection; deleteContent does nothing when that
                // list is empty.
                SafeFragment.this.deleteContent(SafeFragment.this.mPictureAdapter.getSelectedList());
            }
        });
        this.mShare = view.findViewById(R.id.btn_share);
        this.mShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SafeFragment.this.shareContent();
            }
        });
        this.mSettings = view.findViewById(R.id.btn_setting);
        this.mSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SafeFragment.this.mAnalyticsHelper.logFBEvent(SafeFragment.this.getString(R.string.event_setting), "media");
                if (SafeFragment.this.mCallback != null) {
                    SafeFragment.this.mCallback.updatePVT();
                }
            }
        });
        this.mLockOpen = view.findViewById(R.id.btn_lock_open);
        this.mLockOpen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SafeFragment.this.lockOpen();
                SafeFragment.this.mAnalyticsHelper.logFBEvent(SafeFragment.this.getString(R.string.event_lock), "media");
            }
        });
        this.mSearch = view.findViewById(R.id.media_search);
        this.mSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(SafeFragment.this.getActivity(), SearchActivity.class);
                intent.putExtra("source", "safe");
                // The fragment starts this itself, so the result comes back to this fragment's
                // onActivityResult.
                SafeFragment.this.startActivityForResult(intent, MainActivity.SEARCH_REQUEST_CODE);
            }
        });
        this.load = view.findViewById(R.id.loader);
        this.mDBHandler = DBHandler.getInstance(getActivity());
        // Starts the first load; load and the empty views must be bound before this, since
        // loadContent and its task touch them.
        loadContent();
        if (this.newmedia != null && this.newmedia.size() > 0) {
            // Moves the media given to newInstance into the app's internal files directory,
            // passing this fragment and the tag "Fragment" to MediaUtils.
            MediaUtils.moveFiles(this, this.newmedia, getActivity().getFilesDir().getAbsolutePath(), "Fragment");
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.mBroadcast, new IntentFilter(UPDATE_LIST));
        AnalyticsHelper.getInstance(getActivity()).logFBEvent(getString(R.string.event_safe_screen), "");
        // Set as soon as the safe screen is shown.
        getActivity().setResult(Activity.RESULT_OK);
        loadAd();
    }

    /**
     * Does nothing for an empty list. Otherwise it shows a confirm dialog with hand-built title
     * and message views; YES opens a progress dialog sized to the count and runs the deletion on
     * the task manager. Example: 5 selected items give a maximum of 5, and each deleted picture
     * adds 1.
     */
    public void deleteContent(final ArrayList<Picture> content) {
        if (content.size() != 0) {
            this.mAnalyticsHelper.recordSelectEvent("FolderContentFragment", "Multi_Delete", "Multi");
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            TextView title = new TextView(getActivity());
            title.setText("Delete");
            title.setPadding(40, 30, 10, 10);
            title.setTextColor(Color.BLACK);
            title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            title.setTextSize(18.0f);
            alertDialog.setCustomTitle(title);
            TextView title1 = new TextView(getActivity());
            title1.setText("Are you sure you want to proceed?");
            title1.setTextSize(15.0f);
            title1.setPadding(40, 10, 10, 10);
            title1.setTextColor(getResources().getColor(R.color.darkgrey));
            alertDialog.setView(title1);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    final ProgressDialog dialog = new ProgressDialog(SafeFragment.this.getActivity());
                    dialog.setMax(content.size());
                    dialog.setMessage("Deleting selected media");
                    dialog.setTitle("Please wait to finish");
                    // The horizontal style shows the count-based progress set by setMax.
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Kept up until the deletion ends, so no second one is confirmed meanwhile.
                    dialog.setCancelable(false);
                    dialog.show();
                    if (SafeFragment.this.deleteContentTask == null) {
                        SafeFragment.this.deleteContentTask = new Runnable() {
                            public void run() {
                                try {
                                    // Pictures are deleted one by one through
                                    // MediaUtils.deleteSafeMedia, in list order. An exception from
                                    // any of them ends the loop, so the rest of the pictures and
                                    // the UI refresh below are skipped and the error is logged.
                                    for (Picture picture : content) {
                                        MediaUtils.deleteSafeMedia(SafeFragment.this.getActivity(), picture);
                                        dialog.incrementProgressBy(1);
                                    }
                                    dialog.dismiss();
                                    if (SafeFragment.this.getActivity() != null) {
                                        // Removal, empty views, selection reset and
                                        // notifyDataSetChanged run on the UI thread once the whole
                                        // batch is done.
                                        SafeFragment.this.getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                // The deleted items leave the adapter here, on the
                                                // thread the grid reads it from.
                                                for (Picture picture : content) {
                                                    SafeFragment.this.mPictureAdapter.removePicture(picture);
                                                }
                                                if (((BaseApplication) SafeFragment.this.getActivity().getApplication()).getDataHelper().getSafeList().size() == 0) {
                                                    SafeFragment.this.showEmpty(View.VISIBLE);
                                                } else {
                                                    SafeFragment.this.showEmpty(View.GONE);
                                                }
                                                // disableSelection clears the adapter's selection
                                                // and hides the action buttons; notifyDataSetChanged
                                                // then redraws the whole grid.
                                                SafeFragment.this.disableSelection();
                                                SafeFragment.this.mPictureAdapter.notifyDataSetChanged();
                                                SafeFragment.this.mAnalyticsHelper.logFBEvent(SafeFragment.this.getString(R.string.event_delete), "media");
                                            }
                                        });
                                    }
                                } catch (Exception ex) {
                                    Logs.printLogs("Thread Runnable", ex.toString());
                                } finally {
                                    // Lets the next deletion build its own task
                                    SafeFragment.this.deleteContentTask = null;
                                }
                            }
                        };
                        ((BaseApplication) SafeFragment.this.getActivity().getApplication()).getTaskManager().executeTask(SafeFragment.this.deleteContentTask);
                    }
                }
            });
            // Cancel only closes the dialog; nothing is deleted and no task is started.
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    alertDialog.cancel();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * The select button then reads cancel. Delete and share appear only when AppConfig enables
     * them, while the move-out button always appears.
     */
    private void enableSelection() {
        this.mPictureAdapter.isSelectionEnabled = true;
        this.mSelect.setText(R.string.cancel);
        this.mDelete.setVisibility(AppConfig.getInstance().isEnableDelete() ? View.VISIBLE : View.GONE);
        this.mShare.setVisibility(AppConfig.getInstance().isEnableShare() ? View.VISIBLE : View.GONE);
        this.mLockOpen.setVisibility(View.VISIBLE);
    }

    /**
     * Called after each delete, share and move, so the next tap on select starts with nothing
     * selected. Needs a non-null adapter.
     */
    public void disableSelection() {
        this.mPictureAdapter.isSelectionEnabled = false;
        this.mPictureAdapter.clearSelection();
        this.mSelect.setText(R.string.select);
        this.mDelete.setVisibility(View.GONE);
        this.mShare.setVisibility(View.GONE);
        this.mLockOpen.setVisibility(View.GONE);
    }

    /**
     * The spinner is shown only when the data helper has no entries yet, so a reload over existing
     * items refreshes without covering the grid. Example: the first open with an empty list shows
     * it, while a broadcast reload over 20 items does not; the task hides it in both cases.
     */
    public void loadContent() {
        if (((BaseApplication) getActivity().getApplication()).getDataHelper().getSafeList().isEmpty()) {
            this.load.setVisibility(View.VISIBLE);
        }
        ((BaseApplication) getActivity().getApplication()).getTaskManager().executeTask(this.loadContentTask);
    }

    /**
     * value is a View visibility constant, applied to both the title and the text.
     */
    public void showEmpty(int value) {
        this.emptyTitle.setVisibility(value);
        this.emptyText.setVisibility(value);
    }

    /**
     * Clears isRunning, so later broadcasts defer again unless a SafeFragment is in safeContainer,
     * and runs any reload a broadcast deferred, once.
     */
    public void update() {
        this.isRunning = Boolean.FALSE;
        if (this.mShouldUpdateFolderContent) {
            loadContent();
            this.mShouldUpdateFolderContent = false;
        }
    }

    /**
     * When out is TRUE the view fades to GONE, otherwise to VISIBLE. A view fading out stays
     * visible until the animation completes; a view fading in is visible from its start.
     */
    private void fade(View v, Boolean out) {
        // Picks the fade-out or fade-in animation resource from out.
        Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(), out.booleanValue() ? R.anim.fadeout : R.anim.fadein);
        // A GONE view is never drawn, so its fade-in would never run: it is shown as it starts.
        if (!out.booleanValue()) {
            v.setVisibility(View.VISIBLE);
        }
        v.startAnimation(fadeAnimation);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                v.setVisibility(out.booleanValue() ? View.GONE : View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * The selection is handed to MoveCopyActivity before disableSelection() clears it. The
     * activity starts it, so the result reaches the activity's onActivityResult and not this
     * fragment's.
     */
    private void lockOpen() {
        Intent intent = new Intent(getActivity(), MoveCopyActivity.class);
        intent.putExtra("action", "Move");
        intent.putExtra("multi", true);
        intent.putExtra("source", "SafeFragment");
        intent.putParcelableArrayListExtra("media", this.mPictureAdapter.getSelectedList());
        getActivity().startActivityForResult(intent, MainActivity.MOVE_COPY_REQUEST_CODE);
        disableSelection();
    }

    /**
     * With nothing selected it shows a toast and keeps selection mode on. Otherwise the adapter
     * starts the share and the selection is cleared.
     */
    private void shareContent() {
        if (this.mPictureAdapter.getSelectedList().size() == 0) {
            Toast.makeText(getActivity(), "Please select media", Toast.LENGTH_SHORT).show();
            return;
        }
        this.mAnalyticsHelper.recordSelectEvent("LibraryFragment", "Multi_Share", "Multi");
        this.mPictureAdapter.startShare();
        disableSelection();
    }

    /**
     * Creates a native banner ad and starts loading it with all media cached; the ad view is
     * filled only in onAdLoaded. onError does nothing, so a failed load leaves the container
     * empty.
     */
    private void loadAd() {
        this.mNativeBannerAd = new NativeBannerAd(getContext(), "YOUR_NATIVE_BANNER_PLACEMENT_ID");
        this.mNativeBannerAd.loadAd(this.mNativeBannerAd.buildLoadAdConfig().withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL).withAdListener(new NativeAdListener() {
            public void onError(Ad ad, AdError adError) {
            }

            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad object other than the current one, for example
                // after onDestroy has set mNativeBannerAd to null.
                if (SafeFragment.this.mNativeBannerAd != null && SafeFragment.this.mNativeBannerAd == ad) {
                    if (!SafeFragment.this.isAdViewAdded) {
                        SafeFragment.this.isAdViewAdded = true;
                        SafeFragment.this.mNativeBannerAdContainer.addView(SafeFragment.this.mAdView);
                    }
                    // Drops any earlier registration before inflateAd registers the views again.
                    SafeFragment.this.mNativeBannerAd.unregisterView();
                    // The unit is filled only while the ad is loaded and not invalidated. Clearing
                    // the choices container first means repeated loads never stack options views.
                    if (SafeFragment.this.mNativeBannerAd.isAdLoaded() && !SafeFragment.this.mNativeBannerAd.isAdInvalidated()) {
                        AdOptionsView adOptionsView = new AdOptionsView(SafeFragment.this.getActivity(), SafeFragment.this.mNativeBannerAd, SafeFragment.this.mNativeBannerAdContainer, AdOptionsView.Orientation.HORIZONTAL, 20);
                        SafeFragment.this.mAdChoicesContainer.removeAllViews();
                        SafeFragment.this.mAdChoicesContainer.addView(adOptionsView);
                        SafeFragment.this.inflateAd(SafeFragment.this.mNativeBannerAd, SafeFragment.this.mAdView);
                    }
                }
            }

            public void onAdClicked(Ad ad) {
                // Click and impression counts go to analytics; any exception there is swallowed so
                // it does not escape the ad callback.
                try {
                    if (AnalyticsHelper.getInstance() != null) {
                        AnalyticsHelper.getInstance().logAdClickEvent("Native Banner");
                    }
                } catch (Exception e) {
                }
            }

            public void onLoggingImpression(Ad ad) {
                try {
                    if (AnalyticsHelper.getInstance() != null) {
                        AnalyticsHelper.getInstance().logAdImpressionEvent("Native Banner");
                    }
                } catch (Exception ex) {
                }
            }

            public void onMediaDownloaded(Ad ad) {
            }
        }).build());
    }

    /**
     * Puts the ad's advertiser name, body text and call to action into the unit. Only the
     * call-to-action button is passed as clickable, and the container is registered together with
     * either the icon ImageView or the MediaView, whichever mUseImageView selects.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd, View adView) {
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE keeps the button's space when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdBodyText());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_icon_view);
        ImageView nativeAdIcon = adView.findViewById(R.id.image_view_icon_view);
        if (this.mUseImageView) {
            nativeAdMedia.setVisibility(View.GONE);
            nativeAdIcon.setVisibility(View.VISIBLE);
            nativeBannerAd.registerViewForInteraction(this.mNativeBannerAdContainer, nativeAdIcon, clickableViews);
        } else {
            nativeAdMedia.setVisibility(View.VISIBLE);
            nativeAdIcon.setVisibility(View.GONE);
            nativeBannerAd.registerViewForInteraction(this.mNativeBannerAdContainer, nativeAdMedia, clickableViews);
        }
        sponsoredLabel.setText(R.string.sponsored);
    }
}
