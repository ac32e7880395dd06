/*
 * Shows a game's VIP discount tiers as a vertical list with divider lines. The tier data travels
 * as a JSON string under the VIPSTEP argument and is read back in onCreate. After initView has
 * found the RecyclerView, initData parses that string into a list of maps for VipChartAdapter.
 * Each step logs and swallows its own exceptions.
 */
package com.obdetec.kindling.fragments.gamedetail;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.norrono.library.util.JsonConvertor;
import com.obdetec.kindling.R;
import com.obdetec.kindling.adapters.gamedetail.VipChartAdapter;
import com.obdetec.kindling.basepackage.KindlingFragment;
import com.obdetec.kindling.tools.Tools;

import java.util.List;
import java.util.Map;

/**
 * vip特惠
 */
public class VipChartFragment extends KindlingFragment {
    private RecyclerView mRecyclerView;
    private VipChartAdapter mChartAdapter;

    private String mVipstep;

    /**
     * 获得实例对象
     *
     * @param vipStep 传递vip
     * @return
     */
    public static KindlingFragment getInstance(String vipStep) {
        try {
            // Kept in the base class's static mFragment, which is returned after the try, so a
            // failure here is only logged.
            mFragment = new VipChartFragment();
            Bundle bundle = new Bundle();
            bundle.putString("VIPSTEP", vipStep);
            mFragment.setArguments(bundle);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                mVipstep = getArguments().getString("VIPSTEP");
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_vip_chart_view;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        try {
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.id_vipRecycleView);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            // Draws the e9ecf4_line_bg drawable between rows; VERTICAL matches the
            // LinearLayoutManager's default vertical orientation.
            DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            decoration.setDrawable(getResources().getDrawable(R.drawable.e9ecf4_line_bg));
            mRecyclerView.addItemDecoration(decoration);

            mChartAdapter = new VipChartAdapter(getActivity());
            // The adapter is attached before parsing, so the list stays empty when mVipstep is
            // null or empty.
            mRecyclerView.setAdapter(mChartAdapter);

            if (!TextUtils.isEmpty(mVipstep)) {
                // The parsed list goes to the adapter through setmListMap; if parsing throws, the
                // catch logs it and no rows are set.
                List<Map<String, Object>> mListMap = JsonConvertor.jsonArray2List(mVipstep);
                mChartAdapter.setmListMap(mListMap);
            }

        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }
}
