/*
 * Checks a cached config for a newer version code, shows an upgrade dialog, and then either opens
 * the APK address in a browser or downloads the APK and hands it to the installer, depending on
 * the update type. checkVersionUpdate is the automatic check and checkVersionByUser the manual
 * one; both read the same cached config entry. showUpdateVersionDialog stores the Activity, URL,
 * notification objects and save path in fields, and the download thread and the Handler later
 * share them. The download thread posts progress messages to mHandler, which updates a
 * notification and the dialog's progress button and, on completion, closes the dialog and starts
 * installation. The shared instance holds the state of one download at a time.
 */
package com.obdetec.kindling.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.norrono.library.dialog.AlertDialog;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.Util;
import com.obdetec.kindling.R;
import com.obdetec.kindling.downloads.DownloadUtils;
import com.obdetec.kindling.widgets.download.MineProgressBar;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * @description: 检查版本更新类
 */

public class UpdateVersionTools {

    private Context mContext;
    private static UpdateVersionTools tools;
    /**
     * Message codes handled by mHandler: one progress step, and download finished.
     */
    private static final int DOWN_UPDATE = 0;
    private static final int DOWN_OVER = 1;
    private String apkUrl;
    private Dialog mUpdateVersionDialog;
    private MineProgressBar mUpgradeButton;
    private String savePath;
    private String saveFileName;
    /**
     * Whole-number percentage recomputed after every read in the download loop.
     */
    private int progress;
    /**
     * Reset to 1 at the start of each download; it rises by at most one point per read, and it is
     * the value the notification displays.
     */
    private int notifiedProgress = 1;
    private NotificationManager nm = null;
    private Notification notification = null;
    private RemoteViews view = null;
    private String mUpdateContentValue;
    /**
     * Raw "updatetype" value from the config; only "1" downloads inside the app, and any other
     * value, null included, opens the browser.
     */
    private String mUpdateType;
    /**
     * Byte total from getContentLength, the divisor in both percentage calculations.
     */
    private int maxLength;
    /**
     * Kept so that a second tap while a download is still alive does not start another one.
     */
    private Thread mDownThread;

    /**
     * Creates the instance on the first call and returns that same object afterwards; the null
     * check is not synchronized.
     */
    public static UpdateVersionTools getInstance() {
        if (tools == null) {
            tools = new UpdateVersionTools();
        }
        return tools;
    }

