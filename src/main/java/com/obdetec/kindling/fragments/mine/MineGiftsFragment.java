/*
 * Sets up a paged, pull-to-refresh list of gifts for the item type passed to getInstance, and
 * requests its pages from the index/giftlist endpoint. onCreate reads the type and initView binds
 * the swipe layout and the list. initData attaches an empty MineGiftsAdapter and requests page 1,
 * and initEvent routes refresh and load-more gestures back to this fragment. Every request goes
 * through requestListDo, which fills the inherited httpParamsEntity and posts it with this
 * fragment as the callback. serviceJsonData then stops both swipe indicators.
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
import com.obdetec.kindling.R;
import com.obdetec.kindling.adapters.mine.MineGiftsAdapter;
import com.obdetec.kindling.basepackage.KindlingFragment;
import com.obdetec.kindling.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineGiftsFragment extends KindlingFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Type as a decimal string, sent to the server as the item id.
     */
    private String mType;

    private SwipeToLoadLayout mSwipeToLoadLayout;

    private RecyclerView mRecyclerView;

    private MineGiftsAdapter mMineGiftsAdapter;

    private List<Map<String, Object>> mMapList;

    /**
     * Page most recently requested; it is reset to 1 on first load and on refresh.
     */
    private int mCurrentPage;

    /**
     * Keeps the new instance in the inherited mFragment field and stores the type as a string
     * under "TYPE".
     */
    public static KindlingFragment getInstance(int type) {
        mFragment = new MineGiftsFragment();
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

            mMineGiftsAdapter = new MineGiftsAdapter(getActivity());
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mMineGiftsAdapter);

            // Only the request is sent here; the reply arrives later in serviceJsonData.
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
            // There is no last-page bound, so each gesture asks for the next page. After page 1,
            // three load-mores request pages 2, 3 and 4.
            mCurrentPage++;
            requestListDo(mCurrentPage);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    private void requestListDo(int page) {
        try {
            // httpParamsEntity is an inherited object reused by every request. The key, item id
            // and page fields are overwritten on each call, so this request never carries an
            // earlier page number.
            httpParamsEntity.setKey("");
            httpParamsEntity.setItemid(mType);
            httpParamsEntity.setPage("" + page);
            // Passing this makes the response come back through serviceJsonData.
            OkHttpUtil.getInstance().postHttp("index/giftlist", httpParamsEntity, this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void serviceJsonData(String jsonData) {
        super.serviceJsonData(jsonData);
        try {
            if (!TextUtils.isEmpty(jsonData)) {
                Map<String, Object> resultMap = new HashMap<>();

            }

            // Both indicators are stopped whichever gesture started the request, including when
            // the response is empty.
            mSwipeToLoadLayout.setRefreshing(false);
            mSwipeToLoadLayout.setLoadingMore(false);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected int getResourceId() {
        // The layout must contain the view ids that initView looks up.
        return R.layout.fragment_mine_gifts;
    }
}
