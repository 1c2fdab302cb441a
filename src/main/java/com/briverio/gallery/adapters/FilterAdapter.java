/*
 * Shows a row of filter previews. Each cell shows its FilterItem's bitmap and name, and the name
 * of the selected item is bold. Tapping a thumbnail sends that item's filter and name to the
 * FilterCallback. It then makes that position the selected one and rebinds the whole row, so only
 * the newly tapped name is bold.
 */
package com.briverio.gallery.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briverio.gallery.R;
import com.briverio.gallery.models.FilterItem;
import com.briverio.gallery.utils.FilterCallback;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<FilterItem> dataSet;
    /**
     * This starts at 0, so the first filter appears selected before any tap.
     */
    private int currentSelected;
    private final FilterCallback filterCallback;

    public FilterAdapter(List<FilterItem> dataSet, FilterCallback filterCallback) {
        this.dataSet = dataSet;
        this.filterCallback = filterCallback;
        currentSelected=0;
    }

    public static class FiltersViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView filter_name;

        public FiltersViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            filter_name = itemView.findViewById(R.id.filter_name);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_item, parent, false);
        return new FiltersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final FilterItem filterItem = dataSet.get(position);
        // The cast holds because onCreateViewHolder only creates FiltersViewHolder instances.
        FiltersViewHolder view=(FiltersViewHolder)holder;
        view.thumbnail.setImageBitmap(filterItem.image);
        view.filter_name.setText(filterItem.filter_name);
        view.filter_name.setTypeface(null, currentSelected==position?Typeface.BOLD:Typeface.NORMAL);
        view.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the selection changes. notifyDataSetChanged then
                // rebinds every cell so the previous bold name returns to normal.
                filterCallback.onFilterItemClick(filterItem.filter,filterItem.filter_name);
                currentSelected=position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
