/*
 * Shows the device's images and videos in a three-column grid under date headers, and lets the
 * user select items to delete, share, move, copy or send to the safe activity. Content comes from
 * two background tasks queued on the application's task manager. The first reads a saved table
 * through DBHandler and then queues the second, which queries the media store, builds date
 * sections, and stops early when its result matches the list already shared through the
 * application's data helper. A local broadcast on UPDATE_LIST asks for a reload: it runs at once
 * while the fragment is resumed and waits for onResume otherwise. Storage permission gates loading
 * and decides whether the permission prompt or the empty message is shown.
 */
package com.briverio.gallery.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager;
import com.briverio.gallery.BaseApplication;
import com.briverio.gallery.MainActivity;
import com.briverio.gallery.MoveCopyActivity;
import com.briverio.gallery.R;
import com.briverio.gallery.SafeActivity;
import com.briverio.gallery.adapters.LibraryContentAdapter;
import com.briverio.gallery.helpers.AnalyticsHelper;
import com.briverio.gallery.helpers.AppConfig;
import com.briverio.gallery.helpers.SharedPreferenceHelper;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.models.Section;
import com.briverio.gallery.storage.DBHandler;
import com.briverio.gallery.utils.Logs;
import com.briverio.gallery.utils.SectionComparator;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LibraryFragment extends Fragment {

    /**
     * Action string for the local broadcast that mBroadcast listens for. Sending an intent with it
     * makes a resumed fragment reload from the table, or a paused one reload when it next resumes.
     */
    public static final String UPDATE_LIST = "com.briverio.gallery.fragments.Library.UPDATELIST";
    /**
     * getInstance returns this when it is non-null and makes a new fragment otherwise.
     */
    public static LibraryFragment mLibraryFragment;
    /**
     * Column count for the grid. Every item spans one column, so each row holds three items.
     */
    private static final int SPAN_SIZE = 3;

    private StickyHeaderGridLayoutManager mLayoutManager;
    private Button mSelect, mEnablePermission, mReturnTop;
    private ImageButton mDelete, mShare, mReload, mSafe, mMoveCopy;
    private RecyclerView mMainRecyclerview;
    private TextView permissionsTitle, emptyTitle, emptyText;
    private ProgressBar mLoader;

    private LibraryContentAdapter mLibraryAdapter;
    private DBHandler mDBHandler;
    private AnalyticsHelper mAnalyticsHelper;
    /**
     * Boxed flag, set false in onViewCreated before any button can read it. It is true while a
     * load is in progress, and reloadContent uses it to refuse a second scan.
     */
    private Boolean isLoading;
    /**
     * True between onResume and onPause. The broadcast receiver reloads at once only while this
     * holds.
     */
    private boolean isRunning;

    //All media loader
    final Runnable loadContentTask = new Runnable() {
        // Queries the external Files collection for rows whose media type is image or video,
        // newest modification first, and turns them into date sections with getAllMedia. If the
        // new list is non-empty, has as many sections as the shared list, and compareArrays finds
        // the same pictures, the task stops with no UI or table change. Otherwise the new list is
        // shown and then written to the table. The library-loaded flag is cleared before that
        // write and set after it; loadContent reads the flag through checkLibraryLoad to choose
        // between the table and a new scan.
        public void run() {
            try {
                isLoading = true;
                Logs.printLogs("Library", "Started");
                // Column order here doesn't matter to getAllMedia, which looks each column up by
                // name with getColumnIndexOrThrow.
                String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE};
                Uri queryUri = MediaStore.Files.getContentUri("external");

                Cursor cur = getActivity().getContentResolver().query(
                        queryUri,
                        projection,
                        MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                                + " OR "
                                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO,
                        null,
                        MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"
                );
                Logs.printLogs("Library", "Cursor");

                final ArrayList<Section> sectionList = getAllMedia(cur);

                // The section count is a cheap first test, and compareArrays then compares the
                // pictures themselves. An empty scan never counts as a match, so it still replaces
                // the shown list and brings up the empty layout.
                if (sectionList.size() != 0 && sectionList.size() == ((BaseApplication) getActivity().getApplication()).getDataHelper().getSectionList().size() && compareArrays(sectionList)) {
                    Logs.printLogs("Library", "Both are same");
                    isLoading = false;
                    return;
                } else {
                    Logs.printLogs("Library", "Both are not same");
                }
                Logs.printLogs("Library", "" + sectionList.size());
                if (getActivity() == null) return;
                // A fresh adapter is built for each load that changes the list, and it is set on
                // the grid only after the shared list has been replaced below.
                mLibraryAdapter = new LibraryContentAdapter(getActivity());

                // The shared list is swapped on the UI thread, where the shown adapter reads it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseApplication) getActivity().getApplication()).getDataHelper().setSectionList(sectionList);
                        // After the swap, a size of 0 means the scan found no media, or only files
                        // inside the app's private storage.
                        if (((BaseApplication) getActivity().getApplication()).getDataHelper().getSectionList().size() == 0) {
                            showNoItemsLayout();
                        } else {
                            showItems();
                        }
                        mMainRecyclerview.setAdapter(mLibraryAdapter);
                    }
                });
                SharedPreferenceHelper.getInstance(getActivity()).setLibraryLoaded(getActivity(), false);
                addAllMediaToDB(sectionList);
                SharedPreferenceHelper.getInstance(getActivity()).setLibraryLoaded(getActivity(), true);
                isLoading = false;
            } catch (Exception e) {
                Logs.printLogs("Thread Runnable", e.toString());
                // A failed scan changes nothing, and a later reload may scan again.
                isLoading = false;
            }

        }
    };
    //DB media loader
    final Runnable loadContentFromDB = new Runnable() {
        public void run() {
            try {
                // Reads the saved sections from the table. This task has no permission check of
                // its own; loadContent checks permission before queuing it.
                final ArrayList<Section> sectionList = mDBHandler.getAllFromLibrary();
                if (getActivity() == null) return;
                Logs.printLogs("Library", "" + sectionList.size());
                mLibraryAdapter = new LibraryContentAdapter(getActivity());

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseApplication) getActivity().getApplication()).getDataHelper().setSectionList(sectionList);
                        if (((BaseApplication) getActivity().getApplication()).getDataHelper().getSectionList().size() == 0) {
                            showNoItemsLayout();
                        } else {
                            showItems();
                            // The adapter is set only for a non-empty list. An empty result keeps
                            // whatever adapter the grid already had and shows the empty layout
                            // over it.
                            mMainRecyclerview.setAdapter(mLibraryAdapter);
                        }
                        // Search is turned on through MainActivity, and any failure there, such as
                        // a different host activity, is swallowed so the follow-up scan still gets
                        // queued. That scan compares the table's content with the media store and
                        // replaces the shown list only when compareArrays finds a difference.
                        try {
                            new WeakReference<>(((MainActivity) getActivity())).get().enableSearch();
                        } catch (Exception e) {
                        }
                        ((BaseApplication) getActivity().getApplication()).getTaskManager().executeTask(loadContentTask);
                    }
                });
            } catch (Exception e) {
                Logs.printLogs("Thread Runnable", e.toString());
            }
        }
    };
    /**
     * Holds the task from the most recent delete confirmation, which is queued on the task manager
     * right after it is built.
     */
    Runnable deleteContentTask = null;
    /**
     * Set when an update broadcast arrives while paused. onResume clears it and runs loadContent,
     * so several broadcasts during one pause cause only one load.
     */
    private boolean mShouldUpdateFolderContent = false;
    //Update requester
    BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        // While resumed, an update reloads from the table, which then queues a media-store scan.
        // While paused, it only sets the flag that onResume checks.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isRunning) {
                loadFromDB();
            } else if (!mShouldUpdateFolderContent) {
                mShouldUpdateFolderContent = true;
            }
        }

    };

    public static LibraryFragment getInstance() {
        return mLibraryFragment == null ? new LibraryFragment() : mLibraryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_library, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onViewCreated, so no broadcast reaches the
        // receiver after the fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcast);
    }

    //Check storage permission
    private boolean checkPermissions() {
        // Without write-storage permission, this shows the permission prompt and hides the empty
        // message; with it, the reverse. The loader is hidden either way. The return value tells
        // loadContent whether to go on, and with permission granted the empty message stays until
        // a load replaces it with items.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            showPermission(View.VISIBLE);
            showEmpty(View.GONE);
            mLoader.setVisibility(View.GONE);
            return false;
        }
        showPermission(View.GONE);
        showEmpty(View.VISIBLE);
        mLoader.setVisibility(View.GONE);
        return true;
    }

    //Compare current list and latest library
    private boolean compareArrays(ArrayList<Section> sectionArrayList) {
        // Flattens both section lists and checks that they hold the same pictures as a multiset,
        // ignoring section boundaries and order. Each new picture must be found in, and removed
        // from, the old list, and nothing may remain after. Matching uses Picture's equals through
        // contains and remove. Example: new a, b, b against old a, b fails on the second b; new a,
        // b against old a, b, c passes the loop but fails on the leftover c.
        ArrayList<Picture> allPicture = new ArrayList<>();
        ArrayList<Picture> allPictureDB = new ArrayList<>();
        for (Section s : sectionArrayList) {
            allPicture.addAll(s.getPictureList());
        }

        for (Section s : ((BaseApplication) getActivity().getApplication()).getDataHelper().getSectionList()) {
            allPictureDB.addAll(s.getPictureList());
        }

        Boolean isContain = true;

        for (Picture picture : allPicture) {
            if (!allPictureDB.contains(picture)) {
                isContain = false;
                break;
            } else
                allPictureDB.remove(picture);
        }

        if (isContain && allPictureDB.size() > 0) {
            isContain = false;
        }
        return isContain;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set here, before any button can make reloadContent unbox it.
        isLoading = false;
        mMainRecyclerview = view.findViewById(R.id.recycler);
        mMainRecyclerview.setHasFixedSize(true);
        // Keeps up to 50 recycled holders for each of view types 0 and 1, so fast scrolling
        // through a large grid rebinds views instead of inflating new ones.
        mMainRecyclerview.getRecycledViewPool().setMaxRecycledViews(0, 50);
        mMainRecyclerview.getRecycledViewPool().setMaxRecycledViews(1, 50);
        mDBHandler = DBHandler.getInstance(getActivity());
        mAnalyticsHelper = AnalyticsHelper.getInstance(getActivity());
        mLayoutManager = new StickyHeaderGridLayoutManager(SPAN_SIZE);
        mLayoutManager.setHeaderBottomOverlapMargin(getResources().getDimensionPixelSize(R.dimen.header_shadow_size));
        mLayoutManager.setSpanSizeLookup(new StickyHeaderGridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int section, int position) {
                // Each item takes one of the three spans, which gives three items per row.
                return 1;
            }
        });
        mMainRecyclerview.setItemAnimator(new DefaultItemAnimator() {
            // Removal skips the animation. The holder is reported finished at once, and false says
            // no animation was queued, so deleted items vanish without a fade.
            public boolean animateRemove(RecyclerView.ViewHolder holder) {
                dispatchRemoveFinished(holder);
                return false;
            }
        });
        mMainRecyclerview.setLayoutManager(mLayoutManager);

        mMainRecyclerview.setHasFixedSize(true);

        // The return-top listener is added only on API 23 and above. On older versions the button
        // keeps the visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mMainRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    try {
                        // Shows the return-top button once the first visible item is at index 9 or
                        // more, and hides it again above that. The visibility checks stop a fade
                        // from restarting on each scroll-state change, and any exception from the
                        // layout manager or the animation is swallowed.
                        if (mLayoutManager.getFirstVisibleItemPosition(false) >= 9) {
                            if (mReturnTop.getVisibility() == View.GONE) {
                                fade(mReturnTop, false);
                            }
                        } else if (mLayoutManager.getFirstVisibleItemPosition(false) < 9) {
                            if (mReturnTop.getVisibility() == View.VISIBLE) {
                                fade(mReturnTop, true);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        mLoader = view.findViewById(R.id.loader);
        mSelect = view.findViewById(R.id.select);
        mSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no adapter until a load has built one, so selection can't start before
                // then.
                if (mLibraryAdapter == null) {
                    Toast.makeText(getActivity(), "No Photos available", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!mLibraryAdapter.isSelectionEnabled()) {
                    enableSelection();
                } else {
                    disableSelection();
                }
            }
        });

        mReturnTop = view.findViewById(R.id.return_top);
        mReturnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps without smooth scrolling, and fades the button out right away instead of
                // waiting for the scroll listener.
                mMainRecyclerview.scrollToPosition(0);
                fade(mReturnTop, true);
            }
        });
        mDelete = view.findViewById(R.id.btn_delete);
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteContent();
            }
        });
        mReload = view.findViewById(R.id.btn_refresh);
        mReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadContent();
            }
        });
        mShare = view.findViewById(R.id.btn_share);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareContent();
            }
        });
        mMoveCopy = view.findViewById(R.id.btn_movecopy);
        mMoveCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyOrMove();
            }
        });
        mSafe = view.findViewById(R.id.btn_safe);
        mSafe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToSafe();
                // The lock event is logged on every tap, including when moveToSafe finds nothing
                // selected.
                mAnalyticsHelper.logFBEvent(getString(R.string.event_lock), "multi");
            }
        });

        emptyText = view.findViewById(R.id.epty_text);
        emptyTitle = view.findViewById(R.id.epty_title);
        permissionsTitle = view.findViewById(R.id.permissions_text);
        mEnablePermission = view.findViewById(R.id.enable_permission);
        mEnablePermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only asks MainActivity to request permission. Loading itself starts
                // when loadContent runs, for example through permissionReceived.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ((MainActivity) getActivity()).showDialogForPermission();
                }
            }
        });
        // Sets the starting layout before any load. Registration comes after the views exist, so
        // the receiver never runs against unbound views.
        checkPermissions();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcast,
                new IntentFilter(UPDATE_LIST));
    }

    /**
     * Any exception from loadContent is swallowed here.
     */
    public void permissionReceived() {
        try {
            loadContent();
        } catch (Exception e) {
        }
    }

    //All media loader view update
    public void loadContent() {
        // Stops when permission is missing; otherwise it shows the loader and picks the source. If
        // the library-loaded flag is set, the table is read first and a scan follows; if not, only
        // the media-store scan runs. Selection is reset only when an adapter already exists,
        // because disableSelection dereferences it.
        if (!checkPermissions())
            return;

        isLoading = true;
        Logs.printLogs("MainActivity", "loading");
        if (mLibraryAdapter != null) {
            disableSelection();
        }
        showEmpty(View.GONE);
        mLoader.setVisibility(View.VISIBLE);
        if (getActivity() == null) return;
        if (SharedPreferenceHelper.getInstance(getActivity()).checkLibraryLoad(getActivity())) {
            ((BaseApplication) getActivity().getApplication()).getTaskManager().executeTask(loadContentFromDB);
        } else {
            ((BaseApplication) getActivity().getApplication()).getTaskManager().executeTask(loadContentTask);
        }
    }

    //DB loader view update
    public void loadFromDB() {
        // Queues only the table read, which then queues a scan of its own.
        if (getActivity() == null) return;
        ((BaseApplication) getActivity().getApplication()).getTaskManager().executeTask(loadContentFromDB);
    }

    //Update main media loader view
    public void updateView() {
        // disableSelection uses mLibraryAdapter, so this needs an earlier load to have built one.
        disableSelection();
        loadContent();
    }

    //Reload the library from the media store
    private void reloadContent() {
        // Does nothing without permission. Because of the isLoading check, a tap during any load,
        // including the first, shows a toast instead of starting a second scan.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (isLoading) {
            Toast.makeText(getActivity().getApplicationContext(), "Loading in progress", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Loading started", Toast.LENGTH_SHORT).show();
            // Set before the scan is queued, so a second tap meanwhile finds it loading.
            isLoading = true;
            ((BaseApplication) getActivity().getApplication()).getTaskManager().executeTask(loadContentTask);
        }
    }

    //Enable multi selection
    private void enableSelection() {
        // Shows each action whose AppConfig switch is on. The safe button has no switch and is
        // made visible in every case here.
        mLibraryAdapter.setSelectionEnabled(true);
        mSelect.setText(R.string.cancel);
        mDelete.setVisibility(AppConfig.getInstance().isEnableDelete() ? View.VISIBLE : View.GONE);
        mShare.setVisibility(AppConfig.getInstance().isEnableShare() ? View.VISIBLE : View.GONE);
        mSafe.setVisibility(View.VISIBLE);
        mMoveCopy.setVisibility(AppConfig.getInstance().isEnableMove() ? View.VISIBLE : View.GONE);

    }

    //Disable multi selection
    private void disableSelection() {
        // Clears the adapter's selection, hides all four action buttons and restores the select
        // label.
        mLibraryAdapter.setSelectionEnabled(false);
        mLibraryAdapter.clearSelection();
        mSelect.setText(R.string.select);
        mDelete.setVisibility(View.GONE);
        mShare.setVisibility(View.GONE);
        mMoveCopy.setVisibility(View.GONE);
        mSafe.setVisibility(View.GONE);
    }

    //Delete content
    private void deleteContent() {
        // With nothing selected the delete button does nothing, not even a toast, unlike share,
        // safe and move/copy.
        if (mLibraryAdapter.getSelectedSize() == 0)
            return;
        mAnalyticsHelper.recordSelectEvent("LibraryFragment", "Multi_Delete", "Multi");
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        TextView titleView = new TextView(getActivity());
        titleView.setText("Delete");
        titleView.setPadding(40, 30, 10, 10);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.setTextSize(18);
        alertDialog.setCustomTitle(titleView);

        TextView messageText = new TextView(getActivity());
        messageText.setText("Are you sure you want to proceed?");
        messageText.setTextSize(15);
        messageText.setPadding(40, 10, 10, 10);
        messageText.setTextColor(getResources().getColor(R.color.darkgrey));
        alertDialog.setView(messageText);


        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Progress runs from 0 to the number of selected items. startDeletion receives the
                // dialog and drives it from the background thread.
                final ProgressDialog progDailog = new ProgressDialog(getActivity());
                progDailog.setMax(mLibraryAdapter.getSelectedSize());
                progDailog.setMessage("Deleting selected media");
                progDailog.setTitle("Please wait to finish");
                progDailog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progDailog.show();

                // Each deletion reports to the dialog shown for it
                deleteContentTask = new Runnable() {
                    public void run() {
                        try {
                            // Runs on the task manager's thread and returns once deletion ends.
                            // The adapter and grid are told only afterwards, on the UI thread.
                            mLibraryAdapter.startDeletion(progDailog);
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLibraryAdapter.notifyDeletion();
                                    progDailog.dismiss();
                                    disableSelection();
                                    mAnalyticsHelper.logFBEvent(getString(R.string.event_delete), "media");
                                    // The shared list is checked after notifyDeletion, so deleting
                                    // the last items switches the grid to the empty layout.
                                    if (((BaseApplication) getActivity().getApplication()).getDataHelper().getSectionList().size() == 0) {
                                        showNoItemsLayout();
                                    }

                                }
                            });
                        } catch (Exception e) {
                            Logs.printLogs("Thread Runnable", e.toString());
                            // The dialog goes and the selection is reset as after a full run.
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progDailog.dismiss();
                                    disableSelection();
                                }
                            });
                        }
                    }
                };
                ((BaseApplication) getActivity().getApplication()).getTaskManager().executeTask(deleteContentTask);

            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                alertDialog.cancel();
            }
        });


        alertDialog.show();
    }

    //Share content
    private void shareContent() {
        // The share event is recorded before the selection check, so it is logged even when the
        // toast says nothing is selected.
        mAnalyticsHelper.recordSelectEvent("LibraryFragment", "Multi_Share", "Multi");
        if (mLibraryAdapter.getSelection().size() == 0) {
            Toast.makeText(getActivity(), "Please select media", Toast.LENGTH_SHORT).show();
        } else {
            // Selection is reset straight after the share starts, so the grid leaves selection
            // mode while the share is still going on.
            mLibraryAdapter.startShare();
            disableSelection();
        }
    }

    //Move to safe
    private void moveToSafe() {
        if (mLibraryAdapter.getSelection().size() == 0) {
            Toast.makeText(getActivity(), "Please select media", Toast.LENGTH_SHORT).show();
        } else {
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            TextView titleView = new TextView(getActivity());
            titleView.setText(getString(R.string.move_safe));
            titleView.setPadding(40, 30, 10, 10);
            titleView.setTextColor(Color.BLACK);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            titleView.setTextSize(18);
            alertDialog.setCustomTitle(titleView);


            TextView messageText = new TextView(getActivity());
            messageText.setText(getString(R.string.move_safe_text));
            messageText.setTextSize(15);
            messageText.setPadding(40, 10, 10, 10);
            messageText.setTextColor(getResources().getColor(R.color.darkgrey));
            alertDialog.setView(messageText);


            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "CONFIRM", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The selected pictures go as a parcelable list under the "data" key.
                    // Selection is reset as soon as the activity is started.
                    Intent in = new Intent(getActivity(), SafeActivity.class);
                    in.putParcelableArrayListExtra("data", mLibraryAdapter.getSelection());
                    // The activity starts this, so the result arrives at the activity's
                    // onActivityResult, not this fragment's.
                    getActivity().startActivityForResult(in, MainActivity.SAFE_REQUEST_CODE);
                    disableSelection();

                }
            });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    alertDialog.cancel();
                }
            });

            alertDialog.show();
        }
    }

    //Multi copy/Move
    private void copyOrMove() {
        if (mLibraryAdapter.getSelection().size() == 0) {
            Toast.makeText(getActivity(), "Please select media", Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Choose an action");
            String[] actions = {"Move", "Copy"};
            builder.setItems(actions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    // Indexes 0 and 1 follow the order of the actions array, Move then Copy. Both
                    // choices pass the selection under "media", along with the multi flag and this
                    // fragment's name as the source.
                    Intent intent = new Intent(getActivity(), MoveCopyActivity.class);
                    switch (which) {
                        case 0:
                            intent.putExtra("action", "Move");
                            mAnalyticsHelper.recordSelectEvent("LibraryFragment", "Multi_Move", "Multi");
                            break;
                        case 1:
                            intent.putExtra("action", "Copy");
                            mAnalyticsHelper.recordSelectEvent("LibraryFragment", "Multi_Copy", "Multi");
                            break;
                    }
                    intent.putExtra("multi", true);
                    intent.putExtra("source", "LibraryFragment");
                    intent.putParcelableArrayListExtra("media", mLibraryAdapter.getSelection());
                    // The result goes to the activity's onActivityResult.
                    getActivity().startActivityForResult(intent, MainActivity.MOVE_COPY_REQUEST_CODE);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * A true condition fades the view out and sets it GONE once the animation ends. A false
     * condition sets it VISIBLE and fades it in, since a GONE view never draws its animation.
     */
    private void fade(final View view, final Boolean condition) {
        // The listener is attached after startAnimation but on the same thread, so it is in place
        // before the end callback can run.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), condition ? R.anim.fadeout : R.anim.fadein);
        if (!condition) {
            view.setVisibility(View.VISIBLE);
        }
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                view.setVisibility(condition ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Applies one visibility constant, View.VISIBLE or View.GONE, to both empty-state texts.
     */
    private void showEmpty(int condition) {
        emptyTitle.setVisibility(condition);
        emptyText.setVisibility(condition);
    }

    private void showPermission(int condition) {
        mEnablePermission.setVisibility(condition);
        permissionsTitle.setVisibility(condition);
    }

    /**
     * Hides every state other than the grid: empty text, permission prompt and loader.
     */
    private void showItems() {
        showEmpty(View.GONE);
        showPermission(View.GONE);
        mLoader.setVisibility(View.GONE);
    }

    private void showNoItemsLayout() {
        // When permission is missing, the prompt replaces the empty message; the loader is hidden
        // in both cases.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            showPermission(View.VISIBLE);
            showEmpty(View.GONE);
        } else {
            showEmpty(View.VISIBLE);
            showPermission(View.GONE);
        }
        mLoader.setVisibility(View.GONE);
    }

    //All media array builder
    public ArrayList<Section> getAllMedia(Cursor cursor) {
        // Walks the cursor once and groups runs of rows that format to the same day string into
        // sections; the newest-first query order puts each day's rows together. A new section
        // starts whenever a row's day string differs from the previous row's, and the last open
        // run is closed after the loop. Each section's timestamp is that of the last row added,
        // which in newest-first order is its oldest.
        ArrayList<Section> sectionList = new ArrayList<>();
        ArrayList<Picture> pictureList = new ArrayList<>();

        Long timeStamp = 0l;
        // Locale.US fixes the month abbreviations, so the same day formats to the same string on
        // every device language. This matters because the strings serve both as merge keys and as
        // header text.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        // Rows whose path contains the app's files directory as a substring are left out.
        String mPrivatePath = getActivity().getFilesDir().getAbsolutePath();
        try {
            // A null cursor or a row that fails throws to the caller, so a failed scan never
            // passes for an empty or shorter library. A cursor with no rows gives an empty list.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                String date = "";
                String dateThumb;
                Long pictureTimeStamp;
                do {
                    Picture picture = new Picture();
                    picture.setPicturName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE)));
                    picture.setPicturePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
                    // Files in the app's private storage are skipped
                    if (picture.getPicturePath().contains(mPrivatePath)) {
                        // Inside a do-while, continue jumps to the moveToNext condition, so the
                        // skipped row is passed over without touching date, timeStamp or the
                        // current run.
                        continue;
                    }
                    try {
                        // DATE_MODIFIED is in seconds, so it is multiplied by 1000 for Date; a
                        // value of 1,000 seconds becomes 1,000,000 ms. When the column is null or
                        // won't parse, the file's own last-modified time is used instead, divided
                        // by 1000 to stay in seconds.
                        dateThumb = (sdf.format(new Date(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED))) * 1000L)));
                        pictureTimeStamp = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)));
                        picture.setDateUpdated(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)));
                    } catch (Exception ex) {
                        File file = new File(picture.getPicturePath());

                        Date lastModDate = new Date(file.lastModified());
                        dateThumb = (sdf.format(lastModDate));
                        picture.setDateUpdated(String.valueOf(new File(picture.getPicturePath()).lastModified() / 1000));
                        pictureTimeStamp = file.lastModified() / 1000;
                    }
                    picture.setPictureSize(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
                    picture.setMEDIA_TYPE(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)));
                    // Favourite state is looked up in the table for each row, which means one
                    // query per media item.
                    picture.setFavorite(mDBHandler.isFavorites(picture.getPicturePath()));
                    if (!date.equals(dateThumb)) {
                        if (!date.equals("")) {
                            Section section = new Section();
                            section.setDate(date);
                            section.setPictureList(pictureList);
                            section.setTimeStamp(timeStamp);
                            sectionList.add(section);
                            pictureList = new ArrayList<>();

                        }
                    }
                    pictureList.add(picture);
                    date = dateThumb;
                    timeStamp = pictureTimeStamp;
                } while (cursor.moveToNext());
                Section section = new Section();
                section.setDate(date);
                section.setPictureList(pictureList);
                section.setTimeStamp(timeStamp);
                sectionList.add(section);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A fallback date can put a row out of day order, so one day may produce two separate
        // runs. This map merges runs that share a day string into the first section seen. HashMap
        // drops insertion order, so SectionComparator sets the final order. Example: runs A on day
        // X, B on day Y and C on day X become X, holding A's then C's pictures, and Y.
        Map<String, Section> sectionsByDate = new HashMap<String, Section>();
        for(Section section: sectionList) {
           Section existing = sectionsByDate.get(section.getDate());
            if(existing!=null){
                Section calculatedSection=mergeSections(existing,section);
                sectionsByDate.put(existing.getDate(), calculatedSection);
            }else{
                sectionsByDate.put(section.getDate(), section);
            }

        }
        ArrayList<Section> finalList = new ArrayList<Section>(sectionsByDate.values());
        Collections.sort(finalList,new SectionComparator());
        return finalList;
    }

    /**
     * Appends the second section's pictures onto the first's own list, changing it in place. The
     * first's date and timestamp are kept, and the second section is dropped.
     */
    private Section mergeSections(Section first, Section second) {
        ArrayList<Picture> pictures=first.getPictureList();
        pictures.addAll(second.getPictureList());
        first.setPictureList(pictures);
        return first;

    }

    //Add all media to DB
    public void addAllMediaToDB(ArrayList<Section> sectionArrayList) {
        // Clears the whole library table, then adds each section's pictures. Only picture lists
        // are passed to addLibrary, not the section objects.
        mDBHandler.removeAllLibrary();
        for (Section s : sectionArrayList) {
            mDBHandler.addLibrary(s.getPictureList());
        }
    }

    /**
     * Turns an EXIF rational triple of the form degrees/den,minutes/den,seconds/den into decimal
     * degrees. Example: "40/1,30/1,3600/100" gives 40 + 30/60 + 36/3600 = 40.51. A value without
     * three comma parts, or without a slash in each part, throws an index exception. The
     * hemisphere sign is applied by the caller.
     */
    private Double convertToDegree(String stringDMS) {
        String[] DMS = stringDMS.split(",", 3);

        String[] stringD = DMS[0].split("/", 2);
        Double D0 = new Double(stringD[0]);
        Double D1 = new Double(stringD[1]);
        Double degrees = D0 / D1;

        String[] stringM = DMS[1].split("/", 2);
        Double M0 = new Double(stringM[0]);
        Double M1 = new Double(stringM[1]);
        Double minutes = M0 / M1;

        String[] stringS = DMS[2].split("/", 2);
        Double S0 = new Double(stringS[0]);
        Double S1 = new Double(stringS[1]);
        Double seconds = S0 / S1;

        return new Double(degrees + (minutes / 60) + (seconds / 3600));
    }

    //Logs the location read from a file's GPS exif tags
    private void exif(String filePath) throws IOException {
        // Converts the four GPS tags to signed degrees, with south and west negative, and asks the
        // Geocoder for at most one address. The log line reads "city, state", or "Unknown
        // Location" when no address comes back, or has an empty location when any tag is missing.
        // A Geocoder IOException is printed and treated as no address.
        Geocoder coder = new Geocoder(getActivity(), Locale.getDefault());

        List<Address> address = new ArrayList<>();
        if (!Geocoder.isPresent()) {
            Logs.printLogs("Library Location", "Geocoder not present");
            return;
        }
        ExifInterface exif = new ExifInterface(filePath);
        String attrLATITUDE = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        String attrLATITUDE_REF = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
        String attrLONGITUDE = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        String attrLONGITUDE_REF = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
        String location = "";
        Double latitude = null;
        Double longitude = null;
        if ((attrLATITUDE != null)
                && (attrLATITUDE_REF != null)
                && (attrLONGITUDE != null)
                && (attrLONGITUDE_REF != null)) {

            if (attrLATITUDE_REF.equals("N")) {
                latitude = convertToDegree(attrLATITUDE);
            } else {
                latitude = 0 - convertToDegree(attrLATITUDE);
            }

            if (attrLONGITUDE_REF.equals("E")) {
                longitude = convertToDegree(attrLONGITUDE);
            } else {
                longitude = 0 - convertToDegree(attrLONGITUDE);
            }
            try {
                address = coder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if ((address != null) && (address.size() > 0)) {
                Logs.printLogs("Library Location inside", "");
                String city = address.get(0).getLocality();
                String state = address.get(0).getAdminArea();
                if (city != null)
                    location = city + ", ";
                if (state != null)
                    location += state;
            } else {
                location = "Unknown Location";
            }
        }
        Logs.printLogs("Library Location", location + " " + filePath);
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until onResume, broadcasts only set the deferred-update flag.
        isRunning = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
        // A broadcast received while paused triggers one full loadContent here, with its
        // permission check and choice of source.
        if (mShouldUpdateFolderContent) {
            mShouldUpdateFolderContent = false;
            loadContent();
        }
    }
}
