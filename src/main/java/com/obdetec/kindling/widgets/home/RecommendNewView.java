/*
 * Shows one recommended game card with a name, icon, discount tag, a play count split across four
 * digit views, and a download button. setRecommendNewValue reads string keys from a map and fills
 * these views. It then asks Aria for the task state of the entry's downpath to set up the button,
 * and attaches a DownloadClick that holds the same map. On click, entries whose platform_id is "6"
 * open H5Game, and all others start a download through DownloadUtils. Every method catches
 * exceptions and logs them through Tools instead of throwing.
 */
package com.obdetec.kindling.widgets.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTarget;
import com.arialyy.aria.core.inf.AbsEntity;
import com.bumptech.glide.Glide;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.html.H5Game;
import com.obdetec.kindling.downloads.DownloadUtils;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.download.MineProgressBar;
import com.widgetlibrary.basepackage.BaseLinearLayout;

import java.util.HashMap;
import java.util.Map;

public class RecommendNewView extends BaseLinearLayout {

    /**
     * 游戏名称
     */
    private TextView mGameNameView;

    /**
     * 折扣信息
     */
    private TextView mLoseView;

    /**
     * 游戏图标
     */
    private ImageView mGameIconImg;

    /**
     * 下载按钮
     */
    private MineProgressBar mDownloadView;

    /**
     * mOneView to mFourView each show part of the play count, filled by setNumberValue; mFourView
     * is hidden for three-digit counts.
     */
    private TextView mOneView;

    private TextView mTwoView;

    private TextView mThreeView;

    private TextView mFourView;

    public RecommendNewView(Context context) {
        this(context, null);
    }

