/*
 * Shows a paged, pull-to-refresh list of balance log entries that it fetches from one of two
 * server endpoints, chosen by the type argument. getInstance stores the type in the arguments and
 * onCreate reads it back. initView binds the views, initData attaches the adapter and requests
 * page 1, and initEvent routes the swipe gestures to onRefresh and onLoadMore. Each request posts
 * a page number with this fragment as the callback. serviceJsonData then merges the returned rows
 * into mMapList, records the last page and switches between the list and the empty-data widget.
 * mCurrentPage and mLastPage together decide whether load-more sends another request.
 */
package com.obdetec.kindling.fragments.mine;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.JsonConvertor;
import com.obdetec.kindling.R;
import com.obdetec.kindling.adapters.mine.BillDetailRecyclerAdapter;
import com.obdetec.kindling.basepackage.KindlingFragment;
import com.obdetec.kindling.tools.Tools;
import com.widgetlibrary.views.recyclerfooter.ClassicLoadMoreFooterView;
import com.widgetlibrary.widgets.NoDataWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillDetailFragment extends KindlingFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Type as a decimal string: "0" selects the playmoneylog endpoint and any other value selects
     * moneylog.
     */
    private String mType;

    private SwipeToLoadLayout mSwipeToLoadLayout;

    private RecyclerView mRecyclerView;

    private BillDetailRecyclerAdapter mRecyclerAdapter;

    /**
     * Rows of every page loaded so far; the adapter always receives this whole list, not a single
     * page.
     */
    private List<Map<String, Object>> mMapList;

    /**
     * Page most recently requested; onRefresh and the first load set it to 1, and onLoadMore
     * increments it.
     */
    private int mCurrentPage;

    /**
     * Copied from each response's last_page and used by onLoadMore as the upper bound for page
     * requests.
     */
    private int mLastPage;

    private ClassicLoadMoreFooterView mLoadMoreFooter;

    private NoDataWidget mNoDataWidget;

    /**
     * Keeps the new instance in the inherited mFragment field and passes the type as a string
     * under "TYPE", so type 1 is stored as "1".
     */
    public static KindlingFragment getInstance(int type) {
        mFragment = new BillDetailFragment();
        Bundle args = new Bundle();
        args.putString("TYPE", "" + type);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                mType = getArguments().getString("TYPE");
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        try {
            mSwipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.id_swipeToLoadLayout);

            mRecyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);

            mLoadMoreFooter = (ClassicLoadMoreFooterView) view.findViewById(R.id.swipe_load_more_footer);

            mNoDataWidget = (NoDataWidget) view.findViewById(R.id.id_noDataWidget);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            mMapList = new ArrayList<>();

            mCurrentPage = 1;

            mLastPage = 1;

            mRecyclerAdapter = new BillDetailRecyclerAdapter(getActivity());
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mRecyclerAdapter);

            // Only the request is sent here; the list is filled later, when the response reaches
            // serviceJsonData.
            requestListDo(mCurrentPage);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try {
            mSwipeToLoadLayout.setOnRefreshListener(this);
            mSwipeToLoadLayout.setOnLoadMoreListener(this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    private void requestListDo(int page) {
        try {
            String url = "index/moneylog";
            // If onCreate found no arguments, mType is null and this throws; the exception is
            // caught and logged, and no request is sent.
            if (mType.equals("0")) {
                url = "index/playmoneylog";
            } else {
                url = "index/moneylog";
            }

            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("page", "" + page);

            // Passing this makes the response come back through serviceJsonData.
            OkHttpUtil.getInstance().postHttp(url, paramsMap, this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void serviceJsonData(String jsonData) {
        super.serviceJsonData(jsonData);
        try {
            if (!TextUtils.isEmpty(jsonData)) {
                Map<String, Object> resultMap = JsonConvertor.getMap(jsonData);
                List<Map<String, Object>> listMap = JsonConvertor.getList(jsonData, "data");

                // The page number reported by the server decides whether the response replaces the
                // list or extends it. A page-1 answer clears earlier rows, while a later page is
                // appended: after pages 1 and 2 with 20 rows each, the list holds 40.
                int currentPage = Tools.getInstance().getInt(resultMap.get("current_page"));
                mLastPage = Tools.getInstance().getInt(resultMap.get("last_page"));
                if (currentPage == 1) {
                    mCurrentPage = 1;
                    mMapList.clear();
                }
                mMapList.addAll(listMap);

                // The check uses the accumulated list, so an empty later page keeps earlier rows
                // visible. Only an empty page 1 shows the no-data widget.
                if (mMapList.size() > 0) {
                    mRecyclerAdapter.setmListMap(mMapList);

                    mSwipeToLoadLayout.setVisibility(View.VISIBLE);
                    mNoDataWidget.setVisibility(View.GONE);
                } else {
                    mSwipeToLoadLayout.setVisibility(View.GONE);
                    mNoDataWidget.setVisibility(View.VISIBLE);
                }
            }

            // These calls run even when the response is empty, so both swipe indicators stop after
            // every reply that doesn't throw.
            mSwipeToLoadLayout.setRefreshing(false);
            mSwipeToLoadLayout.setLoadingMore(false);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public void onRefresh() {
        try {
            // The page counter is reset before the request, so the next load-more asks for page 2.
            mCurrentPage = 1;
            requestListDo(mCurrentPage);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public void onLoadMore() {
        try {
            // With current page 2 and last page 3, page 3 is requested. At page 3 the loading
            // spinner is stopped and a toast says the bottom has been reached.
            if (mCurrentPage < mLastPage) {
                mCurrentPage++;
                requestListDo(mCurrentPage);
            } else {
                mSwipeToLoadLayout.setLoadingMore(false);
                Tools.getInstance().myToast(getActivity(), "已经到底部了", true);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();

        switch (viewId) {
        }
    }

    @Override
    protected int getResourceId() {
        // The layout must contain every view id that initView looks up.
        return R.layout.fragment_bill_detail;
    }
}
