/*
 * Binds the home list's header from one map whose today_game, flash_ad and banner_ad_lr values are
 * JSON strings. setHomeHeadValue parses these into the recommended-game view, the banner adapter
 * with one dot per banner, and the promotion images. The page listener maps each selected page
 * back onto a dot, and a timer posts to a Handler to move the carousel. setUpdateDownloadStatus
 * compares an update's path with the parsed today_game path, so setHomeHeadValue must run first.
 * Click listeners open the game detail screen or a promotion link and then log an analytics event.
 */
package com.obdetec.kindling.viewholders.home;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.arialyy.aria.core.inf.AbsEntity;
import com.bumptech.glide.Glide;
import com.norrono.library.ExitApplication;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.widget.CustomScrollViewPager;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.GameDetailActivity;
import com.obdetec.kindling.adapters.home.HomeViewPageAdapter;
import com.obdetec.kindling.tools.AgreementToJumpUtil;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.home.RecommendNewView;
import com.umeng.analytics.MobclickAgent;
import com.widgetlibrary.basepackage.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Header row with the banner carousel and its dot indicator, the recommended-game view, and up to
 * two promotion images. The carousel advances every 10 seconds while the header is on screen.
 */
public class HomeHeadHolder extends BaseViewHolder {
    // 轮播图
    private CustomScrollViewPager mViewPager;
    // 推荐新游控件
    private RecommendNewView mRecommendView;
    // 活动主图
    private ImageView mActivityImg;
    // 活动副图
    private ImageView mGameImg;
    // 活动位置布局
    private LinearLayout mActiveLayout;
    // 圆点布局
    private LinearLayout mCircleLineLayout;
    // 适配器
    private HomeViewPageAdapter mAdapter;
    // 旧的位置
    private int mOldPosition;
    // 推荐新游
    private Map<String, Object> mTodayGameMap;
    /**
     * 轮播当前位置
     */
    private int mScrollPosition = 0;
    /**
     * 线程池对象
     */
    private ScheduledExecutorService executorSer;
    /**
     * The activity that is current when the holder is built; it is used for the banner adapter and
     * for the Glide loads of the promotion images.
     */
    private Activity mActivity;
    //handler初始化
    Handler handler = new Handler() {
        // The no-argument Handler uses the looper of the thread that builds the holder. The paging
        // below therefore runs on that thread and not on the executor thread that sends the
        // message.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                //当前位置，
                mScrollPosition = mViewPager.getCurrentItem();
                //当前位置到达末尾时，跳回中间位置。
                if (null != mAdapter) {
                    // Example: with a count of 10 and a current item of 10 or more, the position
                    // resets to 5 and the next step moves to 6. Otherwise the carousel moves one
                    // page on from the current item.
                    if (mScrollPosition >= mAdapter.getCount()) {
                        mScrollPosition = mAdapter.getCount() / 2;
                    }
                }

                mScrollPosition++;
                // The timer below sends what 0, so its messages always change the page.
                if (msg.what != -1000) {//what 为 -1000 时只更新位置，不切换页面。
                    mViewPager.setCurrentItem(mScrollPosition);
                }

            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    };

