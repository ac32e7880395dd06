/*
 * Shows two BillDetailFragment pages, built with indexes 0 and 1, in a ViewPager under a sliding
 * tab strip titled from billArray. initData reads the "TYPE" extra, resets the fragment list and
 * styles the strip before building the pager. A TYPE of "1" opens on the second page.
 */
package com.obdetec.kindling.activity.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.norrono.library.adapters.FragmentAdapter;
import com.library.tabstrip.PagerSlidingTabStrip;
import com.obdetec.kindling.R;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.basepackage.KindlingFragment;
import com.obdetec.kindling.fragments.mine.BillDetailFragment;
import com.obdetec.kindling.tools.Tools;

import java.util.ArrayList;

public class BillDetailActivity extends KindlingActivity implements ViewPager.OnPageChangeListener {
    private PagerSlidingTabStrip mSlidingTabStrip;
    private ViewPager mViewPager;
    private String mType;
    private FragmentAdapter fragmentAdapter;
    private ArrayList<Fragment> mFragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.id_slidingTabStrip);
        mViewPager = (ViewPager) findViewById(R.id.id_viewPager);
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            mType = getIntent().getStringExtra("TYPE");
            // Reusing and clearing the list keeps a repeat run of initData from stacking up
            // duplicate pages.
            if (mFragmentList == null) {
                mFragmentList = new ArrayList<>();
            } else {
                mFragmentList.clear();
            }
            mSlidingTabStrip.setIndicatorinFollower(true);
            mSlidingTabStrip.setSelectedTextColor(getResources().getColor(R.color.color_widget_464d5c));
            mSlidingTabStrip.setTextColor(getResources().getColor(R.color.color_widget_6e7e91));
            int fontSize = (int)getResources().getDimension(R.dimen.font_14);
            mSlidingTabStrip.setTextSize(fontSize);
            int selectTextSize = (int)getResources().getDimension(R.dimen.font_18);
            mSlidingTabStrip.setSelectTabTextSize(selectTextSize);
            // Passing 0 sets no background resource on the tabs.
            mSlidingTabStrip.setTabBackground(0);
            setViewPagerFragment();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    private void setViewPagerFragment() {
        try {
            // The page count is fixed at two; FragmentAdapter receives the titles separately, so
            // the tab labels come from billArray, not from the fragments.
            int size = 2;
            for (int i = 0; i < size; i++) {
                KindlingFragment fragment = BillDetailFragment.getInstance(i);
                mFragmentList.add(fragment);
            }
            String[] titleArray = getResources().getStringArray(R.array.billArray);
            fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
            fragmentAdapter.setmTabArray(titleArray);
            mViewPager.setAdapter(fragmentAdapter);
            // The strip is attached only after the pager has its adapter, because it builds its
            // tabs from the adapter's pages.
            mSlidingTabStrip.setViewPager(mViewPager);
            mSlidingTabStrip.setOnPageChangeListener(this);
            // Only the exact string "1" selects page 1; a null, empty or any other extra falls
            // back to page 0.
            if (!TextUtils.isEmpty(mType) && mType.equals("1")) {
                mViewPager.setCurrentItem(1);
            } else {
                mViewPager.setCurrentItem(0);
            }
            // With two pages, a limit of 2 keeps both fragments alive instead of recreating them
            // on each swipe.
            mViewPager.setOffscreenPageLimit(2);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_bill_detail;
    }

    /**
     * These callbacks are registered on the strip, but all three are empty, so page changes
     * trigger nothing here.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(final int position) {
    }
}
