/*
 * Lists the download records stored by DbDownloadDao in a vertical RecyclerView through
 * GameDownlaodAdapter. getInstance passes the type as a string argument, which onCreate reads back
 * into mType. initView finds the list view, and initData then builds the adapter on it and hands
 * over the rows.
 */
package com.obdetec.kindling.fragments.downfragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdetec.kindling.R;
import com.obdetec.kindling.adapters.gamedownload.GameDownlaodAdapter;
import com.obdetec.kindling.basepackage.KindlingFragment;
import com.obdetec.kindling.databases.DbDownloadDao;
import com.obdetec.kindling.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 游戏下载页面
 * */

public class GameDownloadFragment extends KindlingFragment {

    private RecyclerView mRecyclerView;

    private GameDownlaodAdapter mDownlaodAdapter;

    private List<Map<String,Object>> mMapList;

    private String mType;

    /**
     * Stores the new fragment in the mFragment field and returns it. The int type is passed as a
     * decimal string under the key TYPE; for example, 2 becomes "2".
     */
    public static KindlingFragment getInstance(int type) {
        mFragment = new GameDownloadFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", "" + type);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Arguments are absent when the fragment was not created through getInstance, and
            // mType then stays null.
            if (getArguments() != null) {
                mType = getArguments().getString("TYPE");
            }
        } catch (Exception ex) {
            Tools.getInstance().printLog(ex);
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        try {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recycleView);
        }catch (Exception ex) {
            Tools.getInstance().printLog(ex);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            // Depends on mRecyclerView having been found by initView. If it is null, the exception
            // is logged and the list stays empty.
            mMapList = new ArrayList<>();
            mDownlaodAdapter = new GameDownlaodAdapter(getActivity());

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mDownlaodAdapter);

            // The empty list created above is replaced by the rows from searchList before it is
            // passed to the adapter.
            mMapList = DbDownloadDao.getInstance(getActivity()).searchList();

            mRecyclerView.setAdapter(mDownlaodAdapter);
            mDownlaodAdapter.setmListMap(mMapList);

        } catch (Exception ex) {
            Tools.getInstance().printLog(ex);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_game_download;
    }
}
