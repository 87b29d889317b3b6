/*
 * Feeds a pager from two lists handed in at construction and paired by index: getItem and getCount
 * read the fragment list, and getPageTitle reads the title list at the same position. Both lists
 * are kept by reference, so later changes by the caller show through.
 */
package com.alnevia.enjoywriting;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments; titles are paired with them by index.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;
    private List<String> mTitles;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws IndexOutOfBoundsException if titles is shorter than fragments, because getCount
        // counts only the fragments.
        return mTitles.get(position);
    }
}
