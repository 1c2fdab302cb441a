/*
 * Lists the pictures whose name or path contains a typed query, showing each one's thumbnail,
 * name, path, size and a play marker for videos. The full list passed to the constructor is only
 * ever searched: the shown list starts empty and is replaced only when the filter publishes
 * results. Taps are passed back to the fragment's listener as a position in the shown list.
 */
package com.briverio.gallery.adapters;

import android.content.Context;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.briverio.gallery.R;
import com.briverio.gallery.fragments.SearchFragment;
import com.briverio.gallery.models.Picture;
import com.briverio.gallery.utils.GlideApp;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> implements Filterable {
    private final Context mContext;
    /**
     * Held by reference and searched again on every filter pass.
     */
    private final ArrayList<Picture> mOriginalMediaList;
    /**
     * The list actually shown; the position passed to the listener indexes this list, not the
     * original.
     */
    public ArrayList<Picture> mMediaList;
    private final SearchFragment.clickListener mListener;
    /**
     * Thumbnail edge in pixels, from 60 dp: at a density of 3.0 this is 180.
     */
    private final int size;

    public SearchAdapter(ArrayList<Picture> mediaList, Context context, SearchFragment.clickListener listener) {
        mOriginalMediaList = mediaList;
        mMediaList = new ArrayList<>();
        mContext = context;

        // Convert 60 dp into it's equivalent pixels in the current device as per it's pixel density.
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, mContext.getResources().getDisplayMetrics());
        mListener = listener;
    }

    /**
     * Hands the tapped position in mMediaList to the fragment.
     */
    private void performClick(int position) {
        mListener.performItemClick(position);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false);
        return new SearchViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SearchViewHolder holder, final int position) {
        final Picture media = mMediaList.get(position);

        // A null entry is skipped, leaving the holder's views unchanged.
        if (media == null)
            return;

        // loading thumbnail using Glide library
        GlideApp.with(mContext)
                .load(media.getPicturePath())
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_image).override(size, size))
                .signature(new ObjectKey(String.valueOf(media.getDateUpdated())))
                .thumbnail(0.6f)
                .error(R.drawable.ic_error)
                .transition(DrawableTransitionOptions.withCrossFade(50))
                .into(holder.thumbnail);

        holder.name.setText(media.getPicturName());
        holder.path.setText(media.getPicturePath());
        holder.play.setVisibility(media.getMEDIA_TYPE() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? View.VISIBLE : View.GONE);

        try {
            // Bytes are shown as decimal megabytes, truncated: 2,500,000 gives "2 Mb". Anything
            // under 1,000,000 shows blank, and so does a null or non-numeric size.
            holder.size.setText(Long.parseLong(media.getPictureSize()) / 1000000 + " Mb");
            if (holder.size.getText().toString().equals("0 Mb"))
                holder.size.setText("");
        } catch (Exception e) {
            holder.size.setText("");
        }

        // Captures this bind's position; publishResults calls notifyDataSetChanged, so every cell
        // is rebound with a current position after a new search.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                final ArrayList<Picture> filtered = new ArrayList<>();

                if (charSequence != null && charSequence.length() > 0 &&
                        mOriginalMediaList != null && mOriginalMediaList.size() > 0) {
                    String query = charSequence.toString().toLowerCase();
                    for (Picture model : mOriginalMediaList) {
                        if (model.getPicturName().toLowerCase().contains(query) ||
                                model.getPicturePath().toLowerCase().contains(query))
                            filtered.add(model);
                    }
                }

                results.values = filtered;
                results.count = filtered.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Copies the result into a new list owned by the adapter before refreshing every
                // row.
                mMediaList = new ArrayList<>((ArrayList<Picture>) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Plain view lookups; fields are public so onBindViewHolder can set them directly.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {

        // widgets
        public TextView name;
        public TextView path;
        public TextView size;
        public ImageView thumbnail;
        public ImageButton play;
        /**
         * The row view that takes the click listener.
         */
        public View view;

        public SearchViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.pager_image);
            name = itemView.findViewById(R.id.search_item_title);
            size = itemView.findViewById(R.id.search_item_subtitle);
            path = itemView.findViewById(R.id.search_item_path);
            play = itemView.findViewById(R.id.video_play);
            view = itemView.findViewById(R.id.search_itm);
        }
    }
}
