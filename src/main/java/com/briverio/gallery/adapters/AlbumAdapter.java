/*
 * Binds a list of Folder items to album cells. A folder whose name equals the secure_folder string
 * gets view type 0 and its own layout, and its picture and name open SafeActivity. Every other
 * folder shows its first media file as a thumbnail, a video badge when that file is a video, and
 * its media count. Taps and long taps on these folders go to the ItemClickListener with the
 * folder's path and name. The thumbnail size comes from MainActivity's static display metrics, so
 * those metrics must be set before this adapter is constructed.
 */
package com.briverio.gallery.adapters;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.briverio.gallery.MainActivity;
import com.briverio.gallery.R;
import com.briverio.gallery.SafeActivity;
import com.briverio.gallery.models.Folder;
import com.briverio.gallery.utils.GlideApp;
import com.briverio.gallery.utils.ItemClickListener;
import com.briverio.gallery.utils.Logs;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.FolderHolder> {
    private final ArrayList<Folder> folders;
    private final Activity folderContx;
    private final ItemClickListener listenToClick;
    /**
     * This is a scratch field that each bind overwrites. It is used only to read the first file's
     * lastModified for the Glide cache key.
     */
    private File tempFile;
    private final int width;
    private final int height;

    public AlbumAdapter(ArrayList<Folder> folders, Activity folderContx, ItemClickListener listenToClick) {
        this.folders = folders;
        this.folderContx = folderContx;
        this.listenToClick = listenToClick;
        // applyDimension multiplies dp by the screen density, and the cast truncates the result.
        // At density 2.0 this gives 240 by 260 pixels, and at 2.625 it gives 315 by 341 (341.25
        // truncated).
        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120
                , MainActivity.mdisplayMetrics);
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130
                , MainActivity.mdisplayMetrics);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any exception, such as a missing name, falls back to type 1, the ordinary folder layout.
        try {
            if (folders.get(position).getFolderName().equals(folderContx.getString(R.string.secure_folder))) {
                return 0;
            } else {
                return 1;
            }
        } catch (Exception e) {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final FolderHolder holder, int position) {
        final Folder folder = folders.get(position);
        Logs.printLogs("MoveCopy",folder.getFolderName());
        if (folder != null && !folder.getFolderName().equals(folderContx.getString(R.string.secure_folder))) {
            tempFile = new File(folder.getFirstMedia());
            // The signature folds the file's modification time into the cache key, so an edited
            // first file reloads instead of showing a stale image. File.lastModified returns 0 for
            // a missing file. thumbnail(0.6f) shows a 60%-size load first.
            GlideApp.with(folderContx).load(folder.getFirstMedia())
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_image).override(width, height))
                    .signature(new ObjectKey(String.valueOf(tempFile.lastModified())))
                    .thumbnail(0.6f)
                    .error(R.drawable.ic_error)
                    .transition(DrawableTransitionOptions.withCrossFade(50)).into(holder.folderPic);

            // Visibility is set on every bind because recycled holders keep the state from their
            // previous folder.
            holder.video.setVisibility(folder.getFirstMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? View.VISIBLE : View.GONE);
            holder.folderSize.setText(String.valueOf(folder.getNumberOfMedia()));
            holder.folderPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listenToClick.onPicClicked(view, folder.getPath(), folder.getFolderName());
                }
            });
            // A recycled holder may keep a listener on this badge from an earlier video folder.
            // The badge is GONE for non-video folders, so that listener cannot fire.
            if (folder.getFirstMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                holder.video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listenToClick.onPicClicked(view, folder.getPath(), folder.getFolderName());
                    }
                });
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            holder.folderPic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listenToClick.onPicLongClicked(folder.getPath(), folder.getFolderName());
                    return true;
                }
            });
        } else {
            // Both the picture and the name open SafeActivity for a result, which comes back to
            // the hosting activity.
            holder.folderPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(folderContx, SafeActivity.class);
                    folderContx.startActivityForResult(intent, MainActivity.SAFE_REQUEST_CODE);
                }
            });
            holder.folderName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(folderContx, SafeActivity.class);
                    folderContx.startActivityForResult(intent, MainActivity.SAFE_REQUEST_CODE);
                }
            });
        }
        holder.folderName.setText(folder.getFolderName());
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 selects the secure layout. Any other value selects the ordinary folder
        // layout.
        int layout = 0;
        switch (viewType) {
            case 0: {
                layout = R.layout.safe_folder_item;
            }
            break;
            default: {
                layout = R.layout.picture_folder_item;
            }
            break;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new FolderHolder(v);
    }

    public class FolderHolder extends RecyclerView.ViewHolder {
        ImageView folderPic;
        TextView folderName;
        TextView folderSize;
        ImageView video;

        public FolderHolder(View itemView) {
            super(itemView);
            folderPic = itemView.findViewById(R.id.folderPic);
            folderName = itemView.findViewById(R.id.folderName);
            // findViewById returns null instead of throwing when an ID is absent. If the inflated
            // layout lacks these IDs, the fields stay null, and onBindViewHolder uses them only
            // for non-secure folders.
            try {
                folderSize = itemView.findViewById(R.id.folderSize);
                video = itemView.findViewById(R.id.video);
            } catch (Exception e) {

            }
        }
    }

}
