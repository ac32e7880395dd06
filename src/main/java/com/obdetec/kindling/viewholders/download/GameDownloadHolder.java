/*
 * Binds one downloading-game list row to the Aria download task named by its "downpath" entry,
 * showing name, icon, progress, size text and a status label, and wiring a download button and a
 * delete button. setGameDownloadValue does the full bind and installs click handlers that keep the
 * row's map, while updateDownloadValue refreshes only progress, size and status from the same
 * task. Both read the task state from Aria and pass it to DownloadUtils for the button label and
 * to the private updateViewStatus for the status text. Call setDel before binding and setmListener
 * before a delete click, since each is read only at that point.
 */
package com.obdetec.kindling.viewholders.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTarget;
import com.arialyy.aria.core.inf.AbsEntity;
import com.arialyy.aria.util.CommonUtil;
import com.bumptech.glide.Glide;
import com.obdetec.kindling.R;
import com.obdetec.kindling.databases.DbDownloadDao;
import com.obdetec.kindling.downloads.DownloadUtils;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.download.MineProgressBar;
import com.widgetlibrary.basepackage.BaseViewHolder;

import java.util.Map;

/*
* 下载中holder
* */
public class GameDownloadHolder extends BaseViewHolder{
    private ImageView mGameImg;
    private TextView mGameNameView,mDownloadStatusView,mDownloadSizeView,mDelView;
    private ProgressBar mProgressBar;
    /**
     * Download button whose label DownloadUtils sets from the task state; for a finished task the
     * full bind then replaces it according to the file's APK status.
     */
    private MineProgressBar mDownloadView;


    /**
     * Read only inside setGameDownloadValue, so a change shows on the next full bind, not at once.
     */
    private boolean isDel;//是否显示删除按钮

    public void setmListener(EventListener mListener) {
        this.mListener = mListener;
    }
    /**
     * Told "success" after a delete click removes the row's database entry; when null, nobody is
     * told.
     */
    private EventListener mListener;


    public void setDel(boolean del) {
        isDel = del;
    }