    public HomeHeadHolder(@NonNull View itemView, @NonNull Context mContext) {
        super(itemView, mContext);
        try {
            // 轮播图
            mViewPager = itemView.findViewById(R.id.id_viewPager);
            // 推荐新游控件
            mRecommendView = itemView.findViewById(R.id.id_recommendView);
            // 活动布局位置
            mActiveLayout = itemView.findViewById(R.id.id_activeLayout);
            // 活动主图
            mActivityImg = itemView.findViewById(R.id.id_activityImg);
            // 活动副图
            mGameImg = itemView.findViewById(R.id.id_gameImg);
            // 圆点布局
            mCircleLineLayout = itemView.findViewById(R.id.id_lineLayout);

            mViewPager.setScrollable(true);//是否可以拖拽。
            mActivity = ExitApplication.getInstance().currentActivity();
            mAdapter = new HomeViewPageAdapter(mActivity, true);
            mViewPager.setAdapter(mAdapter);
            mViewPager.addOnPageChangeListener(new PageViewChange());
            mOldPosition = 0;

            // A single thread with a 10 s initial delay and 10 s between runs, measured from the
            // end of each run. It runs while the header is attached to a window: it starts on
            // attach and is shut down on detach (scrolled away, its page or screen destroyed, or
            // the holder discarded).
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    // A new executor is made on each attach because the shutdownNow on detach
                    // leaves the old one unusable.
                    executorSer = Executors.newScheduledThreadPool(1);
                    executorSer.scheduleWithFixedDelay(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only posts to the handler; the page change itself happens in
                                // handleMessage.
                                handler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                Tools.getInstance().printLog(e);
                            }
                        }
                    }, 10 * 1000, 10 * 1000, TimeUnit.MILLISECONDS);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    // shutdownNow cancels the pending run, so after detach only a message that was
                    // already posted can still move the pager.
                    executorSer.shutdownNow();
                }
            });
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 初始化指示器。圆点状
     */
    private void initCircle(List<Map<String, Object>> mList) throws Exception {
        try {
            // Old dots are removed and mOldPosition is reset to 0, so the stored position matches
            // dot 0, which is added below already selected.
            if (null != mCircleLineLayout && mCircleLineLayout.getChildCount() > 0) {
                mCircleLineLayout.removeAllViews();
            }
            mOldPosition = 0;

            // A null list leaves the indicator empty.
            if (null == mList) {
                return;
            }

            for (int i = 0; i < mList.size(); i++) {
                View mLineView = new View(mContext);

                // Each dot is a square space_9dp wide with space_5dp margins on its left and
                // right, and its selected state is what setCircleStatus toggles.
                int mWidthAndHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.space_9dp);
                int mSpace = mContext.getResources().getDimensionPixelOffset(R.dimen.space_5dp);
                LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(mWidthAndHeight, mWidthAndHeight);
                mParam.setMargins(mSpace, 0, mSpace, 0);
                mLineView.setLayoutParams(mParam);
                mLineView.setBackgroundResource(R.drawable.line_select);
                if (i == 0) {
                    mLineView.setSelected(true);
                }
                mCircleLineLayout.addView(mLineView);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }

    }

    /**
     * 设置圆点的切换样式
     */
    private void setCircleStatus(int position) {
        try {
            // Positions past the last dot are ignored, and the same position twice changes
            // nothing. Example: moving from dot 0 to dot 2 deselects child 0, selects child 2 and
            // stores 2.
            if (position < mCircleLineLayout.getChildCount()) {
                if (position != mOldPosition) {//防止重复加载，
                    mCircleLineLayout.getChildAt(mOldPosition).setSelected(false);//把前一位，设置为false。
                    mCircleLineLayout.getChildAt(position).setSelected(true);//把当前的位置，设置为true。
                    mOldPosition = position;//记录当前位置。
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 首页头部布局的数据填充
     *
     * @param mValue
     */
    public void setHomeHeadValue(Map<String, Object> mValue) {
        if (mValue != null) {
            try {
                // 推荐新游
                String mTodayGame = Tools.getInstance().getString(mValue.get("today_game"));
                // 活动推广
                String mBannerAdLr = Tools.getInstance().getString(mValue.get("banner_ad_lr"));
                // 轮播图片
                String mFlashAd = Tools.getInstance().getString(mValue.get("flash_ad"));

                // The parsed today_game is kept in a field so that setUpdateDownloadStatus can
                // compare its downpath later.
                mTodayGameMap = JsonConvertor.getMap(mTodayGame);
                // 设置推荐新游控件数据
                mRecommendView.setRecommendNewValue(mTodayGameMap);
                // 设置轮播图片数据
                List<Map<String, Object>> mList = JsonConvertor.jsonArray2List(mFlashAd);
                // The adapter gets the new list before the dots are rebuilt, so onPageSelected
                // folds positions over the new banner count.
                mAdapter.setmList(mList);

                initCircle(mList);
                // Both empty cases also drop the click listeners, so a hidden promotion area of a
                // recycled header keeps no earlier link.
                if (!TextUtils.isEmpty(mBannerAdLr)) {
                    List<Map<String, Object>> mAvtiveList = JsonConvertor.jsonArray2List(mBannerAdLr);
                    if (null != mAvtiveList && mAvtiveList.size() > 0) {
                        mActiveLayout.setVisibility(View.VISIBLE);
                        // Entry 0 fills the main image and every later entry fills the secondary
                        // image, so with three entries the last one wins. With one entry the
                        // secondary image is left empty.
                        Glide.clear(mGameImg);
                        // The clear has to happen before the loop; otherwise a one-entry list
                        // would leave an earlier bind's secondary image and click target in place.
                        mGameImg.setOnClickListener(null);
                        for (int i = 0; i < mAvtiveList.size(); i++) {
                            Map<String, Object> mMap = mAvtiveList.get(i);
                            // 大图
                            String mBigImg = Tools.getInstance().getString(mMap.get("bigimg"));
                            if (i == 0) {
                                // 设置活动主图
                                Glide.with(mActivity).load(mBigImg).fitCenter()
                                        .into(mActivityImg);
                                // Each listener keeps its own entry map for the url and title it
                                // opens.
                                mActivityImg.setOnClickListener(new ActiveClick(mMap));
                            } else {
                                // 设置活动副图
                                Glide.with(mActivity).load(mBigImg).fitCenter()
                                        .into(mGameImg);
                                mGameImg.setOnClickListener(new ActiveClick(mMap));
                            }
                        }
                    } else {
                        mActiveLayout.setVisibility(View.GONE);
                        mActivityImg.setOnClickListener(null);
                        mGameImg.setOnClickListener(null);
                    }
                } else {
                    mActiveLayout.setVisibility(View.GONE);
                    mActivityImg.setOnClickListener(null);
                    mGameImg.setOnClickListener(null);
                }
                // 设置监听
                mRecommendView.setOnClickListener(new RecommendClick(mTodayGame));
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

    /**
     * 设置更新下载状态
     *
     * @param mValue
     */
    public void setUpdateDownloadStatus(Map<String, Object> mValue) {
        try {
            // Before setHomeHeadValue has run, mTodayGameMap is null and the exception is logged.
            // Unlike the game rows, entity is used here as a whole percentage: "45" shows "45%"
            // and sets the progress to Tools.getInt("45").
            if (null != mValue && null != mValue.get("entity")) {
                // 下载路径
                String mTodayGamePath = Tools.getInstance().getString(mTodayGameMap.
                        get("downpath"));
                // 更新下载路径
                String mUpdateDownloadPath = Tools.getInstance().getString(mValue.get("update_downpath"));
                // 下载进度
                String mProgress = Tools.getInstance().getString(mValue.get("entity"));
                int mEntityState = Tools.getInstance().getInt(mValue.get("entity_state"));
                // Updates for any other download path are ignored, so progress for other games
                // never reaches this view.
                if (mTodayGamePath.equals(mUpdateDownloadPath)) {
                    //如果下载路径相同。设置更新
                    if (mEntityState == AbsEntity.STATE_STOP) {
                        mRecommendView.setText(R.string.continues);
                    } else {
                        mRecommendView.setText(mProgress + "%");
                    }
                    mRecommendView.setProgress(Tools.getInstance().getInt(mProgress));
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }


    /**
     * 接口：为了用来监听，当某个页面被选中/页面滚动/页面滚动状态改变  时可以做相应操作
     */
    private class PageViewChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            try {
                // Folds the page index onto the dot range: with 3 banners, page 7 maps to dot 1.
                // An empty list makes the modulo throw, and that exception is logged.
                int newPosition = position % mAdapter.getmList().size();
                setCircleStatus(newPosition);
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * 推荐新游控件的点击监听
     */
    private class RecommendClick implements View.OnClickListener {
        private String todayGameJson;

        public RecommendClick(@NonNull String value) {
            this.todayGameJson = value;
        }

        @Override
        public void onClick(View view) {
            try {
                // The JSON is parsed at click time. Only its id goes to GameDetailActivity, under
                // the key ID, and the HOME_RECOMMEND_EVNET event is logged after the screen is
                // started.
                Map<String, Object> mMap = JsonConvertor.getMap(todayGameJson);
                //游戏id。
                String mId = Tools.getInstance().getString(mMap.get("id"));
                Map<String, Object> mParam = new HashMap<>();
                mParam.put("ID", mId);
                Tools.getInstance().intoParamIntent(mContext, GameDetailActivity.class, mParam);
                MobclickAgent.onEventObject(mContext, Constants.getInstance().HOME_RECOMMEND_EVNET, null);
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

    /**
     * 活动位置点击监听
     */
    private class ActiveClick implements View.OnClickListener {
        Map<String, Object> mBannerAdMap;

        public ActiveClick(@NonNull Map<String, Object> map) {
            this.mBannerAdMap = map;
        }

        @Override
        public void onClick(View view) {
            try {
                if (null != mBannerAdMap) {
                    // The entry's url and title go to AgreementToJumpUtil.jump, and then a
                    // promotion event is logged; a null entry map does nothing.
                    String url = Tools.getInstance().getString(mBannerAdMap.get("url"));
                    String title = Tools.getInstance().getString(mBannerAdMap.get("title"));
                    AgreementToJumpUtil.jump(mContext, url, title);
                    MobclickAgent.onEventObject(mContext, Constants.getInstance().HOME_PROMOTION_EVENT, null);
                }
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }
}
