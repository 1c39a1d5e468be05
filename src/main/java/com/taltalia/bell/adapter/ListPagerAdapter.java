/*
 * Pager adapter whose pages are the list items themselves, each cast to View. instantiateItem adds
 * the item to the pager and returns it as the page key, so isViewFromObject needs only an identity
 * check. destroyItem removes the view at the same position. These are the View-taking overloads of
 * PagerAdapter.
 */
package com.taltalia.bell.adapter;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * ViewPager列表式适配器
 *
 * @param <T> item
 */
public class ListPagerAdapter<T> extends PagerAdapter {
    private List<T> items;

    public ListPagerAdapter(Context context, List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public Object instantiateItem(View view, int position) {
        ((ViewPager) view).addView((View) items.get(position), 0);
        return items.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) items.get(position));
    }
}
