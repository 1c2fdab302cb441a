// Stand-in for com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager (not served): a grid where
// each section header spans the full width; headers are not pinned.
package com.codewaves.stickyheadergrid;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderGridLayoutManager extends GridLayoutManager {
    private RecyclerView mRecyclerView;
    private SpanSizeLookup mSpanSizeLookup;
    private int mHeaderBottomOverlapMargin;

    public static abstract class SpanSizeLookup {
        public abstract int getSpanSize(int section, int position);
    }

    public StickyHeaderGridLayoutManager(int spanCount) {
        super(null, spanCount);
        // Headers take the full row here through GridLayoutManager's span lookup, and items take
        // one span unless a lookup is set. The library's manager lays out its sections itself
        // rather than extending GridLayoutManager.
        super.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int[] at = ((StickyHeaderGridAdapter) mRecyclerView.getAdapter()).locate(position);
                return at[1] < 0 ? getSpanCount() : mSpanSizeLookup == null ? 1 : mSpanSizeLookup.getSpanSize(at[0], at[1]);
            }
        });
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
    }

    /** The items below a header start this many pixels above the header's bottom. */
    public void setHeaderBottomOverlapMargin(int bottomMargin) {
        mHeaderBottomOverlapMargin = bottomMargin;
    }

    /** Adapter position of the first item (not header) on screen, or NO_POSITION. */
    public int getFirstVisibleItemPosition(boolean visibleTop) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getItemViewType(child) == StickyHeaderGridAdapter.TYPE_ITEM
                    && (visibleTop ? getDecoratedTop(child) >= getPaddingTop() : getDecoratedBottom(child) > getPaddingTop()))
                return getPosition(child);
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
    }

    @Override
    public void addView(View child, int index) {
        if (getItemViewType(child) == StickyHeaderGridAdapter.TYPE_HEADER)
            ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin = -mHeaderBottomOverlapMargin;
        super.addView(child, index);
    }
}
