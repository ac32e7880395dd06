/*
 * Withdrawal screen with two tabs. It builds two DepositFragment pages for arguments 0 and 1,
 * gives them to a FragmentAdapter together with a title array, sets that adapter on the pager, and
 * then links the tab strip to the pager. Any exception while building this is only logged, which
 * leaves the screen with no pages.
 */
package com.obdetec.kindling.activity.cash;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.library.tabstrip.PagerSlidingTabStrip;
import com.norrono.library.adapters.FragmentAdapter;
import com.obdetec.kindling.R;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.fragments.mine.DepositFragment;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.ActionBar;

import java.util.ArrayList;

/**
 * 提现：两个标签，试玩收入(DepositFragment TYPE "0")和推广收入(TYPE "1")
 */
public class DepositActivity extends KindlingActivity {

    private ActionBar mActionBar;

    private PagerSlidingTabStrip mSlidingTabStrip;

    private ViewPager mViewPager;

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_deposit;
    }

    @Override
    protected void initView() {
        super.initView();
        mActionBar = (ActionBar) findViewById(R.id.id_actionBar);
        mSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.id_slidingTabStrip);
        mViewPager = (ViewPager) findViewById(R.id.id_viewPager);
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            mActionBar.setActionBarTextView(getString(R.string.deposit_title));
            ArrayList<Fragment> fragments = new ArrayList<>();
            fragments.add(DepositFragment.getInstance(0));
            // The order of this list fixes which page each tab opens: index 0 is trial income and
            // index 1 is promotion income.
            fragments.add(DepositFragment.getInstance(1));
            FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
            // Titles are matched to fragments by index, so reordering one array without the other
            // puts the wrong label on a tab.
            adapter.setmTabArray(new String[]{getString(R.string.deposit_trial_money),
                    getString(R.string.deposit_promotion_money)});
            mViewPager.setAdapter(adapter);
            // The strip builds its tabs from the pager's adapter, so the adapter has to be set on
            // the pager before this call.
            mSlidingTabStrip.setViewPager(mViewPager);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }
}
