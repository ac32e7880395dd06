/*
 * Binds one game row from a string-keyed map: icon, name, discount, share ratio, type, size,
 * version, player count, up to two tip labels and a download button. setGameItemHolderData fills
 * the views, sets the button from the Aria task state for the row's download path, and reads the
 * invite code from cached user info. setUpdateDownloadStatus later repaints only the button from a
 * progress update. The two click listeners keep the map from the bind that created them: the
 * download one opens H5Game for platform "6" and otherwise starts a download through
 * DownloadUtils, and the share one builds a link from the game id and the invite code stored by
 * the last bind. The constructor, both bind methods and both onClick methods catch and log their
 * own exceptions instead of throwing.
 */
package com.obdetec.kindling.viewholders.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTarget;
import com.arialyy.aria.core.inf.AbsEntity;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.norrono.library.util.JsonConvertor;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.html.H5Game;
import com.obdetec.kindling.databases.DbDownloadDao;
import com.obdetec.kindling.downloads.DownloadUtils;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.tools.UMengShare;
import com.obdetec.kindling.widgets.download.MineProgressBar;
import com.widgetlibrary.basepackage.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

public class GameItemHolder extends BaseViewHolder {
    // 游戏图标
    private ImageView mGameIconImg;
    // 游戏名称
    private TextView mGameNameView;
    // 折扣
    private TextView mLoseView;
    //分成比例
    private TextView mDivideIntoView;
    // 游戏类型
    private TextView mGameTypeView;
    // 游戏大小
    private TextView mGameSizeView;
    /**
     * id_view2 is hidden whenever the size is empty or "0", and for platform "6"; id_view1 is
     * hidden only for platform "6".
     */
    private View id_view2, id_view1;
    //游戏版本
    private TextView mGameVersionView;
    // 在玩人数
    private TextView mPersonGameView;
    // 礼包
    private TextView mGiftView;
    // 活动
    private TextView mActivityView;
    //分享
    private TextView mShareView;
    // 下载
    private MineProgressBar mDownloadView;
    //Gson对象
    private Gson mGson;
    //邀请码
    private String mInviteCode;

