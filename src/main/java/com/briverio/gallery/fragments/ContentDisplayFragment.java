/*
 * Shows a list of Picture items as full-screen swipeable pages, with a horizontal thumbnail strip
 * and two action bars that act on whichever page is current. The list, start index and source
 * string come from newInstance, or from saved state when the fragment is re-created. onViewCreated
 * builds the pager and the strip, wires every button and registers a content observer and a local
 * receiver. From then on, onPageSelected keeps position, the strip highlight and the button icons
 * in step. Deleting, or un-favoriting in the "favorite" source, removes the current entry,
 * refreshes both adapters and backs out once the list is empty; the other actions start activities
 * through the host activity.
 */
package com.briverio.gallery.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.ImageLoader;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.github.piasy.biv.view.BigImageView;
import com.github.piasy.biv.view.GlideImageViewFactory;
import com.briverio.gallery.ActivityWallpaper;
import com.briverio.gallery.BaseApplication;
import com.briverio.gallery.EditActivity;
import com.briverio.gallery.FolderContentDisplayActivity;
import com.briverio.gallery.MainActivity;
import com.briverio.gallery.MoveCopyActivity;
import com.briverio.gallery.R;
import com.briverio.gallery.SafeActivity;
import com.briverio.gallery.VideoPlayerActivity;
import com.briverio.gallery.adapters.ContentDisplayIndicatorAdapter;
import com.briverio.gallery.helpers.AnalyticsHelper;
import com.briverio.gallery.helpers.AppConfig;
import com.briverio.gallery.helpers.SharedPreferenceHelper;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.storage.DBHandler;
import com.briverio.gallery.utils.GlideApp;
import com.briverio.gallery.utils.ImageIndicatorListener;
import com.briverio.gallery.utils.Logs;
import com.briverio.gallery.utils.MediaProvider;
import com.briverio.gallery.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements ImageIndicatorListener so that the thumbnail strip's adapter can report taps back
 * through onImageIndicatorClicked, which then moves the pager.
 */
public class ContentDisplayFragment extends Fragment implements ImageIndicatorListener {

  /**
   * A local broadcast with this action reaches mBroadcast, which calls updateView and so removes
   * whatever page is current at that moment.
   */
  public final static String UPDATE_LIST = "com.briverio.gallery.fragments.ContentDisplay.UPDATELIST";
  /**
   * Shared by the pager adapter, every button action and, when it holds more than one item, the
   * strip adapter. A page index is an index into this list, so each removal must be followed by
   * notifyDataSetChanged on both adapters.
   */
  private ArrayList<Picture> allImages = new ArrayList<>();
  private ViewPager imagePager;
  private ImagePagerAdapter pagingImages;
  private AnalyticsHelper mAnalyticsHelper;
  /**
   * Starts as the index given to the constructor. Swipes, strip taps and slideshow steps update
   * it, and it is the value saved across re-creation.
   */
  private int position;
  /**
   * Compared against "External", "safe" and "favorite" to choose which buttons show and which
   * lock, delete and favorite paths run.
   */
  private String mSource;

  /**
   * Stays -1 until a page or thumbnail has been selected; onImageIndicatorClicked skips the strip
   * refresh while it is still -1.
   */
  private int previousSelected = -1;
  private int mSection;
  private View view;
  private RecyclerView indicatorRecycler;
  private LinearLayout mTopActionBar;
  private LinearLayout mActionBar;
  private ContentDisplayIndicatorAdapter indicatorAdapter;
  private ImageButton btnFavorite, btnInfo, btnShare, btnDelete, btnEdit, btnSlideshow, btnWallpaper,
      btnCopy, btnLock;
  private boolean isSlideshowOn = false;
  /**
   * The step delay in milliseconds. It holds 2000 until a slideshow is started, and the start
   * dialog then replaces it.
   */
  private int mSlideshowDelay = 2000;
  /**
   * Created lazily on the first slideshow start and reused afterwards, so stopping can remove the
   * step that is still pending.
   */
  private Handler mSlideshow;
  /**
   * Holds the most recent delete job so that it can be handed to the application's task manager.
   */
  private Runnable deleteContentRunnable = null;

