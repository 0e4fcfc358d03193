/*
 * Feeds a ViewPager with views built in advance, kept in page order. Rather than inflating new
 * views, the pager attaches and detaches these same objects, so each view can be on only one page.
 * Its identity doubles as the page's key.
 */
package com.peldetro.draw3d.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pages made of ready views, one per step image.
 */
public class MainPagerAdapter extends PagerAdapter {
    private final ArrayList<View> views = new ArrayList<>();

    public void addView(View view, int position) {
        // Inserting shifts later views one page on; position must lie in 0..size, or the list
        // throws IndexOutOfBoundsException.
        views.add(position, view);
    }

    public View getView(int position) {
        return views.get(position);
    }

    /**
     * Does not notify the pager; the caller calls notifyDataSetChanged so the pager drops its
     * pages.
     */
    public void removeAllViews() {
        views.clear();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Comparing identity works because instantiateItem returns the view itself as the page's
        // key.
        return view == object;
    }
}
