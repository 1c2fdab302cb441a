/*
 * Lets the user pick a destination album, or a new folder made under external storage, and moves
 * or copies media there. onCreate reads the action, the multi flag, the source and either one path
 * or a picture list from the intent. It then builds the layout and loads folders in the
 * background, but only once storage write permission is granted. Tapping a folder or confirming a
 * new folder both end in runAction with the chosen directory path. A content observer on internal
 * and external MediaStore files raises the shared MainActivity.mShouldUpdateList flag, and
 * onResume consumes that flag to reload the folder grid.
 */
package com.briverio.gallery;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briverio.gallery.adapters.AlbumAdapter;
import com.briverio.gallery.fragments.AlbumFragment;
import com.briverio.gallery.holders.PicHolder;
import com.briverio.gallery.models.Folder;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.utils.ItemClickListener;
import com.briverio.gallery.utils.Logs;
import com.briverio.gallery.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;

public class MoveCopyActivity extends AppCompatActivity implements ItemClickListener {

    /**
     * Value of the "action" extra; runAction compares it with "Move" and "Copy".
     */
    private String mAction;
    /**
     * Passed unchanged to MediaUtils as the last argument of every move or copy.
     */
    private String mSource;

    /**
     * Path of the single file from the "media" extra; used only when flagMulti is false.
     */
    private String mPath;
    /**
     * Selection from the "media" extra; used only when flagMulti is true.
     */
    private ArrayList<Picture> mPictureList;
    private TextView mTitle;
    private RecyclerView folderRecycler;
    private AlbumAdapter folderAdapter;
    private ImageButton mNewFolder;
    private TextView emptyTitle, emptyText;
    private Button mEnablePermission;
    private TextView permissionsTitle;