  /**
   * Advances one page per run and wraps to the start. For example, with 5 items and position 4,
   * position becomes 5, which is at least the size, so it resets to 0 and the pager shows the
   * first item.
   */
  private final Runnable mSlideshowRunnable = new Runnable() {
    @Override public void run() {
      // Checking the flag as well means a step already running when the slideshow is stopped does
      // not post itself again.
      if (isSlideshowOn && mSlideshow != null) {
        position++;
        if (position >= allImages.size()) position = 0;
        imagePager.setCurrentItem(position);
        // Every step waits the delay typed in the start dialog. Stopping removes the pending step.
        mSlideshow.postDelayed(mSlideshowRunnable, mSlideshowDelay);
      }
    }
  };
  private DBHandler mDBHandler;
  private Activity mActivity;
  /**
   * Set by the content observer while the fragment is not resumed; onResume reads and clears it.
   */
  private boolean mShouldUpdateContent = false;
  /**
   * Registered for UPDATE_LIST in onViewCreated and unregistered in onDestroy.
   */
  BroadcastReceiver mBroadcast = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      updateView();
    }
  };

  // Refreshes the pages right away while resumed, otherwise defers the refresh until onResume
  ContentObserver mContentObserver = new ContentObserver(new Handler()) {
    @Override public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      // While paused, the change is only recorded, so several changes still produce a single
      // refresh on resume.
      if (!isRunning) {
        if (!mShouldUpdateContent) mShouldUpdateContent = true;
        return;
      }
      // The adapters are null after onDestroyView, and the observer stays registered until
      // onDestroy, so a late change would throw here; the empty catch absorbs that.
      try {
        mShouldUpdateContent = false;
        pagingImages.notifyDataSetChanged();
        indicatorAdapter.notifyDataSetChanged();
      } catch (Exception e) {

      }
    }
  };
  /**
   * True only between onResume and onPause.
   */
  private boolean isRunning;

  /**
   * Used when the system re-creates the fragment. The list then starts empty and mSource null
   * until onViewCreated reads saved state; with no saved state, the empty list makes onViewCreated
   * back out.
   */
  public ContentDisplayFragment() {

  }

  /**
   * Keeps the caller's list object itself, so the removals this fragment makes also change the
   * caller's list.
   */
  public ContentDisplayFragment(ArrayList<Picture> allImages, int position, Activity activity, String source, int section) {
    this.position = position;
    this.mActivity = activity;
    this.mSource = source;
    this.mSection = section;
    this.allImages = allImages;
  }

  /**
   * Must run after the buttons are found, because it only hides them and never shows them again.
   */
  private void checkExternal() {
    if (mSource.equals("External")) {
      // An outside image has no file path to move, copy or lock away.
      btnLock.setVisibility(View.GONE);
      btnCopy.setVisibility(View.GONE);
      btnFavorite.setVisibility(View.GONE);
      btnDelete.setVisibility(View.GONE);
      btnSlideshow.setVisibility(View.GONE);
    }
  }

  /**
   * Reads the favorite flag cached on the Picture, not the database; toggleFavorite keeps that
   * flag in step with each database change.
   */
  private void checkFavorite() {
    if (allImages.get(imagePager.getCurrentItem()).getFavorite()) {
      btnFavorite.setImageResource(R.drawable.ic_star_fill);
    } else {
      btnFavorite.setImageResource(R.drawable.ic_star);
    }
  }

  private void checkMediaType() {

    // Videos are laid out as video pages in the adapter, and the wallpaper button is hidden for
    // them.
    btnWallpaper.setVisibility(
        allImages.get(imagePager.getCurrentItem()).getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? View.GONE : View.VISIBLE);
  }

  /**
   * In the safe, the lock button shows an open lock, and its click goes to lockOpen instead of
   * moveToSafe.
   */
  private void checkSafe() {
    if (mSource.equals("safe")) {
      btnLock.setImageResource(R.drawable.ic_lock_open);
      btnCopy.setVisibility(View.GONE);
      btnFavorite.setVisibility(View.GONE);
    }
  }

  /**
   * Shows a two-item list, where index 0 is Move and index 1 is Copy. Either choice sends the
   * current item's file path to MoveCopyActivity.
   */
  private void copyOrMove() {
    AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
    builderSingle.setTitle("Choose an action");

    String[] choices = {"Move", "Copy"};

    builderSingle.setItems(choices, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(getActivity(), MoveCopyActivity.class);

        switch (which) {
          case 0:
            intent.putExtra("action", "Move");
            // Images are reported as "Photo" and every other type as "Video". The same rule is
            // used throughout.
            mAnalyticsHelper.recordSelectEvent(mSource, "Single_Move",
                allImages.get(imagePager.getCurrentItem()).getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "Photo" : "Video");
            break;
          case 1:
            intent.putExtra("action", "Copy");

            mAnalyticsHelper.recordSelectEvent(mSource, "Single_Copy",
                allImages.get(imagePager.getCurrentItem()).getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "Photo" : "Video");

            break;
        }
        // The path is read when the choice is tapped, so it is the page current at that moment.
        intent.putExtra("media", allImages.get(imagePager.getCurrentItem()).getPicturePath());
        intent.putExtra("source", "ContentDisplayFragment");
        // Started from the host activity, so the result reaches the activity's onActivityResult,
        // not this fragment's. The same holds for the safe, wallpaper and edit requests below.
        getActivity().startActivityForResult(intent, MainActivity.MOVE_COPY_REQUEST_CODE);
      }
    });
    builderSingle.create().show();
  }

  /**
   * Returns the field itself, so the branch in onViewCreated that calls it keeps the list given to
   * the constructor.
   */
  private ArrayList<Picture> getList() {
    return allImages;
  }

  /**
   * Moves the current item out of the safe. The item is wrapped in a one-element list and flagged
   * "multi", because this path sends Picture objects instead of the single path that copyOrMove
   * sends.
   */
  private void lockOpen() {
    Intent intent = new Intent(getActivity(), MoveCopyActivity.class);
    intent.putExtra("action", "Move");
    intent.putExtra("multi", true);
    intent.putExtra("source", "SafeFragment");

    ArrayList<Picture> temp = new ArrayList<>();
    temp.add(allImages.get(imagePager.getCurrentItem()));

    intent.putParcelableArrayListExtra("media", temp);
    getActivity().startActivityForResult(intent, MainActivity.MOVE_COPY_REQUEST_CODE);
  }

  /**
   * Asks for confirmation and then hands the current item, as a one-element list under "data", to
   * SafeActivity. Cancel only closes the dialog.
   */
  private void moveToSafe() {
    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
    TextView tv = new TextView(getActivity());
    tv.setText(getString(R.string.move_safe));
    tv.setPadding(40, 30, 10, 10);
    tv.setTextColor(Color.BLACK);
    tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    tv.setTextSize(18);
    alertDialog.setCustomTitle(tv);
    final TextView tv1 = new TextView(getActivity());
    tv1.setText(
        "This will remove media file from this folder and move into Secure Folder. Confirm to proceed.");
    tv1.setTextSize(15);
    tv1.setPadding(40, 10, 10, 10);
    tv1.setTextColor(getResources().getColor(R.color.darkgrey));
    alertDialog.setView(tv1);
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CONFIRM",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog1, int which) {
            Intent inten = new Intent(getActivity(), SafeActivity.class);

            ArrayList<Picture> arrayList = new ArrayList<>();
            arrayList.add(allImages.get(imagePager.getCurrentItem()));

            inten.putParcelableArrayListExtra("data", arrayList);
            getActivity().startActivityForResult(inten, MainActivity.SAFE_REQUEST_CODE);
          }
        });

    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        alertDialog.cancel();
      }
    });

    alertDialog.show();
  }

  /**
   * Passes everything straight to the argument constructor, so none of it goes into the fragment's
   * arguments bundle.
   */
  public static ContentDisplayFragment newInstance(ArrayList<Picture> allImages, int position, Activity activity, String source, int section) {
    return new ContentDisplayFragment(allImages, position, activity, source, section);
  }

  /**
   * Works as a toggle: when the slideshow is off it opens the start dialog, and when it is on it
   * stops at once.
   */
  private void performSlideshow() {
    if (!isSlideshowOn) {
      // With zero or one item there is no other page to advance to, so the dialog never opens.
      if (allImages.size() <= 1) {
        Toast.makeText(getActivity(), "Multiple Media File Required", Toast.LENGTH_SHORT).show();
        return;
      }
      final AlertDialog alertDialog1 = new AlertDialog.Builder(getActivity()).create();
      TextView tv = new TextView(getActivity());
      tv.setText("Start Slideshow");
      tv.setPadding(40, 30, 10, 10);
      tv.setTextColor(Color.BLACK);
      tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
      tv.setTextSize(18);

      alertDialog1.setCustomTitle(tv);

      LayoutInflater inflater = alertDialog1.getLayoutInflater();
      View dialogLayout = inflater.inflate(R.layout.dialog_slideshow, null);
      final AutoCompleteTextView mInput = dialogLayout.findViewById(R.id.input);
      mInput.setHint("Set Delay in Seconds");
      mInput.setText("2");
      // Accepts signed whole numbers. For example, "0" gives a 0 ms delay, so each step is posted
      // to run without waiting.
      mInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
      mInput.setPadding(40, 30, 10, 10);
      mInput.setTextSize(15);
      mInput.setTextColor(Color.BLACK);
      mInput.requestFocus();

      alertDialog1.setView(dialogLayout);
      alertDialog1.getWindow()
          .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

      alertDialog1.setButton(AlertDialog.BUTTON_POSITIVE, "START", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          try {
            // The typed number is in seconds and delays every step. For example, "3" gives 3000 ms
            // per step. Empty or non-numeric input throws in parseInt, before the slideshow is
            // marked on, and ends in the failure toast.
            mSlideshowDelay = Integer.parseInt(mInput.getText().toString()) * 1000;
            isSlideshowOn = true;
            btnSlideshow.setImageResource(R.drawable.ic_stop);
            // Handler() binds to the looper of the thread that creates it, which here is the
            // dialog's click thread, so the steps run on the main thread where the pager can be
            // changed.
            if (mSlideshow == null) mSlideshow = new Handler();
            mSlideshow.postDelayed(mSlideshowRunnable, mSlideshowDelay);

            //For Analytics
            mAnalyticsHelper.recordSelectEvent(mSource, "Slideshow",
                allImages.get(imagePager.getCurrentItem()).getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "Photo" : "Video");
          } catch (Exception e) {
            Toast.makeText(getActivity(), "Failed to start Slideshow", Toast.LENGTH_SHORT).show();
          }
        }
      });

      alertDialog1.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          alertDialog1.cancel();
        }
      });

      alertDialog1.show();
    } else {
      // The flag is cleared and the pending step removed together, so no further page changes
      // happen after the icon switches back to play.
      isSlideshowOn = false;
      mSlideshow.removeCallbacks(mSlideshowRunnable);
      btnSlideshow.setImageResource(R.drawable.ic_play);
      //For Analytics
      mAnalyticsHelper.logFBEvent(getString(R.string.event_slideshow),
          allImages.get(imagePager.getCurrentItem()).getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "Photo" : "Video");
    }
  }

  /**
   * Prefers the item's content URI and falls back to a file URI built from its path, the same
   * order that share and the pager pages use.
   */
  private void setWallpaper() {
    Intent wallpaper = new Intent(getActivity(), ActivityWallpaper.class);

    Uri uri = allImages.get(imagePager.getCurrentItem()).getImageUri() == null
        ? Uri.fromFile(new File(allImages.get(imagePager.getCurrentItem()).getPicturePath()))
        : allImages.get(imagePager.getCurrentItem()).getImageUri();
    wallpaper.setData(uri);
    getActivity().startActivityForResult(wallpaper, MainActivity.SET_WALLPAPER_REQUEST_CODE);
  }

  /**
   * Builds a plain-text details message. Any exception while building it skips the dialog and only
   * logs.
   */
  private void showInfoDialog() {
    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    alert.setTitle("Details");
    try {
      String content;
      // Items with a file path get the name, absolute path, last-modified time and size. Items
      // known only by a URI get that URI instead.
      if (allImages.get(imagePager.getCurrentItem()).getPicturePath() != null) {
        allImages.get(imagePager.getCurrentItem()).print("Info");
        File file = new File(allImages.get(imagePager.getCurrentItem()).getPicturePath());

        content = "File Name: " + file.getName();
        Logs.printLogs("Info", content);

        content += "\n\nFile Path: " + file.getAbsolutePath();
        Logs.printLogs("Info", content);

        content += "\n\nFile Updated: " + new Date(file.lastModified());
        Logs.printLogs("Info", content);

        try {
          // Integer division by one million. For example, a stored size of "2500000" shows "2 Mb"
          // and "800000" shows "0 Mb". A size that does not parse leaves the line out, and the
          // rest of the message still shows.
          content += "\n\nFile Size: " + Long.parseLong(
              allImages.get(imagePager.getCurrentItem()).getPictureSize()) / 1_000_000L + " Mb";
          Logs.printLogs("Info", content);
        } catch (Exception ignored) {

        }
      } else {
        content = "File Path: content://" + allImages.get(imagePager.getCurrentItem())
            .getImageUri()
            .getAuthority() + allImages.get(imagePager.getCurrentItem())
            .getImageUri()
            .getPath();
      }
      alert.setMessage(content);
      alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          //For Analytics
          mAnalyticsHelper.logFBEvent(getString(R.string.event_info),
              allImages.get(imagePager.getCurrentItem()).getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "Photo" : "Video");
        }
      });
      alert.show();
    } catch (Exception e) {
      Logs.printLogs("Info", e.toString());
    }
  }

  /**
   * Decides by asking the database, keyed on the file path, then updates the cached flag on the
   * Picture so that checkFavorite agrees.
   */
  private void toggleFavorite() {
    if (mDBHandler.isFavorites(allImages.get(imagePager.getCurrentItem()).getPicturePath())) {
      mDBHandler.removeFavorite(allImages.get(imagePager.getCurrentItem()).getPicturePath());
      allImages.get(imagePager.getCurrentItem()).setFavorite(Boolean.FALSE);
      // In the favorites view an un-favorited item must leave the list. The pager then shows
      // whatever item slid into the same index, and the strip highlight is moved to it.
      if (mSource.equals("favorite")) {
        allImages.remove(imagePager.getCurrentItem());
        pagingImages.notifyDataSetChanged();
        indicatorAdapter.notifyDataSetChanged();

        if (allImages.size() > 0) {
          indicatorAdapter.setCurrent(imagePager.getCurrentItem());
        } else {
          // Removing the last favorite leaves nothing to show, so the fragment backs out.
          getActivity().onBackPressed();
        }
      } else {
        btnFavorite.setImageResource(R.drawable.ic_star);
      }
      Toast.makeText(getActivity(), "Removed from Favorites", Toast.LENGTH_SHORT).show();
    } else {
      mDBHandler.addFavorite(allImages.get(imagePager.getCurrentItem()));
      allImages.get(imagePager.getCurrentItem()).setFavorite(Boolean.TRUE);
      Toast.makeText(getActivity(), "Added to Favorites", Toast.LENGTH_SHORT).show();
      btnFavorite.setImageResource(R.drawable.ic_star_fill);

      //Check and Show Rate Us Dialog
      if (SharedPreferenceHelper.getInstance(getActivity()).shouldShowRateUsDialog(getActivity())) {
        SharedPreferenceHelper.getInstance(getActivity()).showRateUsDialog(getActivity());
      }
    }

    //Update Favorite Fragment
    Intent intent = new Intent(FavoriteFragment.UPDATE_LIST);
    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
  }

  /**
   * Tries the content URI from MediaProvider with the ".provider" authority first. Only when that
   * returns null does it ask FileProvider under ".fileprovider". Any exception on the way ends in
   * the toast and no activity is started.
   */
  public void editPhoto(String dir) {
    try {
      Logs.printLogs("Editor", "here");
      Intent intent = new Intent(getActivity(), EditActivity.class);
      File img = new File(dir);
      Logs.printLogs("Editor", img.getAbsolutePath());

      Uri contentUri =
          MediaProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider",
              img);
      if (contentUri == null) {
        contentUri =
            FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider",
                img);
      }

      intent.setData(contentUri);
      // The same URI goes out as both the input data and EXTRA_OUTPUT.
      intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
      getActivity().startActivityForResult(intent, MainActivity.EDIT_REQUEST_CODE);
    } catch (Exception e) {
      Toast.makeText(getActivity(), "Couldn't edit this media file", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Runs after onViewCreated has built the pager and the strip. It is limited to more than one
   * item because with a single item the strip was given an empty list.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (allImages.size() > 1) {
      indicatorAdapter.setCurrent(imagePager.getCurrentItem());
      // Marks a selection as existing, so the first strip tap refreshes the highlight.
      previousSelected = position;
      indicatorAdapter.notifyDataSetChanged();
      indicatorRecycler.scrollToPosition(imagePager.getCurrentItem());
      Logs.printLogs("Data", " set " + imagePager.getCurrentItem());
    }
  }

  @Override public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The shared-element enter transition lasts 375 ms. The callback maps the first shared name to
    // the image inside the current page, so the animation targets the page on screen rather than
    // the one the fragment opened on.
    final Transition transition =
        TransitionInflater.from(getActivity()).inflateTransition(R.transition.change_image_transform);
    transition.setDuration(375);
    setSharedElementEnterTransition(transition);
    setEnterSharedElementCallback(new SharedElementCallback() {
      @Override public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
        // The pages are views tagged with their item's name.
        View view = imagePager.findViewWithTag(allImages.get(imagePager.getCurrentItem()).getPicturName());
        // Before the page view is laid out no view carries the tag, and the map is then left
        // unchanged.
        if (view == null) return;
        sharedElements.put(names.get(0), view.findViewById(R.id.pager_image));
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    postponeEnterTransition();
    // Keeps a reference to the inflated root, which onDestroyView clears.
    return view = inflater.inflate(R.layout.fragment_content_display_browse, container, false);
  }

  /**
   * Unregisters the observer through the activity it was registered with, then drops the
   * reference the pages load through and the list. The local receiver is unregistered too.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
    mActivity = null;
    allImages = null;

    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcast);
  }

  /**
   * Releases every view reference. Callbacks that still fire afterwards, such as the
   * content observer or a pending delete, run inside try blocks.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    view = null;
    btnShare = null;
    btnDelete = null;
    btnSlideshow = null;
    btnEdit = null;
    btnInfo = null;
    btnWallpaper = null;
    btnFavorite = null;
    btnCopy = null;
    imagePager = null;
    indicatorRecycler = null;
    indicatorAdapter = null;
    mTopActionBar = null;
    mActionBar = null;
    pagingImages = null;
    // allImages is kept until onDestroy, so a view made again takes it from saved state or from
    // getList().
  }

  /**
   * Refreshes the whole strip only when something was selected before. Moving the pager then fires
   * onPageSelected, which sets the strip's current item.
   */
  @Override public void onImageIndicatorClicked(int position) {
    int temp = previousSelected;
    previousSelected = position;

    if (temp != -1) {
      indicatorRecycler.getAdapter().notifyDataSetChanged();
    }

    imagePager.setCurrentItem(position);
    // position tracks indicator taps, swipes and slideshow steps. It is the index saved in
    // onSaveInstanceState.
    this.position = position;
  }

  @Override public void onPause() {
    super.onPause();

    // From here on, content changes are deferred through mShouldUpdateContent instead of
    // refreshing views that are not visible.
    isRunning = false;
  }

  @Override public void onResume() {
    super.onResume();

    isRunning = true;
    try {
      // Clears the flag first, so a refresh that throws does not repeat on every resume; the catch
      // covers adapters that are already gone.
      if (mShouldUpdateContent) {
        mShouldUpdateContent = false;
        pagingImages.notifyDataSetChanged();
        indicatorAdapter.notifyDataSetChanged();
      }
    } catch (Exception e) {

    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    // The list is saved under "key", which onViewCreated checks to choose saved state over
    // getList().
    outState.putParcelableArrayList("key", allImages);
    outState.putInt("imagePosition", position);
    outState.putString("source", mSource);

    super.onSaveInstanceState(outState);
  }

  /**
   * Calls the toggle, which takes its stop branch because the flag is on, so no steps run while
   * the fragment is not visible.
   */
  @Override public void onStop() {
    super.onStop();

    if (isSlideshowOn) {
      performSlideshow();
    }
  }

  @SuppressLint("ClickableViewAccessibility") @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Saved state wins over constructor values. mSection is not saved and keeps its default after
    // re-creation, where the pages load through the new activity.
    if (mActivity == null) mActivity = getActivity();
    if (savedInstanceState != null && savedInstanceState.containsKey("key")) {
      allImages = savedInstanceState.getParcelableArrayList("key");
      position = savedInstanceState.getInt("imagePosition");
      mSource = savedInstanceState.getString("source");
    } else {
      allImages = getList();
    }

    // Must run before the adapter creates any BigImageView, because those pages load through the
    // viewer's global loader.
    BigImageViewer.initialize(GlideImageLoader.with(getActivity().getApplicationContext()));
    imagePager = view.findViewById(R.id.imagePager);
    pagingImages = new ImagePagerAdapter();
    imagePager.setAdapter(pagingImages);
    // Keeps up to three pages built on each side of the current one. POSITION_NONE then rebuilds
    // all of them on each notifyDataSetChanged.
    imagePager.setOffscreenPageLimit(3);
    // Set after the adapter, so the index is checked against the restored or constructor list.
    imagePager.setCurrentItem(position);
    if (savedInstanceState != null) {
      imagePager.onRestoreInstanceState(savedInstanceState.getParcelable("position"));
    }

    mTopActionBar = view.findViewById(R.id.top_action_bar);
    mActionBar = view.findViewById(R.id.action_bar);

    mAnalyticsHelper = AnalyticsHelper.getInstance(getActivity());

    btnShare = view.findViewById(R.id.btn_share);
    btnShare.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        mAnalyticsHelper.recordSelectEvent(mSource, "Single_Share",
            allImages.get(imagePager.getCurrentItem()).getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "Photo" : "Video");

        // Shares by content URI when the item has one, and otherwise hands the whole Picture to
        // MediaUtils.shareContent.
        Picture picture = allImages.get(imagePager.getCurrentItem());
        if (picture.getImageUri() != null) {
          MediaUtils.shareURI(getActivity(), picture.getImageUri(), MainActivity.SHARE_REQUEST_CODE);
        } else {
          MediaUtils.shareContent(getActivity(), picture);
        }
      }
    });

    btnDelete = view.findViewById(R.id.btn_delete);
    btnDelete.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        mAnalyticsHelper.recordSelectEvent(mSource, "Single_Delete",
            allImages.get(imagePager.getCurrentItem()).getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "Photo" : "Video");
        // Passes the index current at tap time, and the delete job later works on that index.
        showDialogForRemove(imagePager.getCurrentItem());
      }
    });

    btnSlideshow = view.findViewById(R.id.btn_slideshow);
    btnSlideshow.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        performSlideshow();
      }
    });

    btnEdit = view.findViewById(R.id.btn_edit);
    btnEdit.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        //For Analytics
        mAnalyticsHelper.recordSelectEvent(mSource, "Edit",
            allImages.get(imagePager.getCurrentItem()).getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "Photo" : "Video");
        mAnalyticsHelper.logFBEvent(getString(R.string.event_edit),
            allImages.get(imagePager.getCurrentItem()).getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "Photo" : "Video");
        // The editor always receives the file path, so an item known only by a URI makes editPhoto
        // fail into its toast.
        editPhoto(allImages.get(imagePager.getCurrentItem()).getPicturePath());
      }
    });

    btnInfo = view.findViewById(R.id.btn_info);
    btnInfo.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mAnalyticsHelper.recordSelectEvent(mSource, "Info",
            allImages.get(imagePager.getCurrentItem()).getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "Photo" : "Video");

        //For Analytics
        mAnalyticsHelper.logFBEvent(getString(R.string.event_info),
            allImages.get(imagePager.getCurrentItem()).getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "Photo" : "Video");

        showInfoDialog();
      }
    });

    btnWallpaper = view.findViewById(R.id.btn_wallpaper);
    btnWallpaper.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        mAnalyticsHelper.recordSelectEvent(mSource, "Wallpaper",
            allImages.get(imagePager.getCurrentItem()).getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "Photo" : "Video");
        setWallpaper();
      }
    });

    mDBHandler = DBHandler.getInstance(getActivity());
    btnFavorite = view.findViewById(R.id.btn_favorite);
    btnFavorite.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mAnalyticsHelper.recordSelectEvent(mSource, "Favorite",
            allImages.get(imagePager.getCurrentItem()).getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "Photo" : "Video");

        //For Analytics
        mAnalyticsHelper.logFBEvent(getString(R.string.event_favorite),
            allImages.get(imagePager.getCurrentItem()).getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "Photo" : "Video");
        toggleFavorite();
      }
    });

    btnCopy = view.findViewById(R.id.btn_move);
    btnCopy.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        copyOrMove();
      }
    });

    btnLock = view.findViewById(R.id.btn_lock);
    btnLock.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mAnalyticsHelper.recordSelectEvent(mSource, "Lock",
            allImages.get(imagePager.getCurrentItem()).getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "Photo" : "Video");
        //For Analytics
        mAnalyticsHelper.logFBEvent(getString(R.string.event_lock),
            allImages.get(imagePager.getCurrentItem()).getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "Photo" : "Video");

        // The same button unlocks in the safe and locks everywhere else; checkSafe has already
        // changed its icon to match.
        if (mSource.equals("safe")) {
          lockOpen();
        } else {
          moveToSafe();
        }
      }
    });

    // These app-wide flags decide delete, share and move visibility. checkSafe and checkExternal,
    // which run later, can only hide further buttons.
    btnDelete.setVisibility(AppConfig.getInstance().isEnableDelete() ? View.VISIBLE : View.GONE);
    btnShare.setVisibility(AppConfig.getInstance().isEnableShare() ? View.VISIBLE : View.GONE);
    btnCopy.setVisibility(AppConfig.getInstance().isEnableMove() ? View.VISIBLE : View.GONE);

    indicatorRecycler = view.findViewById(R.id.indicatorRecycler);
    indicatorRecycler.setHasFixedSize(true);
    // A one-row horizontal grid gives a single scrolling strip of thumbnails.
    indicatorRecycler.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));

    // With a single item the strip gets an empty list, so it shows no thumbnails and needs no
    // highlight.
    if (allImages.size() > 1) {
      indicatorAdapter = new ContentDisplayIndicatorAdapter(allImages, getContext(), this);
    } else {
      indicatorAdapter = new ContentDisplayIndicatorAdapter(new ArrayList<Picture>(), getContext(), this);
    }
    indicatorRecycler.setAdapter(indicatorAdapter);
    if (savedInstanceState != null) {
      indicatorRecycler.getLayoutManager().onRestoreInstanceState(savedInstanceState.getParcelable("indicator_position"));
    }

    imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      // Both position and previousSelected follow the selection. The button checks run here so
      // that favorite and wallpaper match each newly shown item.
      @Override public void onPageSelected(int i) {
        previousSelected = i;
        position = i;

        indicatorAdapter.setCurrent(imagePager.getCurrentItem());

        indicatorRecycler.getAdapter().notifyDataSetChanged();
        indicatorRecycler.scrollToPosition(i);

        checkFavorite();
        checkMediaType();
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });

    indicatorRecycler.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false lets every touch pass on to the strip's normal scrolling and item
        // clicks.
        return false;
      }
    });

    try {
      // Watches the internal and external Files tables and the external image and video tables,
      // including their descendants, so any media change anywhere can trigger a refresh. A failure
      // here leaves the fragment running without the observer or the receiver.
      getActivity().getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("internal"), true, mContentObserver);
      getActivity().getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"), true, mContentObserver);
      getActivity().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mContentObserver);
      getActivity().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mContentObserver);

      LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcast, new IntentFilter(UPDATE_LIST));
    } catch (Exception e) {

    }

    // The observer and receiver were registered first, so onDestroy can unregister them even when
    // the fragment backs out here.
    if (allImages == null || allImages.size() == 0) {
      getActivity().onBackPressed();
      return;
    }

    // checkExternal() runs last, so for "External" it hides lock, copy, favorite, delete and
    // slideshow even where the AppConfig flags enabled them.
    checkSafe();
    // Runs after the list is known to be non-empty, because each check reads the current item.
    checkMediaType();
    checkFavorite();
    checkExternal();
  }

  /**
   * The position is fixed when the dialog opens and is used by both the deletion and the later
   * page reset.
   */
  public void showDialogForRemove(final int position) {

    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
    TextView tv = new TextView(getActivity());
    tv.setText("Delete");
    tv.setPadding(40, 30, 10, 10);
    tv.setTextColor(Color.BLACK);
    tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    tv.setTextSize(18);
    alertDialog.setCustomTitle(tv);
    final TextView tv1 = new TextView(getActivity());
    tv1.setText("Are you sure you want to proceed?");
    tv1.setTextSize(15);
    tv1.setPadding(40, 10, 10, 10);
    tv1.setTextColor(getResources().getColor(R.color.darkgrey));
    alertDialog.setView(tv1);
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // A spinner with no real progress. It stays up until the delete job's finally block
        // dismisses it.
        progressDialog.setMax(1);
        progressDialog.setMessage("Deleting selected media");
        progressDialog.setTitle("Please wait to finish");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // Built anew each time so that it dismisses the progress dialog shown for this deletion
        deleteContentRunnable = new Runnable() {
          @Override public void run() {
            try {
              // The search list is told to refresh before the deletion is tried, whatever its
              // outcome.
              LocalBroadcastManager.getInstance(getContext())
                  .sendBroadcast(new Intent(SearchFragment.UPDATE_LIST));

              if (mSource.equals("safe")) {
                // Uses the page that was current when delete was tapped, even if the pager moved.
                if (MediaUtils.deleteSafeMedia(getActivity(), allImages.get(position))) {
                  if (getActivity() == null) return;

                  getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                      //For Analytics
                      mAnalyticsHelper.logFBEvent(getString(R.string.event_delete), "Media");
                      // updateView removes the current page's entry, so the pager is first moved
                      // back to the deleted index without animation, and the removal then takes
                      // the right item.
                      imagePager.setCurrentItem(position, false);
                      updateView();
                    }
                  });
                }
              } else {
                if (MediaUtils.deleteMedia(getActivity(), allImages.get(position))) {
                  //For Analytics
                  mAnalyticsHelper.logFBEvent(getString(R.string.event_delete), "Media");

                  if (getActivity() == null) return;
                  getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                      imagePager.setCurrentItem(position, false);
                      updateView();
                    }
                  });
                }
              }
            } catch (Exception e) {
              Logs.printLogs("Thread Runnable", e.toString());
            } finally {
              // The dialog goes whatever the outcome; a failed deletion leaves the page in place.
              progressDialog.dismiss();
            }
          }
        };

        ((BaseApplication) getActivity().getApplication()).getTaskManager()
            .executeTask(deleteContentRunnable);
      }
    });

    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        alertDialog.cancel();
      }
    });
    alertDialog.show();

  }

  /**
   * Plays only files that exist, passing a file URI to VideoPlayerActivity. Both SDK branches
   * start the activity the same way.
   */
  public void startVideoActivity(String path, View v) {

    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);

    File source = new File(path);
    if (source.exists()) {
      intent.setData(Uri.fromFile(source));

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        startActivity(intent);

      } else {
        startActivity(intent);
      }
    } else {
      Toast.makeText(getActivity(), "Video does not exist", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Removes the current page's entry. It is reached from the UPDATE_LIST broadcast and from a
   * successful delete, which first moves the pager to the deleted index.
   */
  public void updateView() {
    try {
      allImages.remove(imagePager.getCurrentItem());
      indicatorAdapter.notifyDataSetChanged();
      pagingImages.notifyDataSetChanged();
      // A static flag set so that FolderContentDisplayActivity can tell its list has changed.
      FolderContentDisplayActivity.mFolderFragmentUpdate = true;
      // Sets RESULT_OK on the host activity so that whatever started it can see that the content
      // changed.
      getActivity().setResult(Activity.RESULT_OK);
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      // Once the list is empty there is nothing to display, so the fragment backs out; otherwise
      // the strip highlight moves to the page that slid into place.
      if (allImages.size() > 0) {
        indicatorAdapter.setCurrent(imagePager.getCurrentItem());
      } else {
        getActivity().onBackPressed();
      }
    } catch (Exception e) {
      Logs.printLogs("updateview", e.toString());
    }
  }

  /**
   * Reads allImages directly for its count and pages, so it always reflects the list after each
   * removal once notified.
   */
  private class ImagePagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private View itemView;

    ImagePagerAdapter() {

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public int getCount() {
      return allImages.size();
    }

    /**
     * Each live page is treated as gone on every change, so after a removal all pages are rebuilt
     * at their new indexes instead of showing stale items.
     */
    @Override public int getItemPosition(@NonNull Object object) {
      return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
      inflater = null;
      inflater = (LayoutInflater) view.getContext()
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      final Picture picture = allImages.get(position);
      itemView = null;
      // A video gets a still preview with a play button, and every other type gets a zoomable
      // BigImageView.
      if (picture.getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
        // The play button starts the player. A tap on the preview image toggles the strip and both
        // action bars together.
        itemView = inflater.inflate(R.layout.content_display_pager_video, null);
        itemView.findViewById(R.id.video_play).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // An item known only by its content URI is played from that URI.
            if (picture.getPicturePath() == null) {
              startActivity(new Intent(getActivity(), VideoPlayerActivity.class).setData(picture.getImageUri()));
            } else {
              startVideoActivity(picture.getPicturePath(), v);
            }
          }
        });

        final ImageView mImageView = itemView.findViewById(R.id.pager_image);
        (picture.getImageUri() == null ? GlideApp.with(mActivity)
            .load(picture.getPicturePath())
            .apply(new RequestOptions().fitCenter()) : GlideApp.with(mActivity)
            .load(picture.getImageUri())
            .apply(new RequestOptions().fitCenter())).signature(new ObjectKey(String.valueOf(picture.getDateUpdated())))
            .thumbnail(0.6f)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(mImageView);

        mImageView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view1) {
            indicatorRecycler.setVisibility(indicatorRecycler.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            mTopActionBar.setVisibility(mTopActionBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            mActionBar.setVisibility(mActionBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
          }
        });
      } else {
        itemView = inflater.inflate(R.layout.content_display_pager, null);
        final BigImageView bigImageView = itemView.findViewById(R.id.mBigImage);
        // Shows the loaded image through a Glide-backed view inside the BigImageView.
        bigImageView.setImageViewFactory(new GlideImageViewFactory());
        bigImageView.setImageLoaderCallback(new ImageLoader.Callback() {
          @Override public void onCacheHit(int imageType, File image) {
            try {
              // Applies EXIF orientation as soon as a cached file is used. The empty catch ignores
              // any exception raised while doing so.
              bigImageView.getSSIV().setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
            } catch (Exception e) {

            }
          }

          @Override public void onCacheMiss(int imageType, File image) {

          }

          @Override public void onStart() {

          }

          @Override public void onProgress(int progress) {

          }

          @Override public void onFinish() {
            try {
              bigImageView.getSSIV().setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
            } catch (Exception e) {

            }
          }

          @Override public void onSuccess(File image) {
            try {
              bigImageView.getSSIV().setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
            } catch (Exception e) {

            }
          }

          @Override public void onFail(Exception error) {

          }
        });
        // Shows the content URI when the item has one, and otherwise a file URI built from its
        // path.
        bigImageView.showImage(picture.getImageUri() == null ? Uri.parse(
            "file://" + picture.getPicturePath()) : picture.getImageUri());
        bigImageView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view1) {
            indicatorRecycler.setVisibility(
                indicatorRecycler.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            mTopActionBar.setVisibility(
                mTopActionBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            mActionBar.setVisibility(mActionBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
          }
        });
      }

      view.addView(itemView);
      // The tag is the item's name, which the shared-element callback in onCreate looks up to find
      // the current page.
      itemView.setTag(allImages.get(position).getPicturName());

      return itemView;
    }

    @Override public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the page view itself as the key, so identity of the two is the
      // test.
      return view == object;
    }
  }
}
