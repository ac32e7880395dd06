/*
 * Lists a game's gift packs in a vertical RecyclerView. The gift data arrives as a JSON string in
 * getInstance's arguments and is read back in onCreate. Once initView has found the list view,
 * initData parses the string into a list of maps for GiftsAdapter. Errors at each step are logged
 * and swallowed.
 */
package com.obdetec.kindling.fragments.gamedetail;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.norrono.library.util.JsonConvertor;
import com.obdetec.kindling.R;
import com.obdetec.kindling.adapters.gamedetail.GiftsAdapter;
import com.obdetec.kindling.basepackage.KindlingFragment;
import com.obdetec.kindling.tools.Tools;

import java.util.List;
import java.util.Map;

/**
 * 礼包
 */
public class GiftsFragment extends KindlingFragment {
    private RecyclerView mRecyclerView;
    private GiftsAdapter mGiftsAdapter;

    private String mGift;

    /**
     * 获得实例对象
     *
     * @param gift 传递礼品
     * @return
     */
    public static KindlingFragment getInstance(String gift) {
        try {
            // Stores the new instance in the base class's static mFragment and returns that field,
            // with the gift JSON under the GIFT key that onCreate reads.
            mFragment = new GiftsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("GIFT", gift);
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
                mGift = getArguments().getString("GIFT");
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_gifts_view;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        try {
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.id_giftsRecycleView);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            // The layout manager and adapter are attached before any data. The list therefore
            // shows empty until setmListMap runs, and stays empty when the gift string is null or
            // empty.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mGiftsAdapter = new GiftsAdapter(getActivity());
            mRecyclerView.setAdapter(mGiftsAdapter);

            if (!TextUtils.isEmpty(mGift)) {
                // If parsing throws, the catch below logs it and the adapter is never given data.
                List<Map<String, Object>> mListMap = JsonConvertor.jsonArray2List(mGift);
                mGiftsAdapter.setmListMap(mListMap);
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