    /**
     * Registered in onCreate on both file URIs with descendants and unregistered in onDestroy. It
     * only raises the flag, so a change seen while this screen is in front reloads nothing until
     * the next onResume. The no-argument Handler binds to the main thread's looper because the
     * field is built with the activity.
     */
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Logs.printLogs("UPDATE_LIST ", "Internal Media has been changed");
            super.onChange(selfChange);
            // The check-then-set only ever leaves the flag true; nothing here clears it.
            if(!MainActivity.mShouldUpdateList) {
                MainActivity.mShouldUpdateList = true;
            }
        }
    };

    /**
     * Value of the "multi" extra; chooses between the list path and the single path in onCreate
     * and runAction.
     */
    private boolean flagMulti = false;

    /**
     * Shows either the permission prompt or the empty-state texts and returns whether
     * WRITE_EXTERNAL_STORAGE is granted. When it is granted the empty texts are shown first, and
     * loadContentTask hides them once at least one folder is found.
     */
    private boolean checkPermissions(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            showPermission(View.VISIBLE);
            showEmpty(View.GONE);
            return false;
        }else{
            showEmpty(View.VISIBLE);
            showPermission(View.GONE);
            return true;
        }
    }

    /**
     * Asks for a folder name, creates that folder under the external storage root on a worker
     * thread, then runs the pending action into it. When the name is empty only a message appears,
     * and the dialog still closes because setButton buttons dismiss it.
     */
    private void createNewFolder() {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        final TextView titleView = new TextView(this);
        titleView.setText("Create New Folder");
        titleView.setPadding(40,30,10,10);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.setTextSize(18);
        alertDialog.setCustomTitle(titleView);

        LayoutInflater inflater = alertDialog.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.dialog_add_url, null);

        final EditText input = dialoglayout.findViewById(R.id.input);
        input.setHint("Folder Name");
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setPadding(40,30,10,10);
        input.setTextSize(15);
        input.setTextColor(Color.BLACK);
        input.requestFocus();
        alertDialog.setView(dialoglayout);
        // Keeps the keyboard open so the name can be typed right away.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the exact empty string is refused; a name made only of spaces is
                        // passed on to File.
                        if(input.getText().toString().equals("")) {
                            Toast.makeText(MoveCopyActivity.this,
                                    "Folder name cannot be empty", Toast.LENGTH_SHORT).show();
                        } else {

                            ((BaseApplication) getApplication()).getTaskManager().executeTask(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A name containing "/" becomes nested folders, because
                                        // mkdirs creates every missing parent.
                                        final File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), String.valueOf(input.getText()));
                                        // A folder that already exists is reused as it is. The
                                        // result of mkdirs is ignored, and existence is checked
                                        // again on the UI thread instead.
                                        if(!folder.exists())
                                            folder.mkdirs();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The second exists() check covers both a failed
                                                // mkdirs and a folder that was already there.
                                                if(folder.exists()) {
                                                    runAction(folder.getAbsolutePath());
                                                } else {
                                                    Toast.makeText(MoveCopyActivity.this,
                                                            "Couldn't create folder", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });

                                    } catch(Exception e) {
                                        // An exception raised before the UI post is only logged,
                                        // and no action runs.
                                        Logs.printLogs( "Thread Runnable", e.toString());
                                    }
                                }
                            });
                        }
                    }});

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.cancel();
                    }
                });

        alertDialog.show();
    }


    /**
     * Binds the views and click handlers. This must run before loadContent, because
     * checkPermissions and the load task use the views found here.
     */
    private void initializeLayout() {
        mTitle = findViewById(R.id.title);
        // The same title is used whatever mAction holds.
        mTitle.setText("Select album to move");
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mNewFolder = findViewById(R.id.new_folder);
        mNewFolder.setVisibility(View.VISIBLE);
        mNewFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewFolder();
            }
        });


        folderRecycler = findViewById(R.id.folderRecycler);
        folderRecycler.setHasFixedSize(true);
        // Folders are shown three to a row.
        folderRecycler.setLayoutManager(new GridLayoutManager(this, 3));

        emptyText = findViewById(R.id.epty_text);
        emptyTitle = findViewById(R.id.epty_title);
        permissionsTitle = findViewById(R.id.permissions_text);
        mEnablePermission = findViewById(R.id.enable_permission);
        // The button acts only while permission is still missing; once it is granted, a tap does
        // nothing.
        mEnablePermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(MoveCopyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    showDialogForPermission();
                }
            }

        });
    }

    /**
     * Acts on mAction: any value other than "Move" or "Copy" does nothing. A multi selection is
     * handed whole to MediaUtils.copyMultiFile and returns at once. A single file runs in the
     * background behind a spinner, then ends the activity with a result code, or with a message
     * and no result when it fails.
     */
    private void runAction(final String path) {
        switch (mAction) {
            case "Move" :
                //if selection is multiple
                if(flagMulti) {
                    // Passing true asks for a move. On this branch the activity sets no result and
                    // does not finish.
                    MediaUtils.copyMultiFile(this, mPictureList, path, true, mSource);

                    return;
                }
                final ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage("Moving selected media");
                progress.setTitle("Please wait to finish");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // STYLE_SPINNER is indeterminate, so nothing advances toward this maximum.
                progress.setMax(1);
                progress.show();
                ((BaseApplication) getApplication()).getTaskManager().executeTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs on the task manager's thread so the spinner keeps animating;
                            // the source on this branch is mPath.
                            MediaUtils.moveCopySafeMedia(MoveCopyActivity.this, new File(mPath), path, Boolean.TRUE, mSource);
                            // Setting the result and finishing are posted to the UI thread.
                            // MOVE_RESULT_CODE tells the caller which action finished.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //Moving done
                                    Toast.makeText(MoveCopyActivity.this,
                                            "Done", Toast.LENGTH_SHORT).show();
                                    progress.dismiss();
                                    setResult(MainActivity.MOVE_RESULT_CODE);
                                    finish();
                                }
                            });
                        } catch(Exception e) {
                            Logs.printLogs( "Thread Runnable", e.toString());
                            // failed posts to the UI thread itself, so it can be called from this
                            // worker.
                            failed(progress, "Couldn't move this media file");
                        }
                    }
                });
                break;
            case "Copy" :
                //if selection is multiple
                if(flagMulti) {
                    // Passing false asks for a copy; as with move, no result is set here and the
                    // activity stays open.
                    MediaUtils.copyMultiFile(this, mPictureList, path, false, mSource);
                    return;
                }
                final ProgressDialog progressBar = new ProgressDialog(this);
                progressBar.setMessage("Copying selected media");
                progressBar.setTitle("Please wait to finish");
                progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressBar.setMax(1);
                progressBar.show();
                ((BaseApplication) getApplication()).getTaskManager().executeTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same flow as Move, with FALSE as the move flag and COPY_RESULT_CODE
                            // returned on success.
                            MediaUtils.moveCopySafeMedia(MoveCopyActivity.this, new File(mPath), path, Boolean.FALSE, mSource);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //copy done
                                    Toast.makeText(MoveCopyActivity.this,
                                            "Done", Toast.LENGTH_SHORT).show();
                                    progressBar.dismiss();
                                    setResult(MainActivity.COPY_RESULT_CODE);
                                    finish();
                                }
                            });
                        } catch(Exception e) {
                            Logs.printLogs( "Thread Runnable", e.toString());
                            failed(progressBar, "Couldn't copy this media file");
                        }
                    }
                });

                break;
        }
    }

    /**
     * Ends a failed single move or copy: the spinner goes, the message shows and the activity
     * finishes with no result.
     */
    private void failed(final ProgressDialog progress, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MoveCopyActivity.this, message, Toast.LENGTH_SHORT).show();
                progress.dismiss();
                finish();
            }
        });
    }

    /**
     * Shows or hides the two empty-state texts together.
     */
    private void showEmpty(int visibility) {
        emptyTitle.setVisibility(visibility);
        emptyText.setVisibility(visibility);
    }

    /**
     * Shows or hides the permission button and its explanation together.
     */
    private void showPermission(int visibility) {
        mEnablePermission.setVisibility(visibility);
        permissionsTitle.setVisibility(visibility);

    }

    public void checkUserPermissions() {
        // The grant result comes back under MainActivity.CODE_PERMISSIONS.
        ActivityCompat.requestPermissions( this, new String[] {  Manifest.permission.WRITE_EXTERNAL_STORAGE  }, MainActivity.CODE_PERMISSIONS );
    }

    /**
     * Starts the background folder scan only while permission is held; otherwise checkPermissions
     * has already switched to the permission prompt.
     */
    public void loadContent(){
        if(!checkPermissions())
            return;

        ((BaseApplication) getApplication()).getTaskManager().executeTask(loadContentTask);
    }

    /**
     * Scans for folders with AlbumFragment.getPicturePaths off the main thread, then posts the
     * list to the UI.
     */
    Runnable loadContentTask = new Runnable() {
        @Override
        public void run() {
            try {
                final ArrayList<Folder> paths = AlbumFragment.getPicturePaths(MoveCopyActivity.this);
                // isDestroyed exists only from API 17, so older devices skip the check. The check
                // stops the result from being posted to a destroyed activity's views.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                    return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no folders the empty texts stay visible. Otherwise each reload
                        // builds a new adapter that replaces the old one. The activity passes
                        // itself as the listener, so a folder tap arrives in onPicClicked(View,
                        // String, String).
                        if( paths.isEmpty()) {
                            showEmpty(View.VISIBLE);
                        } else {
                            showEmpty(View.GONE);
                            try {
                                Logs.printLogs("MoveCopy", ""+paths.size());
                                folderAdapter = new AlbumAdapter(paths, MoveCopyActivity.this, MoveCopyActivity.this);
                                folderRecycler.setAdapter(folderAdapter);
                                Logs.printLogs("MoveCopy", ""+paths.size());
                            } catch (Exception e){
                                Logs.printLogs("MoveCopy error", e.toString());
                            }
                        }
                    }
                });
            } catch(Exception e) {
                Logs.printLogs( "Thread Runnable", e.toString());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_albums);
        // "media" holds a path string for a single file, or a Parcelable list when "multi" is
        // true.
        mAction = getIntent().getStringExtra("action");
        flagMulti = getIntent().getBooleanExtra("multi", false);
        mSource = getIntent().getStringExtra("source");
        if(flagMulti) {
            mPictureList = getIntent().getParcelableArrayListExtra("media");
            // An empty list is rejected the same way as a missing one.
            if(mAction == null || mPictureList == null || mPictureList.size() == 0) {
                //invalid request so close activity
                Toast.makeText(this, "File and action required to complete this",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            mPath = getIntent().getStringExtra("media");
            if(mAction == null || mPath == null) {
                //invalid request so close activity
                Toast.makeText(this, "File and action required to complete this",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        initializeLayout();
        loadContent();
        // Both volumes are watched with descendants, so a change anywhere under them raises the
        // update flag.
        this.getContentResolver().registerContentObserver(
                MediaStore.Files.getContentUri("internal"), true, mContentObserver);
        this.getContentResolver().registerContentObserver(
                MediaStore.Files.getContentUri("external"), true, mContentObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One unregister call removes the observer from both URIs registered in onCreate.
        getContentResolver().unregisterContentObserver(mContentObserver);
    }

    /**
     * These ItemClickListener callbacks do nothing on this screen; only the View, path and
     * folder-name variant acts.
     */
    @Override
    public void onPicClicked(PicHolder holder, int position, ArrayList<Picture> files) {

    }

    @Override
    public void onPicLongClicked(String folderPath, String folderName) {

    }

    @Override
    public void onPicClicked(View v, String path, String folderName) {
        // The folder path from the album grid becomes the destination of the pending action.
        runAction(path);
    }

    @Override
    public void onPicClicked(int count, PicHolder holder, int position, ArrayList<Picture> files) {

    }

    @Override
    public void onResume() {
        super.onResume();
        Logs.printLogs("UPDATE Broadcast", "load");
        // Reloads only when the observer has raised the flag since the last reload. Clearing the
        // flag first means a burst of changes leads to a single reload. The flag is static on
        // MainActivity, so clearing it here also clears it there.
        if(MainActivity.mShouldUpdateList) {
            MainActivity.mShouldUpdateList = false;
            loadContent();
        }
    }

    /**
     * If permission is missing, explains why and offers a route to grant it; otherwise requests it
     * directly.
     */
    public void showDialogForPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            final TextView titleView = new TextView(this);
            titleView.setText("Permission Required");
            titleView.setPadding(40,30,10,10);
            titleView.setTextColor(Color.BLACK);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            titleView.setTextSize(18);
            alertDialog.setCustomTitle(titleView);

            final TextView desc = new TextView(this);
            desc.setText("Storage permission is required to save downloaded Photos and Videos in Gallery and Share with your friends");
            desc.setTextSize(15);
            desc.setPadding(40,10,10,10);
            desc.setTextColor(Color.parseColor("#b0b0b0"));
            alertDialog.setView(desc);

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "ALLOW",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // shouldShowRequestPermissionRationale is false both before the first
                            // request and after "don't ask again". In either case the user is sent
                            // to the app's settings page. When it returns true, the system prompt
                            // is shown again.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(MoveCopyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Logs.printLogs("Main", "denied");
                                MediaUtils.startInstalledAppDetailsActivity(MoveCopyActivity.this);
                            }else{
                                Logs.printLogs("Main", "not denied");
                                checkUserPermissions();
                            }
                        }
                    });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "DENY",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.cancel();
                        }
                    });

            alertDialog.show();
        }else{
            checkUserPermissions();
        }

    }

}
