/*
 * Builds the albums grid from the media store. loadContent checks the storage permission, then
 * hands loadContentTask to the application's task manager; the task scans images and videos into
 * Folder entries and posts the finished grid back with runOnUiThread. The empty message is decided
 * from the scanned list before the secure-folder entry is put in front, so that entry is shown
 * whether or not any media exists. Reloads come from onResume, from the receiver (registered in
 * onViewCreated, unregistered in onDestroyView) and from permissionReceived once the view exists.
 */
package com.briverio.gallery.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briverio.gallery.BaseApplication;
import com.briverio.gallery.MainActivity;
import com.briverio.gallery.R;
import com.briverio.gallery.SearchActivity;
import com.briverio.gallery.adapters.AlbumAdapter;
import com.briverio.gallery.models.Folder;
import com.briverio.gallery.utils.ItemClickListener;
import com.briverio.gallery.utils.Logs;

import java.util.ArrayList;

/**
 * Albums tab: one entry per media folder plus the secure folder. Reloads on resume and on
 * UPDATE_LIST (sent after a folder rename).
 */
public class AlbumFragment extends Fragment {

    /**
     * Any local broadcast with this action reaches mBroadcast while the view exists and triggers a
     * full reload.
     */
    public static final String UPDATE_LIST = "com.briverio.gallery.fragments.Album.UPDATELIST";
    private RecyclerView mRecycler;
    private View emptyTitle, emptyText, permissionsTitle, mEnablePermission, mSearch;

    BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadContent();
        }
    };

    final Runnable loadContentTask = new Runnable() {
        public void run() {
            try {
                // getActivity is read when the task runs, so if the fragment has detached by then
                // activity is null and the exception from the next lines lands in the catch below,
                // which only logs it.
                final Activity activity = getActivity();
                final ArrayList<Folder> folders = getPicturePaths(activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no media, the empty title and text show above a grid that holds
                        // only the secure-folder entry added next.
                        showEmpty(folders.isEmpty() ? View.VISIBLE : View.GONE);
                        // The secure-folder entry gets an empty path and the localized name,
                        // unlike scanned folders, whose path is the directory taken from DATA.
                        folders.add(0, new Folder("", activity.getString(R.string.secure_folder)));
                        // The hosting activity has to implement ItemClickListener; otherwise this
                        // cast throws ClassCastException, which the catch below logs.
                        mRecycler.setAdapter(new AlbumAdapter(folders, activity, (ItemClickListener) activity));
                    }
                });
            } catch (Exception e) {
                Logs.printLogs("Thread Runnable", e.toString());
            }
        }
    };

    public static AlbumFragment getInstance() {
        return new AlbumFragment();
    }

    // Groups images and videos by parent folder, skipping the app's private files directory
    public static ArrayList<Folder> getPicturePaths(Context context) {
        // Each Folder keeps the path, name, latest media path and type, and has addpics called
        // once for every row that lands in it.
        ArrayList<Folder> folders = new ArrayList<>();
        ArrayList<String> picFolders = new ArrayList<>();

        // The combined files table of external storage lets images and videos arrive through one
        // cursor in one sort order.
        Uri allImagesuri = MediaStore.Files.getContentUri("external");

        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.BUCKET_ID, MediaStore.Files.FileColumns.MEDIA_TYPE};
        // The MEDIA_TYPE constants are ints, so they can be concatenated into the clause without
        // selection arguments.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        // Rows come in ascending DATE_MODIFIED order. Each later row overwrites the first-media
        // fields, so a folder ends up showing its most recently modified item.
        Cursor cursor = context.getContentResolver().query(allImagesuri, projection, selection,null, MediaStore.Files.FileColumns.DATE_MODIFIED);


        try {
            // If the cursor is null or empty, the first read below throws. The catch then returns
            // what was collected so far, which is an empty list.
            if (cursor != null) {
                cursor.moveToFirst();
            }
            do {
                Folder folder = new Folder();
                String folderPath, folderName;
                int mediaType;
                folderName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
                String file_path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                mediaType = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));

                // The folder path is DATA up to the last slash, e.g.
                // "/storage/emulated/0/DCIM/a.jpg" gives "/storage/emulated/0/DCIM".
                int slashLast = file_path.lastIndexOf("/");
                // A DATA value with no slash gives -1 here, substring throws, and the catch
                // returns only the folders built from earlier rows.
                folderPath = file_path.substring(0, slashLast);
                // In a do-while loop, continue jumps to the loop condition, so moveToNext still
                // advances past skipped rows.
                if(folderPath.contains(context.getFilesDir().getAbsolutePath()))
                    continue;

                // picFolders holds the same paths as folders, in the same order, and is only used
                // as a membership check.
                if (!picFolders.contains(folderPath)) {

                    picFolders.add(folderPath);
                    folder.setPath(folderPath);
                    folder.setFolderName(folderName);
                    folder.setFirstMedia(file_path);
                    folder.setFirstMediaType(mediaType);
                    // Worked example: rows DCIM/a.jpg then DCIM/b.mp4 create one Folder on a.jpg,
                    // then the else branch sets b.mp4 as its media with the video type and calls
                    // addpics a second time.
                    folder.addpics();
                    folders.add(folder);
                } else {
                    // Paths in folders are unique, so exactly one entry matches.
                    for (int i = 0; i < folders.size(); i++) {
                        if (folders.get(i).getPath().equals(folderPath)) {
                            folders.get(i).setFirstMedia(file_path);
                            folders.get(i).setFirstMediaType(mediaType);
                            folders.get(i).addpics();
                        }
                    }
                }
            } while (cursor.moveToNext());
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Folders come out in the order in which each folder's oldest-modified item appeared in
        // the cursor.
        return folders;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_albums, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecycler = view.findViewById(R.id.folderRecycler);
        // Three columns; each load sets a new adapter rather than updating the old one.
        mRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        emptyTitle = view.findViewById(R.id.epty_title);
        emptyText = view.findViewById(R.id.epty_text);
        permissionsTitle = view.findViewById(R.id.permissions_text);
        mEnablePermission = view.findViewById(R.id.enable_permission);
        mEnablePermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showDialogForPermission();
            }
        });
        mSearch = view.findViewById(R.id.media_search);
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen is told to work on the pictures set through the "source"
                // extra.
                startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("source", "pictures"));
            }
        });
        // Registered once per view; the matching unregister is in onDestroyView, so a broadcast
        // arriving between views is not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcast, new IntentFilter(UPDATE_LIST));
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcast);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume re-checks the permission, so the grid and the permission
        // prompt follow any change made while the tab was away.
        loadContent();
    }

    public void permissionReceived() {
        // mRecycler is set in onViewCreated, and loadContent needs the views found there; a grant
        // arriving earlier is ignored, and the load in onResume covers it.
        if (mRecycler != null)
            loadContent();
    }

    public void enableSearch() {
        // Needs the view: mSearch is null before onViewCreated.
        mSearch.setVisibility(View.VISIBLE);
    }

    private void loadContent() {
        // Only WRITE_EXTERNAL_STORAGE is checked; without it the prompt shows and the empty
        // message is hidden, so the two never show together.
        boolean granted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        showPermission(granted ? View.GONE : View.VISIBLE);
        if (!granted) {
            showEmpty(View.GONE);
            return;
        }
        ((BaseApplication) getActivity().getApplication()).getTaskManager().executeTask(loadContentTask);
    }

    private void showEmpty(int visibility) {
        emptyTitle.setVisibility(visibility);
        emptyText.setVisibility(visibility);
    }

    private void showPermission(int visibility) {
        mEnablePermission.setVisibility(visibility);
        permissionsTitle.setVisibility(visibility);
    }
}
