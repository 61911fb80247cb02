/*
 * Serves ViewPager pages from fragment and title lists set through setData. setData only swaps the
 * lists, so the caller must then call notifyDataSetChanged for the pager to see them.
 */
package com.obralio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class TimelinePagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public TimelinePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<Fragment> fragments, List<String> titles) {
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override public Fragment getItem(int position) {
        // A null or empty fragment list gives zero pages, so getItem returns null.
        if (position < getCount()) {
            return fragments.get(position);
        }

        return null;
    }

    @Override public int getCount() {
        if (fragments != null && fragments.size() > 0) {
            return fragments.size();
        }

        return 0;
    }

    @Override public CharSequence getPageTitle(int position) {
        // titles must be set before any title is asked for.
        if (position < titles.size()) {
            return titles.get(position);
        }

        return null;
    }
}
