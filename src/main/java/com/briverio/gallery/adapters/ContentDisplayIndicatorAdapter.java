/*
 * Shows a strip of 60 dp square thumbnails for a picture list and dims every cell except the one
 * at mCurrent. Tapping a cell marks its Picture selected, rebinds that cell, and reports the
 * position to the ImageIndicatorListener. The owner moves the highlight with setCurrent and
 * changes flags with setSelected. Neither method notifies the adapter, so the caller must trigger
 * a rebind for the change to show.
 */
package com.briverio.gallery.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.briverio.gallery.R;
import com.briverio.gallery.holders.IndicatorHolder;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.utils.GlideApp;
import com.briverio.gallery.utils.ImageIndicatorListener;
import com.briverio.gallery.utils.Logs;

import java.util.ArrayList;

public class ContentDisplayIndicatorAdapter extends RecyclerView.Adapter<IndicatorHolder> {
    private final ArrayList<Picture> pictureList;
    private final int size;
    /**
     * This is the position left undimmed, which is the first item until setCurrent changes it.
     */
    private int mCurrent = 0;
    private final ImageIndicatorListener imageListerner;
    Context pictureContx;

    public ContentDisplayIndicatorAdapter(ArrayList<Picture> pictureList, Context pictureContx, ImageIndicatorListener imageListerner) {
        this.pictureList = pictureList;
        this.pictureContx = pictureContx;
        this.imageListerner = imageListerner;
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60
                , pictureContx.getResources().getDisplayMetrics());
    }

    public int getCurrent() {
        return mCurrent;
    }

    @Override
    public int getItemCount() {
        return pictureList.size();
    }

    @Override
    public void onBindViewHolder(IndicatorHolder holder, final int position) {
        final Picture picture = pictureList.get(position);
        // The current cell gets a fully transparent overlay, and every other cell gets a
        // semi-transparent black one.
        holder.positionController.setBackgroundColor(Color.parseColor(mCurrent == position ? "#00000000" : "#8c000000"));
        Logs.printLogs("Data",picture.isSelected()+" inside");
        // Keying the cache on the picture's update date makes a changed picture reload instead of
        // showing a cached image.
        GlideApp.with(pictureContx).load(picture.getPicturePath()).apply(new RequestOptions().centerCrop().override(size, size)).signature(new ObjectKey(String.valueOf(picture.getDateUpdated()))).thumbnail(0.6f)
                .error(R.drawable.ic_error)
                .transition(DrawableTransitionOptions.withCrossFade(50)).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap does not change mCurrent, so the dim overlay moves only if the listener
                // calls setCurrent. The position is the one captured at bind time.
                picture.setSelected(true);
                notifyItemChanged(position);
                imageListerner.onImageIndicatorClicked(position);
            }
        });
    }

    @Override
    public IndicatorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.indicator_holder, parent, false);
        return new IndicatorHolder(v);
    }

    public void setCurrent(int current) {
        this.mCurrent = current;
    }

    /**
     * Only the Picture's flag changes, and no cell is redrawn.
     */
    public void setSelected(int current,boolean selected) {
        this.pictureList.get(current).setSelected(selected);
    }
}