    public GameDownloadHolder(@NonNull View itemView, @NonNull Context context) {
        super(itemView, context);
        try {
            mGameImg = itemView.findViewById(R.id.id_gameImg);
            mGameNameView = itemView.findViewById(R.id.id_gameNameView);
            mDownloadStatusView = itemView.findViewById(R.id.id_downloadStatusView);
            mDownloadSizeView = itemView.findViewById(R.id.id_downloadSizeView);
            mProgressBar = itemView.findViewById(R.id.id_progressBar);
            mDownloadView = itemView.findViewById(R.id.id_downloadView);
            mDelView = itemView.findViewById(R.id.id_delView);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /*
    * 设置游戏下载value
    * */
    public void setGameDownloadValue(Map<String, Object> map) {

        // A null map leaves every view and click handler as it was.
        if(map!=null){
            try {
                // Both handlers keep this map, so after a rebind they act on the new row's entry,
                // not the old one.
                mDownloadView.setOnClickListener(new DownloadClick(map));
                mDelView.setOnClickListener(new DelClick(map));

                String downPath = Tools.getInstance().getString(map.get("downpath"));
                String gameName = Tools.getInstance().getString(map.get("gamename"));
                String icon = Tools.getInstance().getString(map.get("icon"));
                // Without a path no task is looked up, so name, progress, size and status stay as
                // they were; only the icon and delete button are updated below.
                if(!TextUtils.isEmpty(downPath)){
                    DownloadTarget downloadTarget = Aria.download(mContext).load(downPath);
                    int percent = downloadTarget.getPercent();
                    long currentProgress = downloadTarget.getCurrentProgress();
                    long fileSize = downloadTarget.getFileSize();
                    int taskState = downloadTarget.getTaskState();

                    String currentProgressText = CommonUtil.formatFileSize(currentProgress);
                    String fileSizeText = CommonUtil.formatFileSize(fileSize);

                    mGameNameView.setText(gameName);
                    mProgressBar.setProgress(percent);
                    // Size text is the downloaded amount and the total, each formatted by Aria,
                    // joined by a slash.
                    mDownloadSizeView.setText(currentProgressText+"/"+fileSizeText);

                    // The button label is set here first, so the completed-task branch below can
                    // overwrite it.
                    DownloadUtils.getInstance().updateViewStatus(mDownloadView,taskState);

                    updateViewStatus(taskState);

                    // A finished task's label comes from the APK status of the file on disk, while
                    // a failed task is restarted through singleDownload, so just binding a failed
                    // row resumes its download.
                    if(taskState==AbsEntity.STATE_COMPLETE){
                        String filePath = downloadTarget.getEntity().getFilePath();
                        int status = DownloadUtils.getInstance().getFileApkStatus(filePath, mContext);
                        // Status 0 shows open, 1 shows install, and any other value falls back to
                        // download.
                        if(status==0){
                            mDownloadView.setText(R.string.open);
                        }else if(status==1){
                            mDownloadView.setText(R.string.install);
                        }else{
                            mDownloadView.setText(R.string.download);
                        }
                    }else if(taskState==AbsEntity.STATE_FAIL){
                        //继续下载
                        DownloadUtils.getInstance().singleDownload(mContext,downPath,gameName,icon);
                    }
                }

                if(!TextUtils.isEmpty(icon)){
                    Glide.with(mContext).load(icon).fitCenter().into(mGameImg);
                }

                if(isDel){
                    mDelView.setVisibility(View.VISIBLE);
                }else{
                    mDelView.setVisibility(View.GONE);
                }


            } catch (Exception e) {
                // A failure part way through is only logged and skips the remaining steps, leaving
                // those views unchanged.
                Tools.getInstance().printLog(e);
            }
        }
    }

    /*
    * 更新
    * */
    public void updateDownloadValue(Map<String, Object> map) {
        try {
            // The map must not be null; a null map throws here and is only logged.
            String downPath = Tools.getInstance().getString(map.get("downpath"));

            if(!TextUtils.isEmpty(downPath)){
                DownloadTarget downloadTarget = Aria.download(mContext).load(downPath);
                int percent = downloadTarget.getPercent();
                long currentProgress = downloadTarget.getCurrentProgress();
                int taskState = downloadTarget.getTaskState();

                String currentProgressText = CommonUtil.formatFileSize(currentProgress);
                // The total comes from Aria's own formatted size string rather than formatFileSize
                // as in the full bind.
                String fileSizeText = downloadTarget.getConvertFileSize();

                mProgressBar.setProgress(percent);
                mDownloadSizeView.setText(currentProgressText+"/"+fileSizeText);

                // Only progress and status change: name, icon and delete button stay as the full
                // bind set them, the open/install label is not recomputed, and a failed task is
                // not restarted.
                DownloadUtils.getInstance().updateViewStatus(mDownloadView,taskState);

                updateViewStatus(taskState);
            }

        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /*
    * 更新下载状态（Aria任务状态值）
    * */
    private void updateViewStatus(int taskState) {
        // Failed and stopped read as paused, waiting reads as download, and running, pre and the
        // literal 6 read as downloading; any other state keeps the previous text.
        switch (taskState){
            case AbsEntity.STATE_FAIL:
            case AbsEntity.STATE_STOP:
                try {
                    mDownloadStatusView.setText(R.string.pausing);
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
                break;
            case AbsEntity.STATE_COMPLETE:
                try {
                    mDownloadStatusView.setText(R.string.downloaded);
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
                break;
            case AbsEntity.STATE_WAIT:
                try {
                    mDownloadStatusView.setText(R.string.download);
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
                break;
            case AbsEntity.STATE_RUNNING:
            case AbsEntity.STATE_PRE:
            case 6:
                try {
                    mDownloadStatusView.setText(R.string.downloading);
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
                break;
        }
    }

    //下载点击
    private class DownloadClick implements View.OnClickListener{
        Map<String,Object> clickMap;
        public DownloadClick(Map<String,Object> value) {
            this.clickMap = value;
        }

        @Override
        public void onClick(View v) {
            try {
                String downPath = Tools.getInstance().getString(clickMap.get("downpath"));
                String gameName = Tools.getInstance().getString(clickMap.get("gamename"));
                String icon = Tools.getInstance().getString(clickMap.get("icon"));
                // The path is passed on unchecked, so whatever Tools returns for a missing entry
                // reaches singleDownload.
                DownloadUtils.getInstance().singleDownload(mContext,downPath,gameName,icon);
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

    //删除
    private class DelClick implements View.OnClickListener{
        Map<String,Object> clickMap;
        public DelClick(Map<String,Object> value) {
            this.clickMap = value;
        }

        @Override
        public void onClick(View v) {
            try {
                String downpath = Tools.getInstance().getString(clickMap.get("downpath"));
                // An empty path makes the click do nothing at all.
                if(!TextUtils.isEmpty(downpath)){
                    //更新本地数据库
                    DbDownloadDao.getInstance(mContext).deleteValue(downpath);
                    if(mListener!=null){
                        mListener.listener("success");
                    }
                    //删除下载任务
                    DownloadTarget downloadTarget = Aria.download(mContext).load(downpath);
                    downloadTarget.removeRecord();
                }
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }
}
