/*
 * Shows one game's details and drives its download. initData registers the activity with Aria and
 * posts the ID extra to index/gameinfo. The reply reaches serviceJsonData, which keeps the raw
 * JSON and the parsed map, then fills the header media, rebate label, download button,
 * introduction text and images, gifts list and VIP list. The download button, the AUTO_DOWNLOAD
 * extra and a state-0 task all lead to gameDownload, which reads mShareMap, so nothing happens
 * until the reply has arrived. Aria callbacks arrive through the generated proxy; they update
 * progress and refresh the button through updateDownloadView on stop, failure and completion.
 */
package com.obdetec.kindling.activity.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTask;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.norrono.library.adapters.FragmentAdapter;
import com.norrono.library.entity.HttpParamsEntity;
import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.ToolBarUtils;
import com.norrono.library.util.Util;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.html.H5Game;
import com.obdetec.kindling.adapters.gamedetail.GiftsAdapter;
import com.obdetec.kindling.adapters.gamedetail.VipChartAdapter;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.basepackage.KindlingFragment;
import com.obdetec.kindling.databases.DbDownloadDao;
import com.obdetec.kindling.dialogs.ImgTouchDialog;
import com.obdetec.kindling.downloads.DownloadUtils;
import com.obdetec.kindling.fragments.gamedetail.GameIntroduceFragment;
import com.obdetec.kindling.fragments.gamedetail.GiftsFragment;
import com.obdetec.kindling.fragments.gamedetail.VipChartFragment;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.ActionBar;
import com.obdetec.kindling.widgets.download.MineProgressBar;
import com.obdetec.kindling.widgets.home.DetailGameView;
import com.obdetec.kindling.widgets.home.GameDetailImage;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/****
 * 游戏详情
 */
public class GameDetailActivity extends KindlingActivity {

