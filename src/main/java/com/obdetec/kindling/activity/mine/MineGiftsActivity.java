/*
 * Shows the user's gift packages as swipeable tabs: a tab strip above a ViewPager, with one
 * MineGiftsFragment per title in the giftsArray string resource. initView finds the strip and the
 * pager. initData, which needs both, styles the strip and then builds the pages. The fragment list
 * is created once and cleared when reused, so running initData again does not stack duplicate
 * pages.
 */
package com.obdetec.kindling.activity.mine;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.norrono.library.adapters.FragmentAdapter;
import com.library.tabstrip.PagerSlidingTabStrip;
import com.obdetec.kindling.R;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.basepackage.KindlingFragment;
import com.obdetec.kindling.fragments.mine.MineGiftsFragment;
import com.obdetec.kindling.tools.Tools;

import java.util.ArrayList;

/**
 *
 * 我的礼包
 *
 */
public class MineGiftsActivity extends KindlingActivity {

    private PagerSlidingTabStrip    mSlidingTabStrip;
    private ViewPager               mViewPager;
    private ArrayList<Fragment> mFragmentList;
    private FragmentAdapter fragmentAdapter;

    @Override
    protected void initView() {
        super.initView();
        mSlidingTabStrip = (PagerSlidingTabStrip)findViewById(R.id.id_slidingTabStrip);
        mViewPager = (ViewPager)findViewById(R.id.id_viewPager);
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            if(mFragmentList==null){
                mFragmentList = new ArrayList<Fragment>();
            }else{
                mFragmentList.clear();
            }
            mSlidingTabStrip.setIndicatorinFollower(true);
            mSlidingTabStrip.setSelectedTextColor(getResources().getColor(R.color.color_widget_464d5c));
            mSlidingTabStrip.setTextColor(getResources().getColor(R.color.color_widget_6e7e91));
            // Dimensions come back as pixel floats and are truncated to int, so 14.7 becomes 14.
            mSlidingTabStrip.setTextSize((int)getResources().getDimension(R.dimen.font_14));
            mSlidingTabStrip.setSelectTabTextSize((int)getResources().getDimension(R.dimen.font_18));
            mSlidingTabStrip.setTabBackground(0);
            String[] tabArray = getResources().getStringArray(R.array.giftsArray);
            setViewPagerFragment(tabArray);
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_mine_gifts;
    }

    /**
     * 设置viewPage与fragment
     */
    private void setViewPagerFragment(String[] tabArray) {
        // A null array skips the whole setup and leaves the pager without an adapter.
        if(tabArray!=null) {
            try {
                KindlingFragment fragment;
                // Fragment i is built with index i, so page order matches the order of tabArray;
                // an empty array gives an adapter with no pages.
                for (int i = 0; i < tabArray.length; i++) {
                    fragment = MineGiftsFragment.getInstance(i);
                    mFragmentList.add(fragment);
                }
                fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
                // The adapter gets the titles so that the tab strip can label each page from it.
                fragmentAdapter.setmTabArray(tabArray);

                mViewPager.setAdapter(fragmentAdapter);
                mViewPager.setCurrentItem(0);
                // Keeps up to three pages on each side of the current one alive; with four tabs or
                // fewer, no page is destroyed while swiping.
                mViewPager.setOffscreenPageLimit(3);
                // The strip is bound last, after the pager has its adapter, so that it can read
                // the page count and titles.
                mSlidingTabStrip.setViewPager(mViewPager);
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }
}