    /**
     * Each child view is looked up once here, so a bind only sets values. findViewById returns
     * null for an id that is not in the layout, and that null surfaces later as an exception
     * logged by the bind methods.
     */
    public GameItemHolder(@NonNull View itemView, @NonNull Context mContext) {
        super(itemView, mContext);
        try {
            mGameIconImg = itemView.findViewById(R.id.id_gameIconImg);
            mGameNameView = itemView.findViewById(R.id.id_gameNameView);
            mLoseView = itemView.findViewById(R.id.id_loseView);
            mDivideIntoView = itemView.findViewById(R.id.id_divideIntoView);
            mGameTypeView = itemView.findViewById(R.id.id_gameTypeView);
            mGameSizeView = itemView.findViewById(R.id.id_gameSizeView);
            id_view2 = itemView.findViewById(R.id.id_view2);
            id_view1 = itemView.findViewById(R.id.id_view1);
            mGameVersionView = itemView.findViewById(R.id.id_gameVersionView);
            mPersonGameView = itemView.findViewById(R.id.id_personGameView);
            mGiftView = itemView.findViewById(R.id.id_giftView);
            mActivityView = itemView.findViewById(R.id.id_activityView);
            mShareView = itemView.findViewById(R.id.id_shareView);
            mDownloadView = itemView.findViewById(R.id.id_downloadView);

            // One Gson instance is reused to parse the tip array on every bind.
            mGson = new Gson();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * Runs on every bind of a possibly recycled row, so each branch below sets visibility both
     * ways; otherwise labels from an earlier game would stay visible. The listeners are replaced
     * first so that taps act on this map.
     */
    public void setGameItemHolderData(Map<String, Object> mValue) {
        try {
            // With a null map every view keeps its old content, and only the invite-code step at
            // the end runs.
            if (null != mValue) {
                // 设置下载监听
                mDownloadView.setOnClickListener(new DownloadClick(mValue));
                // 设置分享监听
                mShareView.setOnClickListener(new ShareClick(mValue));
                // 游戏图标
                String mIcon = Tools.getInstance().getString(mValue.get("icon"));
                // 游戏名称
                String mGameName = Tools.getInstance().getString(mValue.get("gamename"));
                // 折扣
                String mDiscount = Tools.getInstance().getString(mValue.get("dis_ratio"));
                //分成比例
                String mDivideInto = Tools.getInstance().getString(mValue.get("one_ratio"));
                // 游戏类型
                String mGameType = Tools.getInstance().getString(mValue.get("gametype"));
                // 游戏大小
                String mGameSize = Tools.getInstance().getString(mValue.get("filesize"));
                // 游戏版本
                String mGameVersion = Tools.getInstance().getString(mValue.get("ver_name"));
                // 在玩人数
                String mPersonGame = Tools.getInstance().getString(mValue.get("play_num"));
                //礼包
                String mGift = Tools.getInstance().getString(mValue.get("tip"));
                // 下载路径
                String mPath = Tools.getInstance().getString(mValue.get("downpath"));
                // 游戏平台id
                String mPlatformId = Tools.getInstance().getString(mValue.get("platform_id"));

                // 设置游戏图标
                Glide.with(mContext).load(mIcon).fitCenter().into(mGameIconImg);
                // 设置游戏名称
                mGameNameView.setText(mGameName);

                // 折扣大于等于10的时候，不显示隐藏掉，小于10则显示内容
                if (Tools.getInstance().getFloat(mDiscount) >= 10) {
                    mLoseView.setVisibility(View.GONE);
                } else {
                    // Example: a dis_ratio of "8.5" parses below 10 and shows as "8.5折", while
                    // "10" or higher hides the label.
                    mLoseView.setText(mDiscount + "折");
                    mLoseView.setVisibility(View.VISIBLE);
                }

                // Only the exact text "0" hides the ratio; any other value, such as "15", shows as
                // "15%".
                if (mDivideInto.equals("0")) {
                    mDivideIntoView.setVisibility(View.GONE);
                } else {
                    mDivideIntoView.setText(mDivideInto + "%");
                    mDivideIntoView.setVisibility(View.VISIBLE);
                }


                // 设置游戏类别
                mGameTypeView.setText(mGameType);
                // An empty size or the text "0" clears the size text and hides id_view2. The size
                // view's own visibility is decided later by the platform check.
                if (!TextUtils.isEmpty(mGameSize) && !"0".equals(mGameSize)) {
                    mGameSizeView.setText(mGameSize);
                    id_view2.setVisibility(View.VISIBLE);
                } else {
                    mGameSizeView.setText("");
                    id_view2.setVisibility(View.GONE);
                }
                // 设置游戏版本
                mGameVersionView.setText("V " + mGameVersion);
                // 设置在玩人数
                mPersonGameView.setText(mPersonGame + "人在玩");
                if (!TextUtils.isEmpty(mGift)) {
                    // tip must be a JSON array of strings. If it cannot be parsed, this throws and
                    // the outer catch skips every later step, including the download-state
                    // binding. Only the first two entries are shown: one in the gift view and one
                    // in the activity view; a label with no entry is hidden.
                    mGiftView.setVisibility(View.GONE);
                    mActivityView.setVisibility(View.GONE);
                    String[] mGiftArr = mGson.fromJson(mGift, String[].class);
                    if (null != mGiftArr) {
                        for (int i = 0; i < mGiftArr.length; i++) {
                            if (i == 0) {
                                mGiftView.setVisibility(View.VISIBLE);
                                mGiftView.setText(mGiftArr[i]);
                            } else if (i == 1) {
                                mActivityView.setVisibility(View.VISIBLE);
                                mActivityView.setText(mGiftArr[i]);
                            } else {
                                break;
                            }
                        }
                    }
                } else {
                    mGiftView.setVisibility(View.GONE);
                    mActivityView.setVisibility(View.GONE);
                }
                // 根据下载任务状态设置下载控件
                DownloadTarget target = Aria.download(mContext).load(mPath);
                // The button is first set from the task state by DownloadUtils, then adjusted for
                // each state below.
                int taskState = target.getTaskState();
                DownloadUtils.getInstance().updateViewStatus(mDownloadView, taskState);

                if (taskState == AbsEntity.STATE_STOP) {
                    // A stopped task shows its saved percent on the bar.
                    int progress = Aria.download(mContext).load(mPath).getPercent();//当前进度
                    mDownloadView.setProgress(progress);
                } else if (taskState == AbsEntity.STATE_COMPLETE) {
                    // A finished task passes its local file path to DownloadUtils, which sets the
                    // button text from it.
                    String filePath = target.getEntity().getFilePath();
                    DownloadUtils.getInstance().setDownloadViewText(filePath, mContext, mDownloadView);
                } else if (taskState == AbsEntity.STATE_FAIL) {
                    // A failed task is handed to singleDownload again each time the row binds.
                    DownloadUtils.getInstance().singleDownload(mContext, mPath, mGameName, mIcon);
                } else {
                    // Every other state fills the bar to 100.
                    mDownloadView.setProgress(100);
                }
                // Separately from the Aria state, a path that the download table still records as
                // "running" is passed to singleDownFile on each bind.
                DbDownloadDao dao = DbDownloadDao.getInstance(mContext);
                String taskStatus = dao.searchDownloadStatus(mPath);
                if (!TextUtils.isEmpty(taskStatus) && taskStatus.equals("running")) {
                    DownloadUtils.getInstance().singleDownFile(mContext, mPath, mGameName, mIcon);
                }
                // This must stay after the state block, because it overwrites the button text for
                // platform "6". The else branch makes id_view1, size and version visible again for
                // recycled rows.
                if ("6".equals(mPlatformId)) {
                    mDownloadView.setText(R.string.start_play);
                    id_view1.setVisibility(View.GONE);
                    id_view2.setVisibility(View.GONE);
                    mGameSizeView.setVisibility(View.GONE);
                    mGameVersionView.setVisibility(View.GONE);
                } else {
                    id_view1.setVisibility(View.VISIBLE);
                    mGameSizeView.setVisibility(View.VISIBLE);
                    mGameVersionView.setVisibility(View.VISIBLE);
                }


            }
            // 获取邀请码
            String user_info = DbCacheTools.getInstance().getUserInfo(mContext);
            // The invite code is refreshed on every bind, even when mValue is null, and ShareClick
            // reads it when tapped. An empty cache leaves the previous code in place.
            if (!TextUtils.isEmpty(user_info)) {
                Map<String, Object> infoMap = JsonConvertor.getMap(user_info);
                mInviteCode = Tools.getInstance().getString(infoMap.get("in_code"));
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 设置更新下载状态
     *
     * @param mValue
     */
    public void setUpdateDownloadStatus(Map<String, Object> mValue) {
        try {
            // entity carries progress scaled by 100. For 4567 the text is 45.67 formatted by Tools
            // with 2 as the digit argument, and the bar gets 45 through integer division. A
            // stopped state shows the continue string instead, but still sets the bar. No path is
            // checked here.
            if (null != mValue && null != mValue.get("entity")) {
                // 下载进度
                int mProgress = Tools.getInstance().getInt(mValue.get("entity"));
                int mEntityState = Tools.getInstance().getInt(mValue.get("entity_state"));
                if (mEntityState == AbsEntity.STATE_STOP) {
                    mDownloadView.setText(R.string.continues);
                } else {
                    String progress = Tools.getInstance().getNumberFormat(mProgress / 100f, 2);
                    mDownloadView.setText(progress + "%");
                }
                mDownloadView.setProgress(mProgress / 100);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }


    /**
     * 下载点击监听
     */
    private class DownloadClick implements View.OnClickListener {
        /**
         * Holds the map from the bind that created this listener; each new bind replaces the
         * listener.
         */
        Map<String, Object> clickMap;

        public DownloadClick(@NonNull Map<String, Object> map) {
            this.clickMap = map;
        }

        @Override
        public void onClick(View view) {
            try {
                //下载路径
                String downPath = Tools.getInstance().getString(clickMap.get("downpath"));
                //	游戏名称
                String gameName = Tools.getInstance().getString(clickMap.get("gamename"));
                //	游戏图标
                String icon = Tools.getInstance().getString(clickMap.get("icon"));
                //	是H5游戏还是下载游戏
                String platform_id = Tools.getInstance().getString(clickMap.get("platform_id"));
                //	h5游戏url
                String h5GameUrl = Tools.getInstance().getString(clickMap.get("h5gameurl"));
                //	游戏id
                String game_id = Tools.getInstance().getString(clickMap.get("id"));
                // Platform "6" is not downloaded. It opens H5Game and passes the h5gameurl, id,
                // name and icon as intent parameters under the keys URL, GAMEID, GAMENAME and
                // ICON.
                if ("6".equals(platform_id)) {
                    Map<String, Object> mParam = new HashMap<>();
                    mParam.put("URL", h5GameUrl);
                    mParam.put("GAMEID", game_id);
                    mParam.put("GAMENAME", gameName);
                    mParam.put("ICON", icon);
                    Tools.getInstance().intoParamIntent(mContext, H5Game.class, mParam);
                } else {
                    DownloadUtils.getInstance().singleDownload(mContext, downPath, gameName, icon);
                }

            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

    /**
     * 分享点击监听
     */
    private class ShareClick implements View.OnClickListener {
        private Map<String, Object> clickMap;

        public ShareClick(@NonNull Map<String, Object> map) {
            this.clickMap = map;
        }

        @Override
        public void onClick(View view) {
            try {
                if (null != clickMap) {
                    // 游戏图标
                    String mIcon = Tools.getInstance().getString(clickMap.get("icon"));
                    // 游戏名称
                    String gameName = Tools.getInstance().getString(clickMap.get("gamename"));
                    String gameId = Tools.getInstance().getString(clickMap.get("id"));
                    String brief = Tools.getInstance().getString(clickMap.get("brief"));
                    // The link carries the game id and the invite code read during the last bind.
                    // If no code has been read, string concatenation writes in_code=null.
                    String mUrl = "https://share.app.example/h5/#/pages/index/down?id=" + gameId + "&in_code=" + mInviteCode;
                    String mText = "自玩省钱，分享赚钱";
                    // A non-empty brief replaces the default share text.
                    if (!TextUtils.isEmpty(brief)){
                        mText=brief;
                    }
                    // The link, icon, game name and text are passed to UMengShare, and postShare
                    // sends them.
                    UMengShare uMengShare = new UMengShare(mContext, mUrl, mIcon, gameName, mText);
                    uMengShare.postShare();
                }
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

}