    private ActionBar mActionTopBar;
    private WebView mWebView;
    private DetailGameView mDetailGameView;
    private TextView mIntroduceView, mRebateView;
    private TextView mUnfoldView;
    private LinearLayout mLayout, mShareLayout;
    private View mGiftsIncludeView, mVipIncludeView;
    private RecyclerView mGiftsRecyclerView, mVipRecyclerView;
    private MineProgressBar mDownloadView;
    private Gson mGson;
    private RelativeLayout mTopLayout;
    private ImageView mHeadBgImg;
    /**
     * Fragment list for the adapter built by setViewPagerFragment; initData creates it or empties
     * it, so repeated initialisation does not accumulate fragments.
     */
    private ArrayList<Fragment> mFragmentList;
    private FragmentAdapter fragmentAdapter;//viewpager
    private String[] optArray;
    private GiftsAdapter mGiftsAdapter;
    private VipChartAdapter mChartAdapter;
    /**
     * mDownpath is the response's downpath and the Aria key of this game's task; running ignores
     * tasks with any other key. mAutoDownload is the AUTO_DOWNLOAD extra, and any non-empty value
     * starts gameDownload once the details arrive.
     */
    private String mDownpath, mAutoDownload;
    /**
     * Whole parsed response; it is null until serviceJsonData succeeds, and both gameDownload and
     * the share click do nothing while it is null.
     */
    private Map<String, Object> mShareMap;
    private NestedScrollView mScrollView;
    /**
     * Raw response JSON, passed unchanged to ShareActivity as DETAIL_VALUE.
     */
    private String mGameDetailValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ToolBarUtils.setStatusTextColor(false, this);// 设置状态栏字体颜色
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }


    @Override
    protected void initView() {
        super.initView();
        // A failed lookup is only logged, so a field left null makes later methods fail inside
        // their own try blocks instead of crashing the activity.
        try {
            mTopLayout = (RelativeLayout) findViewById(R.id.id_topLayout);
            mHeadBgImg = (ImageView) findViewById(R.id.id_headBgImg);
            mScrollView = (NestedScrollView) findViewById(R.id.id_scrollView);
            mActionTopBar = (ActionBar) findViewById(R.id.id_actionTopBar);
            mWebView = (WebView) findViewById(R.id.id_WebView);
            mDetailGameView = (DetailGameView) findViewById(R.id.id_detailGameView);
            mShareLayout = (LinearLayout) findViewById(R.id.id_shareLayout);
            mRebateView = (TextView) findViewById(R.id.id_rebateView);
            mDownloadView = (MineProgressBar) findViewById(R.id.id_downloadView);
            //游戏介绍
            mIntroduceView = (TextView) findViewById(R.id.id_introduceView);
            mUnfoldView = (TextView) findViewById(R.id.id_unfoldView);
            mLayout = (LinearLayout) findViewById(R.id.id_introduceLayout);
            //礼包
            mGiftsIncludeView = findViewById(R.id.id_giftsIncludeView);
            mGiftsRecyclerView = (RecyclerView) findViewById(R.id.id_giftsRecycleView);
            //vip
            mVipIncludeView = findViewById(R.id.id_vipIncludeView);
            mVipRecyclerView = (RecyclerView) findViewById(R.id.id_vipRecycleView);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }


    @Override
    protected void initData() {
        try {
            setStatusBarColor(R.color.transparent);// 设置状态bar的颜色变成透明
            // httpParamsEntity is inherited; a fresh one per call carries only the id set below.
            httpParamsEntity = new HttpParamsEntity();
            //注册下载监听
            Aria.download(this).register();
            mGson = new Gson();
            if (mFragmentList == null) {
                mFragmentList = new ArrayList<>();
            } else {
                mFragmentList.clear();
            }
            if (mLoadingBar != null) {
                mLoadingBar.showProgressBar();
            }
            // The ID extra becomes the request id; the reply comes back to serviceJsonData, which
            // does all the UI filling.
            String id = getIntent().getStringExtra("ID");
            mAutoDownload = getIntent().getStringExtra("AUTO_DOWNLOAD");
            httpParamsEntity.setId(id);
            OkHttpUtil.getInstance().postHttp("index/gameinfo", httpParamsEntity, this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try {
            // All three clicks go to onClick, whose switch handles the download button and the
            // share layout.
            mShareLayout.setOnClickListener(this);
            mDownloadView.setOnClickListener(this);
            mUnfoldView.setOnClickListener(this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /****
     * 游戏详情服务器返回
     *
     * @param response
     */
    @Override
    protected void serviceJsonData(String response) {
        super.serviceJsonData(response);
        try {
            // An empty reply leaves the screen as it was and mShareMap null, so the download and
            // share buttons stay inert.
            if (!TextUtils.isEmpty(response)) {
                // Both forms are kept: share needs the JSON string, while downloads read the map.
                mGameDetailValue = response;
                Map<String, Object> dataMap = JsonConvertor.getMap(response);
                mShareMap = dataMap;
                //游戏图片/视频
                String banner = Tools.getInstance().getString(dataMap.get("banner"));
                String video = Tools.getInstance().getString(dataMap.get("video"));
                mDownpath = Tools.getInstance().getString(dataMap.get("downpath"));
                //游戏介绍
                String gameText = Tools.getInstance().getString(dataMap.get("gametext"));
                String morePic = Tools.getInstance().getString(dataMap.get("morepic"));
                //礼包
                String gift = Tools.getInstance().getString(dataMap.get("gift"));
                //vip
                String vipStep = Tools.getInstance().getString(dataMap.get("vipstep"));

                String platform_id = Tools.getInstance().getString(dataMap.get("platform_id"));
                String oneRatio = Tools.getInstance().getString(dataMap.get("one_ratio"));
                //游戏详情Action
                mDetailGameView.detailGameViewValue(dataMap);
                //动态显示游戏的图片和视频
                if (!TextUtils.isEmpty(video)) {
                    mWebView.loadUrl(video);
                    mTopLayout.setVisibility(View.VISIBLE);
                    mActionTopBar.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    mHeadBgImg.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(banner)) {
                    //显示游戏的背景图片
                    Glide.with(this).load(banner).fitCenter().into(mHeadBgImg);
                    mTopLayout.setVisibility(View.VISIBLE);
                    mActionTopBar.setVisibility(View.GONE);
                    mWebView.setVisibility(View.GONE);
                    mHeadBgImg.setVisibility(View.VISIBLE);
                } else {
                    mTopLayout.setVisibility(View.GONE);
                    mActionTopBar.setVisibility(View.VISIBLE);
                }
                //设置返利比例显示的View
                float percent = Tools.getInstance().getFloat(oneRatio);
                if (percent > 0.00f) {
                    mRebateView.setVisibility(View.VISIBLE);
                    mRebateView.setText(oneRatio + "%返佣");
                } else {
                    mRebateView.setVisibility(View.GONE);
                }
                //顶部的下载View显示
                updateDownloadView(mDownpath);
                //设置游戏介绍
                setGameIntroduce(gameText, morePic);
                //设置礼包
                setGiftsValue(gift);
                //设置vip
                setVipChartValue(vipStep);
                //带自动下载参数时直接开启下载
                if(!TextUtils.isEmpty(mAutoDownload)){
                    gameDownload();
                }
                //直接开始游戏
                if("6".equals(platform_id)){
                    mDownloadView.setText(R.string.start_play);
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }


    /****
     * @param url 更新Download View View显示
     */
    private void updateDownloadView(String url) {
        // Asks Aria for the state of the task keyed by url and lets DownloadUtils style the button
        // for it. State 2 also shows the stored percent, state 0 starts gameDownload, and every
        // other state fills the bar to 100.
        try {
            // An empty url, as when the reply has no downpath, leaves the button unchanged.
            if (!TextUtils.isEmpty(url)) {
                int status = Aria.download(this).load(url).getTaskState();
                DownloadUtils.getInstance().updateViewStatus(mDownloadView, status);
                if (status == 2) {
                    int percent = Aria.download(this).load(url).getPercent();
                    mDownloadView.setProgress(percent);
                } else if (status == 0) {
                    gameDownload();
                } else {
                    mDownloadView.setProgress(100);
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }


    /**
     * Builds three fragments in a fixed order (introduction, gifts, VIP) from the same response
     * fields serviceJsonData uses, and wraps them in a FragmentAdapter titled by optArray; a null
     * map adds nothing.
     */
    private void setViewPagerFragment(Map<String, Object> dataMap) {
        try {
            if (dataMap != null) {
                //游戏态介绍
                String gameText = Tools.getInstance().getString(dataMap.get("gametext"));
                String morePic = Tools.getInstance().getString(dataMap.get("morepic"));
                //礼包
                String gift = Tools.getInstance().getString(dataMap.get("gift"));
                //vip
                String vipStep = Tools.getInstance().getString(dataMap.get("vipstep"));

                KindlingFragment fragment1 = GameIntroduceFragment.getInstance(gameText, morePic);
                KindlingFragment fragment2 = GiftsFragment.getInstance(gift);
                KindlingFragment fragment3 = VipChartFragment.getInstance(vipStep);
                mFragmentList.add(fragment1);
                mFragmentList.add(fragment2);
                mFragmentList.add(fragment3);
                fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
                fragmentAdapter.setmTabArray(optArray);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.id_downloadView:
                gameDownload();
                break;
            case R.id.id_shareLayout:
                // Share needs the response, so a click before it arrives is ignored. ShareActivity
                // receives the game id and the raw JSON.
                if (mShareMap != null) {
                    try {
                        String id = Tools.getInstance().getString(mShareMap.get("id"));
                        Map<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("ID", id);
                        paramsMap.put("DETAIL_VALUE", mGameDetailValue);
                        Tools.getInstance().intoParamIntent(this, ShareActivity.class, paramsMap);
                    }catch (Exception e){
                        Tools.getInstance().printLog(e);
                    }
                }
                break;
        }
    }


    /*****
     * 游戏下载
     */
    private void gameDownload() {
        try {
            // mShareMap is null until serviceJsonData runs, so a click before then does nothing.
            if(mShareMap!=null){
                String gamename = Tools.getInstance().getString(mShareMap.get("gamename"));
                String iconImg = Tools.getInstance().getString(mShareMap.get("icon"));
                String downpath = Tools.getInstance().getString(mShareMap.get("downpath"));

                String platform_id = Tools.getInstance().getString(mShareMap.get("platform_id"));
                String h5gameUrl = Tools.getInstance().getString(mShareMap.get("h5gameurl"));
                String gameId = Tools.getInstance().getString(mShareMap.get("id"));
                // A platform_id of "6" opens H5Game with URL, GAMEID, GAMENAME and ICON extras.
                // Any other value hands downpath, name and icon to DownloadUtils.singleDownload,
                // whose task events return through the @Download methods.
                if("6".equals(platform_id)){
                    Map<String,Object>paramsMap=new HashMap<>();
                    paramsMap.put("URL",h5gameUrl);
                    paramsMap.put("GAMEID",gameId);
                    paramsMap.put("GAMENAME",gamename);
                    paramsMap.put("ICON",iconImg);
                    Tools.getInstance().intoParamIntent(this, H5Game.class,paramsMap);
                }else{
                    DownloadUtils.getInstance().singleDownload(this,downpath,gamename,iconImg);
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /*****
     * 设置游戏介绍
     *
     * @param introduce
     * @param gameImgs
     */
    private void setGameIntroduce(String introduce, String gameImgs) {
        try {
            //游戏介绍
            if (!TextUtils.isEmpty(introduce)) {
                mIntroduceView.setText(Html.fromHtml(introduce));
            }
            // Hidden first, so the image strip appears only when at least one image parses. For
            // morepic ["a.jpg","b.jpg"] two GameDetailImage views are added, and tapping the
            // second opens the dialog at position 1.
            mLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(gameImgs)) {
                String[] gameArrayImg = mGson.fromJson(gameImgs, String[].class);
                if (gameArrayImg != null && gameArrayImg.length > 0) {
                    // Clearing before adding keeps a second response from doubling the images.
                    mLayout.removeAllViews();
                    mLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < gameArrayImg.length; i++) {
                        GameDetailImage gameDetailImg = new GameDetailImage(this);
                        gameDetailImg.setGameDetailImg(gameArrayImg[i]);
                        gameDetailImg.setOnClickListener(new LargeImgClick(gameArrayImg, i));
                        mLayout.addView(gameDetailImg);
                    }
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * Keeps the whole image array plus the tapped index, and passes both to ImgTouchDialog.show.
     */
    private class LargeImgClick implements View.OnClickListener {
        private String[] mArrayImg;
        private int mPosition;

        public LargeImgClick(String[] gameArrayImg, int i) {
            mArrayImg = gameArrayImg;
            mPosition = i;
        }

        @Override
        public void onClick(View view) {
            try {
                if (mArrayImg != null && mArrayImg.length > 0) {
                    new ImgTouchDialog(GameDetailActivity.this).show(mPosition, mArrayImg);
                }
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

    /*****
     * 设置礼包值
     *
     * @param
     */
    private void setGiftsValue(String gift) {
        try {
            // A fresh adapter replaces any earlier one on each call, so a repeated response starts
            // from an empty list.
            mGiftsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mGiftsRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mGiftsAdapter = new GiftsAdapter(this);
            mGiftsRecyclerView.setAdapter(mGiftsAdapter);
            // Any non-empty gift string shows the section, even if the parsed list turns out
            // empty; the VIP method below also checks the list size.
            if (!TextUtils.isEmpty(gift)) {
                List<Map<String, Object>> listGifts = JsonConvertor.jsonArray2List(gift);
                mGiftsAdapter.setmListMap(listGifts);
                mGiftsIncludeView.setVisibility(View.VISIBLE);
            } else {
                mGiftsIncludeView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }

    }


    /*****
     * 设置vip
     *
     * @param
     */
    private void setVipChartValue(String vipStep) {
        try {
            mVipRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mVipRecyclerView.setItemAnimator(new DefaultItemAnimator());
            //分割线
            DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
            divider.setDrawable(getResources().getDrawable(R.drawable.e9ecf4_line_bg));
            mVipRecyclerView.addItemDecoration(divider);
            mChartAdapter = new VipChartAdapter(this);
            mVipRecyclerView.setAdapter(mChartAdapter);
            //得到数据并设置
            if (!TextUtils.isEmpty(vipStep)) {
                List<Map<String, Object>> listVips = JsonConvertor.jsonArray2List(vipStep);
                // An empty string, a null list or an empty parsed list all hide the VIP section.
                if (listVips != null && listVips.size() > 0) {
                    mChartAdapter.setmListMap(listVips);
                    mVipIncludeView.setVisibility(View.VISIBLE);
                } else {
                    mVipIncludeView.setVisibility(View.GONE);
                }
            } else {
                mVipIncludeView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_game_detail;
    }


    /**
     * These handlers matter even when empty: the proxy calls each one by name, so removing or
     * renaming any of them breaks it.
     */
    @Override@Download.onPre
    protected void onPre(DownloadTask task) {

    }
    @Download.onTaskStart
    void taskStart(DownloadTask task) {
    }
    @Download.onTaskCancel
    void taskCancel(DownloadTask task) {
    }
    @Download.onTaskResume
    void taskResume(DownloadTask task) {

    }
    /**
     * Refreshes the button using the stopped task's own key, so it shows Aria's current state for
     * that URL.
     */
    @Download.onTaskStop
    void taskStop(DownloadTask task) {
        if (task != null) {
            try {
                updateDownloadView(task.getKey());
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }
    @Download.onWait
    void onWait(DownloadTask task) {
        if (task != null) {
            if (task.getKey().equals("")) {

            }
        }
    }
    /**
     * Only the task for this page's download updates the bar. The integer percent is read on the
     * callback thread, and the view changes are posted with runOnUiThread.
     */
    @Override
    @Download.onTaskRunning
    protected void running(DownloadTask task) {
        try {
            if (task != null && task.getKey().equals(mDownpath)) {
                int progress = task.getEntity().getPercent();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mDownloadView.setProgress(progress);
                            long fileSize = task.getEntity().getFileSize();
                            long itemProgress = task.getEntity().getCurrentProgress();
                            // The text percent comes from the byte counts, not from the integer
                            // above: 500 of 2000 gives 25.0, which is then formatted with 2 as the
                            // digit count. A zero size would yield NaN or infinity, so it shows 0
                            // instead.
                            float percent = 0f;
                            if (fileSize == 0) {
                                percent = 0f;
                            } else {
                                percent = itemProgress * 100.0f / fileSize;
                            }
                            String currentProgress = Tools.getInstance().getNumberFormat(percent, 2);
                            mDownloadView.setText(currentProgress + "%");
                        } catch (Exception e) {
                            Tools.getInstance().printLog(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }
    /**
     * A failure shows a toast, stops the task by its key, and refreshes the button from Aria's
     * resulting state.
     */
    @Download.onTaskFail
    void taskFail(DownloadTask task, Exception e) {
        try {
            Util.showTextToast(this, getString(R.string.downloadFail));
            Aria.download(this).load(task.getKey()).stop();
            updateDownloadView(task.getKey());
        } catch (Exception ex) {
            Tools.getInstance().printLog(ex);
        }
    }
    /**
     * A finished file whose size is under 1024 is treated as not ready: the user sees
     * packing_please_wait, and both the Aria record and the DbDownloadDao row for the key are
     * removed. Larger files go to installApk with their path and key. Either way, the button is
     * refreshed afterwards.
     */
    @Download.onTaskComplete
    void taskComplete(DownloadTask task) {
        if (task != null) {
            try {
                long fileSize = task.getFileSize();
                if (fileSize < 1024) {
                    Util.showTextToast(this, getString(R.string.packing_please_wait));
                    Aria.download(this).load(task.getKey()).removeRecord();
                    DbDownloadDao.getInstance(this).deleteValue(task.getKey());
                } else {
                    DownloadUtils.getInstance().installApk(this, task.getFilePath(), task.getKey());
                }
                updateDownloadView(task.getKey());
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }
}
