/*
 * Plain ViewPager subclass with only the context-and-attributes constructor, so it can be inflated
 * from layout XML.
 */
package com.briverio.gallery.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class FragmentViewPager extends ViewPager {

    public FragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
