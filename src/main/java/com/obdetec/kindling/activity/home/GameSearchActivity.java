/*
 * Searches the game list by keyword with paged POSTs to "index/gamelist", shows the rows, and
 * keeps each row's download state in step with Aria. initData registers with Aria, reads an
 * optional KEYWORD extra and sends the page-1 request. The search bar, pull-to-refresh and
 * load-more each set mCurrentPage and call gameSearchDo. serviceJsonData reads that same
 * mCurrentPage to decide whether to replace or extend mMapList before handing the list to the
 * adapter. The Aria callbacks below reach this activity through its listener proxy and mostly
 * refresh a row through updateState.
 */
package com.obdetec.kindling.activity.home;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTask;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.Util;
import com.obdetec.kindling.R;
import com.obdetec.kindling.adapters.gamedetail.GameSearchAdapter;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.databases.DbDownloadDao;
import com.obdetec.kindling.downloads.DownloadUtils;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.home.SearchActionBar;
import com.widgetlibrary.widgets.NoDataWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 游戏集合搜索
 */

public class GameSearchActivity extends KindlingActivity implements  OnRefreshListener, OnLoadMoreListener{

    private SearchActionBar mSearchActionBar;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private RecyclerView mRecyclerView;
    private NoDataWidget mNoDataWidget;

