/*
 * Item holder for the sticky-header grid that resolves a media cell's views once, so the adapter's
 * bind step can use these fields directly instead of repeating findViewById calls.
 */
package com.briverio.gallery.holders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;
import com.briverio.gallery.R;

public class MediaHolder extends StickyHeaderGridAdapter.ItemViewHolder {
    public ImageView picture , select_ticker, video_play;
    public ConstraintLayout selected;
    public FrameLayout parent;
    public ImageButton favorite;

    /**
     * Each lookup returns null when the inflated layout lacks that id, so the item layout needs
     * all six views for the fields to be usable.
     */
    public MediaHolder(View itemView) {
        super(itemView);
        picture = itemView.findViewById(R.id.pager_image);
        selected = itemView.findViewById(R.id.select);
        parent = itemView.findViewById(R.id.image_parent);
        favorite = itemView.findViewById(R.id.btn_favorite);
        select_ticker = itemView.findViewById(R.id.select_tick);
        video_play = itemView.findViewById(R.id.video_play);
    }

}
