// Stand-in for com.codewaves.stickyheadergrid.StickyHeaderGridAdapter (not served): sections laid out as
// one header followed by the section's items.
package com.codewaves.stickyheadergrid;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StickyHeaderGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int TYPE_HEADER = 0;
    static final int TYPE_ITEM = 1;

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int section);

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int offset);

    // Headers are never pinned here; kept for subclasses that answer it.
    public boolean isSectionHeaderSticky(int section) {
        return true;
    }

    /** Section of an adapter position and the item offset in it, -1 for the header. */
    int[] locate(int position) {
        int section = 0;
        for (int count; section < getSectionCount() && position >= (count = getSectionItemCount(section) + 1); section++)
            position -= count;
        return new int[]{section, position - 1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++)
            count += getSectionItemCount(section) + 1;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and item holders are both created with view type 0 here, because this stub never
        // asks for a per-section type. The library instead passes the header or item type it gets
        // for that section.
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, 0) : onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0)
            onBindHeaderViewHolder((HeaderViewHolder) holder, at[0]);
        else
            onBindItemViewHolder((ItemViewHolder) holder, at[0], at[1]);
    }

    public void notifySectionItemChanged(int section, int position) {
        int start = 0;
        for (int s = 0; s < section; s++)
            start += getSectionItemCount(s) + 1;
        notifyItemChanged(start + 1 + position);
    }

    // The section's item count may have changed, so the whole list is refreshed.
    public void notifySectionDataSetChanged(int section) {
        notifyDataSetChanged();
    }

    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }
}
