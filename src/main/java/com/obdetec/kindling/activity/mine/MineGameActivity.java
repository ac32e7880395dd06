/*
 * Shows the games the user has played as a paged list fetched from "index/lateplay", with
 * pull-to-refresh and an empty-state widget. initView finds the swipe layout, list and no-data
 * widget, and initData, which uses those views, builds the adapter and requests page 1. onRefresh
 * asks for page 1 again. Responses arrive in serviceJsonData, which replaces or extends the rows,
 * hands them to the adapter and stops the refresh spinner. mMapList is the one list that the
 * request side and the response side share.
 */
package com.obdetec.kindling.activity.mine;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.JsonConvertor;
import com.obdetec.kindling.R;
import com.obdetec.kindling.adapters.home.HomeRecyclerAdapter;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.tools.Tools;
import com.widgetlibrary.widgets.NoDataWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * 我玩过的游戏
 *
 */
public class MineGameActivity extends KindlingActivity implements OnRefreshListener {

    private SwipeToLoadLayout           mSwipeToLoadLayout;
    private RecyclerView                mRecyclerView;
    private HomeRecyclerAdapter         mRecyclerAdapter;
    /**
     * Rows decoded from responses so far; this same instance is passed to the adapter on every
     * update.
     */
    private List<Map<String,Object>>    mMapList;
    /**
     * Page number sent with the next request; serviceJsonData reads it to decide whether a
     * response replaces or extends mMapList.
     */
    private int                         mCurrentPage;
    private NoDataWidget                mNoDataWidget;

    @Override
    protected void initView() {
        super.initView();
        mSwipeToLoadLayout = (SwipeToLoadLayout)findViewById(R.id.id_swipeToLoadLayout);
        mRecyclerView = (RecyclerView)findViewById(R.id.swipe_target);
        mNoDataWidget = (NoDataWidget)findViewById(R.id.id_noDataWidget);
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            mMapList = new ArrayList<Map<String, Object>>();
            mCurrentPage = 1;
            mRecyclerAdapter = new HomeRecyclerAdapter(MineGameActivity.this);
            // A vertical linear layout, so rows stack one per line.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(MineGameActivity.this));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mRecyclerAdapter);
            // The loading bar is an inherited field that may be null, hence the check before
            // showing it.
            if (mLoadingBar != null) {
                mLoadingBar.showProgressBar();
            }
            requestListDo(mCurrentPage);
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try {
            mSwipeToLoadLayout.setOnRefreshListener(this);
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_mine_game;
    }

    @Override
    public void onRefresh() {
        try {
            // Resetting to 1 before the request makes the response clear the old rows, so a
            // refresh replaces them rather than adding to them.
            mCurrentPage = 1;
            requestListDo(mCurrentPage);
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void serviceJsonData(String jsonData) {
        super.serviceJsonData(jsonData);
        try {
            // An empty body leaves the list and the adapter untouched; the spinner is still
            // stopped below.
            if (!TextUtils.isEmpty(jsonData)) {
                List<Map<String,Object>> tempList = JsonConvertor.jsonArray2List(jsonData);
                // Example: on refresh with 12 rows shown and a response of 5, the 12 are cleared
                // and 5 remain; with mCurrentPage above 1 the 5 would be appended, giving 17.
                if (mMapList != null && mCurrentPage == 1) {
                    mMapList.clear();
                }
                if (tempList != null) {
                    mMapList.addAll(tempList);
                }
                // Both branches pass the list to the adapter, so a list left empty also clears the
                // rows on screen while the no-data widget shows.
                if(mMapList != null && mMapList.size()>0){
                    mNoDataWidget.setVisibility(View.GONE);
                    mRecyclerAdapter.setmListMap(mMapList);
                }else{
                    mNoDataWidget.setVisibility(View.VISIBLE);
                    mRecyclerAdapter.setmListMap(mMapList);
                }
            }
            mSwipeToLoadLayout.setRefreshing(false);
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 请求列表数据
     * @param page
     */
    private void requestListDo(int page) {
        try {
            // The page goes into the inherited shared params object as a string, so 1 becomes "1";
            // the activity itself is passed as the response callback.
            httpParamsEntity.setPage("" + page);
            OkHttpUtil.getInstance().postHttp("index/lateplay", httpParamsEntity, MineGameActivity.this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }
}
