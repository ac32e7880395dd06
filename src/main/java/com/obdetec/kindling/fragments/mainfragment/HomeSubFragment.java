/*
 * Shows one category's paged list of items, with pull-to-refresh, load-more, loading of the next
 * page when scrolled to the end, and handling of download progress. initData registers for
 * download events, builds the adapter and requests page 1 of "index/gamelist". It also shows any
 * cached copy of that page and, for type "0", fetches an active-ad header section that may open a
 * one-time box-ad dialog. Paging state in mCurrentPage and mLastPage is shared by refresh,
 * load-more and the scroll listener, and serviceJsonData merges each page into mMapList. Download
 * callbacks arrive through the generated proxy and push task state into the adapter. initData and
 * initEvent use the views found in initView, so they must run after it.
 */
package com.obdetec.kindling.fragments.mainfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTask;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.norrono.library.dialog.AlertDialog;
import com.norrono.library.interfaces.HttpRequestCallback;
import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.SharePreUtil;
import com.norrono.library.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.adapters.home.HomeRecyclerAdapter;
import com.obdetec.kindling.basepackage.KindlingFragment;
import com.obdetec.kindling.databases.DbDownloadDao;
import com.obdetec.kindling.downloads.DownloadUtils;
import com.obdetec.kindling.tools.AgreementToJumpUtil;
import com.obdetec.kindling.tools.Tools;
import com.widgetlibrary.databases.DbCacheDao;
import com.widgetlibrary.utils.ImgUtils;
import com.widgetlibrary.views.recyclerfooter.ClassicLoadMoreFooterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeSubFragment extends KindlingFragment implements OnRefreshListener, OnLoadMoreListener {
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private RecyclerView mRecyclerView;
    private ClassicLoadMoreFooterView mLoadMoreFooter;

    private HomeRecyclerAdapter mRecyclerAdapter;

    /**
     * mCurrentPage is the page most recently requested, and mLastPage is the server's last_page.
     * Another page is fetched only while mCurrentPage < mLastPage, and both start at 1, so no
     * paging happens before the first response.
     */
    private int mCurrentPage, mLastPage;

    /**
     * mMapList accumulates item rows across pages and is cleared when a page-1 response arrives.
     * mSectionList holds header sections, which here are the active-ad responses.
     */
    private List<Map<String, Object>> mMapList;
    private List<Map<String, Object>> mSectionList;
    /**
     * mType is the category id as a string. It is sent as itemid and appended to the cache key, so
     * type 0 uses "index/gamelist0", and only "0" triggers the ad request.
     */
    private String mType;

    private Dialog mBoxAdDialog;

    /**
     * The new instance is stored in the inherited static mFragment, and the int type is passed as
     * a string, so 3 becomes "3".
     */
    protected static KindlingFragment getInstance(int type) {
        mFragment = new HomeSubFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", "" + type);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_home_sub_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Without arguments mType stays null, so the cache key becomes "index/gamelistnull"
            // through string concatenation.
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
        mSwipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.id_swipeToLoadLayout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        mLoadMoreFooter = (ClassicLoadMoreFooterView) view.findViewById(R.id.swipe_load_more_footer);
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            // Registration lets the download callbacks for this fragment be delivered to the
            // annotated methods below.
            Aria.download(this).register();
            mMapList = new ArrayList<>();
            mSectionList = new ArrayList<>();
            mRecyclerAdapter = new HomeRecyclerAdapter(getActivity());
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerAdapter.setListSection(mSectionList);
            mRecyclerView.setAdapter(mRecyclerAdapter);
            mCurrentPage = 1;
            mLastPage = 1;
            requestListDo(mCurrentPage);

            // A failed ad request is ignored. On success, the whole response map becomes a header
            // section, and its box_ad value is handed to showBoxAd.
            if ("0".equals(mType)) {
                OkHttpUtil.getInstance().postHttp("index/active_ad", httpParamsEntity, new HttpRequestCallback() {
                    @Override
                    public void onRequestSuccess(String json) {
                        try {
                            if (!TextUtils.isEmpty(json)) {
                                Map<String, Object> mMap = JsonConvertor.getMap(json);
                                String boxAd = Tools.getInstance().getString(mMap.get("box_ad"));
                                mSectionList.add(mMap);
                                mRecyclerAdapter.setListSection(mSectionList);
                                showBoxAd(boxAd);
                            }
                        } catch (Exception e) {
                            Tools.getInstance().printLog(e);
                        }
                    }

                    @Override
                    public void onRequestFail(String requestUrl, int errorCode) {

                    }
                });
            }
            // When a cached page-1 response exists, it is displayed through the same parser as
            // live data.
            String valueJSON = DbCacheDao.getInstance(getActivity()).searchValue("index/gamelist" + mType);
            if (!TextUtils.isEmpty(valueJSON)) {
                serviceJsonData(valueJSON);
            }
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
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    try {
                        // The value stays -1 when the layout manager is not linear. The check
                        // below then only passes when the item count is 0, because 0 - 1 = -1.
                        int lastVisibleItem = -1;
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        }

                        // For example, with 20 items, the last visible position is 19. If
                        // mCurrentPage is 1 and mLastPage is 3, page 2 is requested.
                        if (lastVisibleItem == recyclerView.getLayoutManager().getItemCount() - 1) {
                            if (mCurrentPage < mLastPage) {
                                mCurrentPage++;
                                requestListDo(mCurrentPage);
                            }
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

    @Override
    public void onRefresh() {
        try {
            // Old rows are not cleared here. serviceJsonData clears mMapList once the page-1
            // response arrives.
            mCurrentPage = 1;
            requestListDo(mCurrentPage);
            showRedEnvelopDialog();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * The red-envelope dialog opens only when the fragment is hosted by KindlingMainActivity, and
     * any exception is swallowed without logging.
     */
    public void showRedEnvelopDialog() {
        try {
            if (getActivity() instanceof KindlingMainActivity) {
                ((KindlingMainActivity) getActivity()).showRedEnvelopDialog();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onLoadMore() {
        try {
            // This uses the same guard as the scroll listener. On the last page it stops the
            // load-more indicator and shows an end-of-list toast.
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

    private void requestListDo(int mPage) {
        try {
            // This mutates the inherited httpParamsEntity, which is the same object the active-ad
            // request sends, so key, itemid and page are all overwritten.
            httpParamsEntity.setKey("");
            httpParamsEntity.setItemid(mType);
            httpParamsEntity.setPage(mPage + "");
            String stringJSON = DbCacheDao.getInstance(getActivity()).searchValue("HISTORY_RECORD_KEY");
            if (!TextUtils.isEmpty(stringJSON)) {
                String[] mList = stringJSON.split("_");
                String mString = new Gson().toJson(mList);
            }
            OkHttpUtil.getInstance().postHttp("index/gamelist", httpParamsEntity, this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void serviceJsonData(String jsonString) {
        super.serviceJsonData(jsonString);
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                Map<String, Object> mMap = JsonConvertor.getMap(jsonString);
                List<Map<String, Object>> mList = JsonConvertor.getList(jsonString, "data");
                // The response's current_page, not mCurrentPage, decides between replacing and
                // appending. For example, page 1 with 10 rows and then page 2 with 10 rows gives
                // 20 rows, and a later page 1 starts over. mLastPage is updated on every response.
                int mPage = Tools.getInstance().getInt(mMap.get("current_page"));
                mLastPage = Tools.getInstance().getInt(mMap.get("last_page"));
                if (mPage == 1) {
                    mCurrentPage = 1;
                    mMapList.clear();
                }
                mMapList.addAll(mList);
                // An empty merged list is not passed to the adapter.
                if (mMapList.size() > 0) {
                    mRecyclerAdapter.setmListMap(mMapList);
                }
            }
            // Both indicators are reset even when the JSON is empty.
            mSwipeToLoadLayout.setRefreshing(false);
            mSwipeToLoadLayout.setLoadingMore(false);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public void onRequestSuccess(String data) {
        super.onRequestSuccess(data);
        try {
            // Only responses received while mCurrentPage is 1 are cached, under the same per-type
            // key read in initData. An existing row is updated, and otherwise a new one is
            // inserted.
            if (mCurrentPage == 1 && !TextUtils.isEmpty(data)) {
                String valueJSON = DbCacheDao.getInstance(getActivity()).searchValue("index/gamelist" + mType);
                if (!TextUtils.isEmpty(valueJSON)) {
                    DbCacheDao.getInstance(getActivity()).updateValue("index/gamelist" + mType, data);
                } else {
                    DbCacheDao.getInstance(getActivity()).insertValue("index/gamelist" + mType, data);
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /***
     * 任务开始
     *
     * @param task 下载任务的实体
     */
    @Download.onTaskStart
    void taskStart(DownloadTask task) {

    }

    @Download.onPre protected void onPre(DownloadTask task) {
        //在这里处理任务执行前的回调
    }


    /***
     * 等待
     *
     * @param task 下载任务的实体
     */
    @Download.onWait
    void onWait(DownloadTask task) {
        if (task != null) {
            if (task.getKey().equals("")) {

            }
        }
    }

    /***
     * 进度
     *
     * @param task 下载任务的实体
     */
    @Download.onTaskRunning
    protected void running(DownloadTask task) {
        // Each progress tick refreshes both the list rows and the header with the task's entity.
        if (task != null) {
            try {
                mRecyclerAdapter.updateState(task.getEntity());
                mRecyclerAdapter.updateHeadState(task.getEntity());
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

    /***
     * 下载暂停
     *
     * @param task 下载任务实体
     */
    @Download.onTaskStop
    void taskStop(DownloadTask task) {
        // A paused task gets the same two adapter refreshes as a running one.
        if (task != null) {
            try {
                mRecyclerAdapter.updateState(task.getEntity());
                mRecyclerAdapter.updateHeadState(task.getEntity());
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

    /***
     * 失败
     *
     * @param task 下载任务的实体
     */
    @Download.onTaskFail
    void taskFail(DownloadTask task, Exception e) {
        try {
            // The failed task is stopped by key before the adapter state is refreshed. A null task
            // throws here, and the exception is logged.
            Aria.download(this).load(task.getKey()).stop();
            mRecyclerAdapter.updateState(task.getEntity());
            mRecyclerAdapter.updateHeadState(task.getEntity());
        } catch (Exception ex) {
            Tools.getInstance().printLog(ex);
        }
    }

    /***
     * 取消
     *
     * @param task 下载任务的实体
     */
    @Download.onTaskCancel
    void taskCancel(DownloadTask task) {

    }

    /***
     * 恢复
     *
     * @param task 下载任务的实体
     */
    @Download.onTaskResume
    void taskResume(DownloadTask task) {

    }

    /***
     * 下载结束
     *
     * @param task 下载任务实体
     */
    @Download.onTaskComplete
    void taskComplete(DownloadTask task) {
        if (task != null) {
            try {
                mRecyclerAdapter.updateState(task.getEntity());
                mRecyclerAdapter.updateHeadState(task.getEntity());
                // A finished file under 1024 bytes, such as 500 bytes, is not installed. Instead
                // the packing message is shown, and both the Aria record and the local download
                // row for that key are removed. Larger files go to installation using the file
                // path and key.
                if (task.getFileSize() < (1024)) {
                    Util.showTextToast(getActivity(), getString(R.string.packing_please_wait));
                    Aria.download(this).load(task.getKey()).removeRecord();
                    DbDownloadDao.getInstance(getActivity()).deleteValue(task.getKey());
                } else {
                    DownloadUtils.getInstance().installApk(getActivity(), task.getFilePath(), task.getKey());
                }
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

    /**
     * The box ad appears at most once. The flag is saved before the dialog opens, so once
     * "active_ad_key" is non-empty, later calls skip everything.
     */
    private void showBoxAd(String mJson) {
        try {
            String mSave = SharePreUtil.getString(getActivity(), "active_ad_key");
            if (!TextUtils.isEmpty(mJson) && TextUtils.isEmpty(mSave)) {
                SharePreUtil.saveString(getActivity(), "active_ad_key", "ACTIVE_AD_KEY");
                Map<String, Object> mMap = JsonConvertor.getMap(mJson);
                String bigImg = Tools.getInstance().getString(mMap.get("bigimg"));
                String url = Tools.getInstance().getString(mMap.get("url"));
                String title = Tools.getInstance().getString(mMap.get("title"));
                // An existing hidden dialog is reused only while the activity is not finishing.
                // Otherwise, including when the old dialog is still showing, a new one is built.
                if (mBoxAdDialog != null && !mBoxAdDialog.isShowing() && !getActivity().isFinishing()) {
                    mBoxAdDialog.show();
                } else {
                    mBoxAdDialog = new AlertDialog
                            .Builder(getActivity())
                            .setContentView(R.layout.dialog_box_ad_view)
                            .setOnClickListener(R.id.id_closeView, (view) -> mBoxAdDialog.cancel())
                            .setOnClickListener(R.id.id_boxBgImg, (view) -> boxSkip(url, title))
                            .show();
                    // The ad image loads into the dialog's background view with a corner radius
                    // taken from space_12dp.
                    ImageView mImageView = (ImageView) ((AlertDialog) mBoxAdDialog).getView(R.id.id_boxBgImg);
                    int radius = getActivity().getResources().getDimensionPixelSize(R.dimen.space_12dp);
                    DisplayImageOptions mDisplayImageOptions = ImgUtils.mDisplayImageOptions(getActivity(), radius, 0);
                    ImageLoader.getInstance().displayImage(bigImg, mImageView, mDisplayImageOptions);
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    private void boxSkip(String url, String title) {
        try {
            // The dialog is dismissed after the jump to the ad's url with its title.
            AgreementToJumpUtil.jump(getActivity(), url, title);
            mBoxAdDialog.dismiss();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }
}
