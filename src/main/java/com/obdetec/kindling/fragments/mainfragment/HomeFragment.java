/*
 * Builds the home screen's tabbed pager from a list of tabs sent by the server. initData resets
 * the page list, styles the tab strip and posts to index/newopt with the inherited
 * httpParamsEntity, passing the fragment itself. serviceJsonData parses a JSON array reply, and
 * setViewPagerFragment turns each element into one HomeSubFragment page and one tab title. Pages
 * and titles are built in the same loop, so tab i labels page i.
 */
package com.obdetec.kindling.fragments.mainfragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.norrono.library.adapters.FragmentAdapter;
import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.JsonConvertor;
import com.library.tabstrip.PagerSlidingTabStrip;
import com.obdetec.kindling.R;
import com.obdetec.kindling.basepackage.KindlingFragment;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.HomeActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class HomeFragment extends KindlingFragment {
    private HomeActionBar mActionBar;
    private PagerSlidingTabStrip mSlidingTabStrip;
    private ViewPager mViewPager;
    private FragmentAdapter fragmentAdapter;
    private ArrayList<Fragment> mFragmentList;

    private Gson mGson;

    @Override
    protected int getResourceId() {
        return R.layout.fragment_home_view;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mSlidingTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.id_slidingTabStrip);
        mViewPager = (ViewPager) rootView.findViewById(R.id.id_viewPager);
        mActionBar = (HomeActionBar) rootView.findViewById(R.id.id_actionBar);
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            // Reuses the list across repeated initData calls, so pages from an earlier load are
            // dropped before new ones are added.
            if (mFragmentList == null) {
                mFragmentList = new ArrayList<>();
            } else {
                mFragmentList.clear();
            }
            mGson = new Gson();
            mSlidingTabStrip.setIndicatorinFollower(true);
            mSlidingTabStrip.setSelectedTextColor(getResources().getColor(R.color.color_widget_464d5c));
            mSlidingTabStrip.setTextColor(getResources().getColor(R.color.color_widget_6e7e91));
            // getDimension returns pixels as a float, and the cast drops the fraction.
            mSlidingTabStrip.setTextSize((int) getResources().getDimension(R.dimen.font_14));
            mSlidingTabStrip.setSelectTabTextSize((int) getResources().getDimension(R.dimen.font_18));
            mSlidingTabStrip.setTabBackground(0);
            OkHttpUtil.getInstance().postHttp("index/newopt", httpParamsEntity, this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    @Override
    protected void serviceJsonData(String JsonStr) {
        super.serviceJsonData(JsonStr);
        try {
            if (!TextUtils.isEmpty(JsonStr)) {
                List<Map<String, Object>> mListMap = JsonConvertor.jsonArray2List(JsonStr);
                if (mListMap != null) {
                    setViewPagerFragment(mListMap);
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    private void setViewPagerFragment(List<Map<String, Object>> mListMap) {
        if (mListMap != null) {
            try {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < mListMap.size(); i++) {
                    Map<String, Object> tabMap = mListMap.get(i);
                    // Titles are joined with underscores here and split apart below. For example,
                    // vals Hot and New give "Hot_New_", which is trimmed to "Hot_New" and then
                    // split into ["Hot", "New"].
                    stringBuffer.append(tabMap.get("val")).append("_");
                    // The k value, converted by Tools.getInstance().getInt, is passed to
                    // HomeSubFragment.getInstance for that page.
                    mFragmentList.add(HomeSubFragment.getInstance(Tools.getInstance().getInt(tabMap.get("k"))));
                }

                if (stringBuffer.length() > 0) {
                    // Drops the trailing underscore. With an empty list nothing is appended, so
                    // splitting the empty string gives one empty title while no pages exist.
                    stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
                }
                String[] mTabArray = stringBuffer.toString().split("_");
                // The child fragment manager owns the pages because they live inside this fragment
                // and not directly in the activity.
                fragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList);
		        fragmentAdapter.setmTabArray(mTabArray);
                mViewPager.setAdapter(fragmentAdapter);
                mViewPager.setCurrentItem(0);
                // Keeps up to three pages on each side of the current one alive instead of
                // destroying them on swipe.
                mViewPager.setOffscreenPageLimit(3);
                // Attached after the adapter is set so the strip can read the pages and their
                // titles from the pager.
                mSlidingTabStrip.setViewPager(mViewPager);
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }
}
