/*
 * Backs a ViewPager with a list of fragments. getItem and getCount read the list given to the
 * constructor, and getPageTitle reads an optional title array that setmTabArray can replace at any
 * time.
 */
package com.norrono.library.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 的 Fragment 适配器; the tab titles feed getPageTitle.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list is stored by reference, so later changes to it show up in getCount. A null
     * list reports zero pages.
     */
    private final ArrayList<Fragment> mFragmentList;
    private String[] mTabArray;

    public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm);
        mFragmentList = fragmentList;
    }

    public void setmTabArray(String[] tabArray) {
        mTabArray = tabArray;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Missing titles give an empty title instead of an exception, e.g. with 3 titles and 4
        // fragments, page 3 is untitled.
        if (mTabArray != null && position < mTabArray.length) {
            return mTabArray[position];
        }
        return "";
    }
}