    public RecommendNewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors all end here. Views are looked up right after super returns, so they
     * must already be children of this layout by then. A failed cast is logged and leaves the
     * remaining fields unassigned.
     */
    public RecommendNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            mGameNameView = (TextView) findViewById(R.id.id_gameNameView);
            mLoseView = (TextView) findViewById(R.id.id_loseView);
            mGameIconImg = (ImageView) findViewById(R.id.id_gameIconImg);
            mDownloadView = (MineProgressBar) findViewById(R.id.id_downloadView);
            mOneView = (TextView) findViewById(R.id.id_oneView);
            mTwoView = (TextView) findViewById(R.id.id_twoView);
            mThreeView = (TextView) findViewById(R.id.id_threeView);
            mFourView = (TextView) findViewById(R.id.id_fourView);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 设置显示内容
     * @param newValue
     */
    public void setRecommendNewValue(Map<String, Object> newValue) {
        // A null map leaves every view as it was. Values go through Tools conversions, and any
        // exception stops the rest of the bind after logging, which can leave the card partly
        // updated.
        try {
            if (newValue != null) {
                String icon = Tools.getInstance().getString(newValue.get("icon"));
                String gamename = Tools.getInstance().getString(newValue.get("gamename"));
                float disRatio = Tools.getInstance().getFloat(newValue.get("dis_ratio"));
                int playNum = Tools.getInstance().getInt(newValue.get("play_num"));
                String platformId = Tools.getInstance().getString(newValue.get("platform_id"));
                String downloadPath = Tools.getInstance().getString(newValue.get("downpath"));

                mGameNameView.setText(gamename);
                // 游戏图标
                if (!TextUtils.isEmpty(icon)) {
                    // An empty icon skips loading, so the image view keeps whatever it showed
                    // before.
                    Glide.with(mContext).load(icon).fitCenter().into(mGameIconImg);
                }

                // 优惠
                if (disRatio >= 10) {
                    // A ratio of 10 or more hides the tag; below that the float is shown as is, so
                    // 3.5 becomes "3.5折".
                    mLoseView.setVisibility(GONE);
                } else {
                    mLoseView.setText(disRatio + "折");
                    mLoseView.setVisibility(VISIBLE);
                }

                // 设置游玩人数
                setNumberValue(playNum);
                // A new listener is made on each bind and keeps a reference to this map rather
                // than the values read above.
                mDownloadView.setOnClickListener(new DownloadClick(newValue));

                // 设置下载状态
                DownloadTarget downloadTaget = Aria.download(mContext).load(downloadPath);
                // The task is looked up by downpath, so entries with the same path show the same
                // state.
                int state = downloadTaget.getTaskState();
                DownloadUtils.getInstance().updateViewStatus(mDownloadView, state);
                // Stopped tasks show their saved percent, and completed tasks get text from
                // DownloadUtils based on the saved file path. Every other state fills the bar to
                // 100.
                if (state == AbsEntity.STATE_STOP) {
                    int percent = Aria.download(mContext).load(downloadPath).getPercent();
                    mDownloadView.setProgress(percent);
                } else if (state == AbsEntity.STATE_COMPLETE) {
                    String savePath = downloadTaget.getEntity().getFilePath();
                    DownloadUtils.getInstance().setDownloadViewText(savePath, mContext, mDownloadView);
                } else {
                    mDownloadView.setProgress(100);
                }

                // This runs after the state handling, so start_play replaces whatever label
                // updateViewStatus or setDownloadViewText set.
                if ("6".equals(platformId)) {
                    mDownloadView.setText(R.string.start_play);
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 设置游玩人数显示
     * @param number
     */
    private void setNumberValue(int number) {
        try {
            String one = "";
            String two = "";
            String three = "";
            String four = "";

            // Counts of 1000 and up put everything above the last three digits in mOneView, so
            // 12345 gives "12", "3", "4", "5". Counts from 100 to 999 use three views, so 250
            // gives "2", "5", "0" and hides mFourView.
            if (number >= 1000) {
                one += number / 1000;
                two += number / 100 % 10;
                three += number / 10 % 10;
                four += number % 10;
                mOneView.setText(one);
                mTwoView.setText(two);
                mThreeView.setText(three);
                mFourView.setText(four);
                mFourView.setVisibility(VISIBLE);
            } else if (number >= 100) {
                one += number / 100;
                two += number / 10 % 10;
                three += number % 10;
                mOneView.setText(one);
                mTwoView.setText(two);
                mThreeView.setText(three);
                mFourView.setVisibility(GONE);
            } else {
                mOneView.setText("7");
                mTwoView.setText("7");
                mThreeView.setText("0");
                mFourView.setText("6");
                mFourView.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 设置状态显示文本
     * @param text
     */
    public void setText(CharSequence text) {
        try {
            // Empty or null text is ignored, so the current label stays.
            if (!TextUtils.isEmpty(text)) {
                mDownloadView.setText(text);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    public void setText(int resId) {
        try {
            // Zero is never a valid resource id, so it is ignored.
            if (resId != 0) {
                mDownloadView.setText(resId);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 设置进度百分比
     * @param progress
     */
    public void setProgress(int progress) {
        try {
            mDownloadView.setProgress(progress);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 下载按钮点击 事件
     */
    private class DownloadClick implements OnClickListener {

        /**
         * Values are read from this map at click time, not when the listener is created.
         */
        Map<String, Object> clickMap;

        public DownloadClick(Map<String, Object> clickMap) {
            this.clickMap = clickMap;
        }

        @Override
        public void onClick(View view) {
            try {
                String downPath = Tools.getInstance().getString(clickMap.get("downpath"));
                String gameName = Tools.getInstance().getString(clickMap.get("gamename"));
                String icon = Tools.getInstance().getString(clickMap.get("icon"));
                String platform = Tools.getInstance().getString(clickMap.get("platform_id"));
                String h5GameUrl = Tools.getInstance().getString(clickMap.get("h5gameurl"));
                String id = Tools.getInstance().getString(clickMap.get("id"));

                // These entries open H5Game with the web game URL, id, name and icon under
                // upper-case keys, and nothing is downloaded.
                if ("6".equals(platform)) {
                    Map<String, Object> intentMap = new HashMap<>();
                    intentMap.put("URL", h5GameUrl);
                    intentMap.put("GAMEID", id);
                    intentMap.put("GAMENAME", gameName);
                    intentMap.put("ICON", icon);
                    Tools.getInstance().intoParamIntent(mContext, H5Game.class, intentMap);
                } else {
                    // All other platforms pass the download path, name and icon to
                    // DownloadUtils.singleDownload.
                    DownloadUtils.getInstance().singleDownload(mContext, downPath, gameName, icon);
                }
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.recommend_new_view;
    }
}
