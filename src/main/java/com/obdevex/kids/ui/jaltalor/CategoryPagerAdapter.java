/*
 * Feeds a ViewPager with one CategoryFragment per channel name; the order of the list gives both
 * the page order and the tab titles.
 */
package com.obdevex.kids.ui.jaltalor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One CategoryFragment per channel name; the names are the tab titles.
 */
public class CategoryPagerAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference, so getCount and the titles follow whatever the list holds.
     */
    private final List<String> mCategoryList;

    public CategoryPagerAdapter(FragmentManager fm, List<String> categoryList) {
        super(fm);
        mCategoryList = categoryList;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet. The
        // name is handed over through CategoryFragment's own setArguments, whose return value
        // becomes the page.
        return new CategoryFragment().setArguments(mCategoryList.get(position));
    }

    @Override
    public int getCount() {
        return mCategoryList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mCategoryList.get(position);
    }
}