    /**
     * Stays null when there is no KEYWORD extra and nothing has been typed yet, and is sent as the
     * key anyway.
     */
    private String mSearchValue;
    /**
     * The page of the latest request. serviceJsonData reads it, so it must be set before
     * gameSearchDo runs.
     */
    private int mCurrentPage;
    /**
     * Rows gathered across pages. The adapter is handed this same list on every response.
     */
    private List<Map<String,Object>> mMapList;
    private GameSearchAdapter mSearchAdapter;

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_game_search;
    }

    @Override
    protected void initView() {
        super.initView();
        // Failed lookups are only logged, so a missing view leaves its field null and later uses
        // throw and get logged too.
        try {
            mSearchActionBar=(SearchActionBar)findViewById(R.id.id_searchActionBar);

            mRecyclerView=(RecyclerView)findViewById(R.id.swipe_target);
            mSwipeToLoadLayout=(SwipeToLoadLayout)findViewById(R.id.id_swipeToLoadLayout);
            mNoDataWidget=(NoDataWidget)findViewById(R.id.id_noDataWidget);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            // Registration lets Aria deliver task events to the annotated methods of this
            // activity.
            Aria.download(this).register();
            String keyword=getIntent().getStringExtra("KEYWORD");
            // An absent or empty extra leaves mSearchValue null and the bar's text untouched, but
            // the search below still runs.
            if(!TextUtils.isEmpty(keyword)){
                mSearchValue=keyword;
                mSearchActionBar.setEditTextValue(keyword);
            }
            // Starting at 1 makes the first response replace the list instead of appending to it.
            mCurrentPage=1;
            mMapList=new ArrayList<Map<String,Object>>();

            mSearchAdapter=new GameSearchAdapter(this);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mSearchAdapter);

            if(mLoadingBar!=null){
                mLoadingBar.showProgressBar();
            }

            gameSearchDo(mSearchValue);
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

            mSearchActionBar.setmListener(new EventListener() {
                @Override
                public void listener(String... strings) {
                    try {
                        // Only the first string is used, and a null or empty call is ignored.
                        if(strings!=null && strings.length>0){
                            // Resetting the page before the request means the response clears old
                            // results: searching a new word while on page 3 asks for page 1.
                            mCurrentPage=1;
                            mSearchValue=strings[0];
                            gameSearchDo(strings[0]);
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    private void gameSearchDo(String keyWord){

        try {
            // The inherited params object is reused, so key and page are overwritten on every
            // call. The page goes out as a decimal string, for example 2 becomes "2".
            httpParamsEntity.setKey(keyWord);
            httpParamsEntity.setPage(""+mCurrentPage);
            OkHttpUtil.getInstance().postHttp("index/gamelist",httpParamsEntity,this);

        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void serviceJsonData(String response) {
        super.serviceJsonData(response);
        try {
            // An empty response changes nothing but the refresh and load-more indicators.
            if(!TextUtils.isEmpty(response)){
                // The rows are read from the response's "data" field.
                List<Map<String,Object>> listMap= JsonConvertor.getList(response,"data");

                // Page 1 replaces the list and later pages append to it. Page 1 with 10 rows
                // followed by page 2 with 10 rows gives 20 rows.
                if(mCurrentPage==1 && mMapList!=null){
                    mMapList.clear();
                }
                // A null list adds nothing, so a page-1 response without data empties the list and
                // shows the no-data widget.
                if(listMap!=null){
                    mMapList.addAll(listMap);
                }

                if(mMapList.size()<=0){
                    mSwipeToLoadLayout.setVisibility(View.GONE);
                    mNoDataWidget.setVisibility(View.VISIBLE);
                }else{
                    mSwipeToLoadLayout.setVisibility(View.VISIBLE);
                    mNoDataWidget.setVisibility(View.GONE);
                }
                mSearchAdapter.setmListMap(mMapList);
            }
            // Both indicators are stopped on every response, empty or not.
            mSwipeToLoadLayout.setRefreshing(false);
            mSwipeToLoadLayout.setLoadingMore(false);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public void onLoadMore() {
        try {
            // The page is raised before the request and not rolled back, so a failed or empty page
            // still moves the next load-more one page further.
            mCurrentPage++;
            gameSearchDo(mSearchValue);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public void onRefresh() {
        try {
            mCurrentPage=1;
            gameSearchDo(mSearchValue);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }
    //****************************游戏下载事件*******************************//
    @Override
    @Download.onPre
    protected void onPre(DownloadTask task) {

    }

    @Download.onWait void onWait(DownloadTask task) {
        if(task!=null){
            String url=task.getKey();
            if(url.equals("")){

            }
        }
    }

    @Download.onTaskStart void taskStart(DownloadTask task) {

    }

    @Override
    @Download.onTaskRunning
    protected void running(DownloadTask task){
        if(task!=null){
            try {
                // Hands the task's entity to the adapter so it can redraw the row for that
                // download.
                mSearchAdapter.updateState(task.getEntity());
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

    @Download.onTaskResume void taskResume(DownloadTask task) {

    }

    @Download.onTaskStop void taskStop(DownloadTask task) {
        if(task!=null){
            try {
                // A stopped task refreshes its row the same way running progress does.
                mSearchAdapter.updateState(task.getEntity());
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

    @Download.onTaskCancel void taskCancel(DownloadTask task) {

    }

    @Download.onTaskFail void taskFail(DownloadTask task, Exception e) {
        try {
            // Shows the failure toast first, then stops the task by its key and refreshes the row.
            // Any exception along the way is only logged.
            Util.showTextToast(this, getString(R.string.downloadFail));
            Aria.download(this).load(task.getKey()).stop();
            mSearchAdapter.updateState(task.getEntity());

        } catch (Exception e1) {
            Tools.getInstance().printLog(e1);
        }
    }

    @Download.onTaskComplete void taskComplete(DownloadTask task) {
        if(task!=null){
            try {
                mSearchAdapter.updateState(task.getEntity());
                //安装游戏
                if(task.getFileSize()<1024){
                    Util.showTextToast(this,getString(R.string.packing_please_wait));
                    Aria.download(this).load(task.getKey()).removeRecord();
                    // 删除数据库信息
                    DbDownloadDao.getInstance(this).deleteValue(task.getKey());
                }else{
                    // Installation is given both the downloaded file path and the task key.
                    DownloadUtils.getInstance().installApk(this,task.getFilePath(),task.getKey());
                }
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }
}
