/*
 * Pager adapter whose pages come from a map of positions to title strings. getCount is the map's
 * size, and each page is a ReaderFragment built from the title at that position, so the keys must
 * run from 0 to size - 1.
 */
package com.garneria.lib.core.home.view;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garneria.lib.core.home.ReaderFragment;

import java.util.LinkedHashMap;

public class ChapterPagerAdapter extends FragmentStatePagerAdapter {

    private LinkedHashMap<Integer, String> titles = new LinkedHashMap<>();


    public ChapterPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Copies the map rather than keeping it. A null map keeps the current titles, but the pager is
     * notified either way.
     */
    public void setTitles(LinkedHashMap<Integer, String> titles) {
        if (titles != null) {
            this.titles.clear();
            this.titles.putAll(titles);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns null for a position with no entry.
     */
    public String getTitle(int position) {
        return this.titles.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    public LinkedHashMap<Integer, String> getTitles() {
        return this.titles;
    }

    @Override
    public int getCount() {
        return this.titles.size();
    }

    @Override
    public Fragment getItem(int i) {
        return ReaderFragment.newInstance(this.titles.get(i));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }


}