    /**
     * 触发检查升级
     */
    public void checkVersionUpdate(Activity context) {
        // Reads the cached config JSON, parses its "update" entry again as its own JSON, and
        // compares integer version codes. The dialog appears only when the new code is strictly
        // greater, for example 12 against an installed 11 but not 11 against 11; an empty config
        // does nothing.
        try {
            String configData = DbCacheTools.getInstance().getInfoValue(context, DbCacheTools.CONFIG_KEY);
            if (!TextUtils.isEmpty(configData)) {
                Map<String, Object> configMap = JsonConvertor.getMap(configData);
                Map<String, Object> updateMap = JsonConvertor.getMap(Tools.getInstance().getString(configMap.get("update")));
                int newVersionCode = Tools.getInstance().getInt(updateMap.get("vercode"));//最新版本号
                String newVersionUrl = Tools.getInstance().getString(updateMap.get("verdown"));//新版本下载 APK 地址
                String newVersionContent = Tools.getInstance().getString(updateMap.get("vernote"));//更新日志内容
                // Stored before the version comparison and even when no update is offered;
                // updateVersionApk reads it when the upgrade button is tapped.
                mUpdateType = Tools.getInstance().getString(updateMap.get("updatetype"));//更新方式
                int currentVersionCode = Tools.getInstance().getInt(Util.getVersionCode(context));//当前版本号
                if (newVersionCode > currentVersionCode) {//需要更新
                    UpdateVersionTools.getInstance().showUpdateVersionDialog(context, newVersionUrl, newVersionContent);
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 用户点击检查更新：版本相同时提示已是最新版本，否则交给升级对话框
     */
    public void checkVersionByUser(Activity context) {
        try {
            //配置接口数据
            String configData = DbCacheTools.getInstance().getInfoValue(context, DbCacheTools.CONFIG_KEY);
            if (!TextUtils.isEmpty(configData)) {
                Map<String,Object> mapResponse = JsonConvertor.getMap(configData);
                if(mapResponse != null){
                    String update = Tools.getInstance().getString(mapResponse.get("update"));
                    // "update" is a JSON object nested as a string inside the config,
                    // so it is parsed a second time.
                    Map<String,Object> mapUpdate = JsonConvertor.getMap(update);
                    if(mapUpdate != null){
                        //版本号
                        String mineVersionCode = Tools.getInstance().getString(mapUpdate.get("vercode"));
                        //版本相同时提示已是最新版本
                        if(mineVersionCode.equals(Util.getVersionCode(context))){
                            // The toast appears only when the cached vercode equals
                            // the installed version code, compared as strings.
                            Tools.getInstance().myToast(context,context.getResources().getString(R.string.latest_version),true);
                        } else {
                            // Differing strings go to the numeric check: a cached "10" against an
                            // installed "9" shows the dialog, but a cached "8" against "9" ends
                            // with neither the toast nor the dialog.
                            checkVersionUpdate(context);
                        }
                    }
                }
            }

        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 升级对话框
     * apkUrl 下载新版本app的url
     * updateContentValue 更新内容
     */
    public void showUpdateVersionDialog(final Activity mContext, String apkUrl, String updateContentValue) {
        // Each call overwrites the shared fields that the download thread and the handler read, so
        // this must run before updateVersionApk, which the upgrade button in this dialog triggers.
        try {
            this.mContext = mContext;
            this.apkUrl = apkUrl;
            this.mUpdateContentValue = updateContentValue;
            nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            this.notification = new Notification();
            // The APK always goes to kindling/kindling.apk under the external storage root, so a
            // new download replaces any earlier file at that path.
            this.savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kindling";
            this.saveFileName = savePath + "/kindling.apk";
            mUpdateVersionDialog = new AlertDialog.Builder(mContext)
                    .setContentView(R.layout.dialog_update_version_view)
                    .setOnClickListener(R.id.id_upgradeButton, view -> updateVersionApk())
                    .setOnClickListener(R.id.id_closeView, view -> mUpdateVersionDialog.cancel()).show();
            // The upgrade button is a MineProgressBar; setUpdateInfo later writes the size text
            // and progress into it.
            mUpgradeButton = (MineProgressBar) ((AlertDialog) mUpdateVersionDialog).getView(R.id.id_upgradeButton);
            TextView contentView = (TextView) ((AlertDialog) mUpdateVersionDialog).getView(R.id.id_contentView);
            contentView.setText(mUpdateContentValue);
            // Lets long release notes scroll inside the TextView.
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 下载升级APK文件
     */
    private void updateVersionApk() {
        // With update type "1", asks for external storage read and write permissions and, once
        // they are granted, prepares the notification view and starts the download on the UI
        // thread; a denial shows a toast and downloads nothing.
        try {
            if ("1".equals(mUpdateType)) {//自动安装
                AndPermission.with(mContext).permission(PERMISSIONS).onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        try {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The view must exist before the thread starts, because
                                        // mHandler writes progress into it when the first
                                        // DOWN_UPDATE arrives.
                                        view = new RemoteViews(mContext.getPackageName(), R.layout.download_progress_state_view);
                                        notification.icon = R.mipmap.kindling_logo;
                                        view.setImageViewResource(R.id.download_progress_img, R.mipmap.kindling_logo);
                                        // Starts a new thread only when none has been created yet
                                        // or the previous one has finished, so repeated taps share
                                        // one download.
                                        if (mDownThread == null || !mDownThread.isAlive()) {
                                            mDownThread = new Thread(mdownApkRunnable);
                                            mDownThread.start();
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                }).onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Tools.getInstance().myToast(mContext, mContext.getResources().getString(R.string.permission_get_fail), true);
                    }
                }).start();
            } else {
                Tools.getInstance().openBrowser(mContext, apkUrl);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 下载安装APP
     */
    private Runnable mdownApkRunnable = new Runnable() {
        // Streams the APK in 1024-byte reads into saveFileName, posting DOWN_UPDATE on each
        // one-point step and DOWN_OVER when read returns no more data; an IOException deletes the
        // partial file and shows a download-failure toast.
        @Override
        public void run() {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                notifiedProgress = 1;
                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.connect();
                maxLength = conn.getContentLength();
                is = conn.getInputStream();
                File file = new File(savePath);
                if (!file.exists()) {
                    // mkdir creates only the last directory level, under the external storage
                    // root.
                    file.mkdir();
                }
                File apkFile = new File(saveFileName);
                fos = new FileOutputStream(apkFile);
                int curSize = 0;
                byte buffer[] = new byte[1024];
                while (true) {
                    int count = is.read(buffer);
                    curSize += count;
                    // Float division keeps the fraction before scaling: 5120 of 10240 bytes gives
                    // 0.5 × 100 = 50.
                    progress = (int) ((float) (curSize) / maxLength * 100);
                    // With 10240 bytes in total, each 1024-byte read adds 10 points, yet
                    // notifiedProgress goes 1→2 after the first read and 2→3 after the second, so
                    // the notification trails the real percentage.
                    if (notifiedProgress < progress) {
                        notifiedProgress++;
                        Message message = mHandler.obtainMessage();
                        message.what = DOWN_UPDATE;
                        // arg1 carries the absolute byte count, not a percentage; setUpdateInfo
                        // derives its own percentage from it.
                        message.arg1 = curSize;
                        mHandler.sendMessage(message);
                    }
                    // read returns -1 at the end of the stream; the check comes before the write,
                    // so that value ends the loop instead of being written.
                    if (count <= 0) {
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        fos.close();
                        is.close();
                        return;
                    }
                    fos.write(buffer, 0, count);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                new File(saveFileName).delete();
                Tools.getInstance().myToast(mContext, mContext.getResources().getString(R.string.downloadFail), true);
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Requested by updateVersionApk before an in-app download, since the APK is written under
     * external storage.
     */
    final String[] PERMISSIONS = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Built during field initialization, so it binds to the Looper of the thread that first
     * creates the instance, and messages from the download thread are handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    try {
                        // Both the bar and the text show notifiedProgress rather than progress, so
                        // the notification moves one point per message.
                        view.setProgressBar(R.id.download_progressbar, 100, notifiedProgress, false);// 更新进度条
                        view.setTextViewText(R.id.download_progress_text, notifiedProgress + "%");
                        notification.contentView = view;
                        // Reusing notification id 0 makes each update replace the previous
                        // progress notification.
                        nm.notify(0, notification);// 在通知栏显示更新进度
                        // The dialog button computes its percentage from the byte count, so it can
                        // run ahead of the notification.
                        setUpdateInfo(msg.arg1);
                        super.handleMessage(msg);
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                    break;
                case DOWN_OVER:
                    try {
                        //noinspection ConstantConditions
                        if (mUpdateVersionDialog != null && mContext != null && !((Activity) mContext).isFinishing() && mUpdateVersionDialog.isShowing()) {
                            mUpdateVersionDialog.dismiss();
                        }
                        progress = 100;
                        // The file mode is changed before the install request, but exec returns
                        // without waiting for the command to finish.
                        setPermission(saveFileName);
                        DownloadUtils.getInstance().installApk(mContext, saveFileName, "");
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The Process returned by exec is neither waited on nor read, and only an IOException from
     * starting it is caught.
     */
    public static void setPermission(String filePath) {
        String command;
        try {
            command = "chmod 777 " + filePath;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载详情里面的进度条文字显示进度
     */
    private void setUpdateInfo(final int downProgress) {
        // Hops to the UI thread to update the dialog button, formatting the downloaded and total
        // sizes through Util.getFileSizeString.
        try {
            final String lengthStr = Util.getFileSizeString(maxLength + "");
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String downStr = Util.getFileSizeString(downProgress + "");
                        // Long arithmetic keeps the product in range: 30,000,000 bytes × 100 =
                        // 3,000,000,000, which exceeds int but fits in a long.
                        int currentProgress = (int) (downProgress * 100L / maxLength);
                        mUpgradeButton.setText(downStr + "/" + lengthStr);
                        mUpgradeButton.setProgress(currentProgress);
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

}
