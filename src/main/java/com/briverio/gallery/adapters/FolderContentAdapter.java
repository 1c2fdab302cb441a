/*
 * Shows the pictures and videos of one folder as a grid of 90 dp squares, with an optional
 * multi-select mode. The owner sets the public isSelectionEnabled flag. While it is true, a tap
 * toggles the item's selected flag and adds or removes it in selectedList. While it is false, the
 * tap goes to the ItemClickListener with the holder, position and whole list. clearSelection
 * resets both the flags and the list. startShare hands the selection to
 * MediaUtils.shareMultiContent and then clears it.
 */
package com.briverio.gallery.adapters;

import android.app.Activity;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.briverio.gallery.R;
import com.briverio.gallery.holders.PicHolder;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.utils.GlideApp;
import com.briverio.gallery.utils.ItemClickListener;
import com.briverio.gallery.utils.MediaUtils;

import java.util.ArrayList;

public class FolderContentAdapter extends RecyclerView.Adapter<PicHolder> {
    private ArrayList<Picture> pictureList;
    private final Activity context;
    private LayoutInflater inflater;
    private final ItemClickListener picListerner;
    private View cell;
    private final int size;
    /**
     * clearSelection and startShare do not reset this flag, so the owner must turn selection mode
     * off itself.
     */
    public boolean isSelectionEnabled = false;
    /**
     * This list follows each Picture's selected flag in tap order. Only the tap handler and
     * clearSelection keep the two in step.
     */
    private final ArrayList<Picture> selectedList;

    public FolderContentAdapter(ArrayList<Picture> pictureList, Activity context, ItemClickListener picListerner) {
        this.pictureList = pictureList;
        this.context = context;
        this.picListerner = picListerner;
        selectedList = new ArrayList<>();
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90
                , context.getResources().getDisplayMetrics());
    }

    /**
     * Only pictures in the current list are unflagged. A picture that left the list through
     * updateData keeps its flag.
     */
    public void clearSelection() {
        for (Picture picture : pictureList) {
            picture.setSelected(false);
        }
        selectedList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pictureList.size();
    }

    public ArrayList<Picture> getSelectedList() {
        return selectedList;
    }

    @Override
    public void onBindViewHolder(final PicHolder holder, final int position) {
        final Picture media = pictureList.get(position);
        GlideApp.with(context).load(media.getPicturePath()).apply(new RequestOptions().centerCrop().override(size, size)).signature(new ObjectKey(String.valueOf(media.getDateUpdated()))).thumbnail(0.6f)
                .error(R.drawable.ic_error)
                .transition(DrawableTransitionOptions.withCrossFade(50)).into(holder.picture);
        // Both overlay views follow the selected flag and are set on every bind for recycled
        // holders.
        holder.selected.setVisibility(media.isSelected() ? View.VISIBLE : View.GONE);
        holder.select_ticker.setVisibility(media.isSelected() ? View.VISIBLE : View.GONE);
        holder.video_play.setVisibility(media.getMEDIA_TYPE() != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? View.GONE : View.VISIBLE);
        View.OnClickListener tap = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectionEnabled) {
                    // Unselecting removes the picture by equals, so a second tap undoes the first.
                    media.setSelected(!media.isSelected());
                    if (media.isSelected()) {
                        selectedList.add(media);
                    } else {
                        selectedList.remove(media);
                    }
                    // Only this cell is rebound, which redraws its selection overlays.
                    notifyItemChanged(position);
                } else {
                    picListerner.onPicClicked(holder, position, pictureList);
                }
            }
        };
        holder.parent.setOnClickListener(tap);
        // The play icon gets the same handler, so tapping it behaves like tapping the cell.
        if (media.getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            holder.video_play.setOnClickListener(tap);
        }
    }

    @Override
    public PicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        cell = inflater.inflate(R.layout.folder_content_item, parent, false);
        return new PicHolder(cell);
    }

    public void removePicture(Picture picture) {
        // The index is read before the removal, because afterwards indexOf cannot find the
        // picture. selectedList is not touched.
        int index = pictureList.indexOf(picture);
        pictureList.remove(picture);
        notifyItemRemoved(index);
    }

    public void startShare() {
        // The selection is cleared after shareMultiContent returns. Whatever that call does with
        // the list happens before it is emptied.
        MediaUtils.shareMultiContent(context, selectedList);
        clearSelection();
    }

    /**
     * Only the list reference changes. selectedList keeps any pictures chosen from the previous
     * list.
     */
    public void updateData(ArrayList<Picture> pictureList) {
        this.pictureList = pictureList;
        notifyDataSetChanged();
    }
}
