/*
 * An IntentService that downloads a file with FileDownloader into the app's download folder and
 * tags the task with a package name. startDownload puts the package name and link into an intent.
 * onHandleIntent checks them on the worker thread and calls handleDown, which builds and starts
 * the task. Progress, completion and failure go to the public static listener, which has to be set
 * before the download starts for its events to arrive. A static flag makes Utils.delete run only
 * once per process.
 */
package com.obdetec.kindling.downloads;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.xianwan.sdklibrary.utils.AppUtils;
import com.xianwan.sdklibrary.utils.ToastUtil;
import com.xianwan.sdklibrary.utils.Utils;

import java.io.File;

public class DownFileService extends IntentService {


    private static final String ACTION_DOWN_THIRD = "com.obdetec.action.DOWNLOAD";
    private static final String PACKAGE_NAME = "package_name";
    private static final String DOWNLOAD_LINK = "download_name";
    private static final String TAG = "DownFileService";

    private BaseDownloadTask task;
    private String downPath;
    /**
     * Static, so it survives across service instances for as long as the process lives.
     */
    private static boolean isChecked;
    /**
     * One listener shared by every download; setting a new one replaces the old one for all
     * running tasks.
     */
    public static onDownloadListener listener;

    public interface onDownloadListener {

        void progress(String tag, int percent);

        void completed(BaseDownloadTask task);

        void onFailed(String tag, Throwable throwable);

    }


    public DownFileService() {
        super("DownLoadService");
    }

    /**
     * 开始下载游戏的方法
     *
     * @param context
     * @param packageName  包名
     * @param downloadLink 下载链接
     */
    public static void startDownload(Context context, String packageName, String downloadLink) {
        Intent intent = new Intent(context, DownFileService.class);
        intent.setAction(ACTION_DOWN_THIRD);
        intent.putExtra(PACKAGE_NAME, packageName);
        intent.putExtra(DOWNLOAD_LINK, downloadLink);
        // IntentService queues these intents and handles them one at a time on a worker thread.
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWN_THIRD.equals(action)) {
                String packageName = intent.getStringExtra(PACKAGE_NAME);
                final String downloadLink = intent.getStringExtra(DOWNLOAD_LINK);
                // Both extras are required; if either is missing or empty, a toast is shown and
                // nothing is downloaded.
                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(downloadLink)) {
                    handleDown(packageName, downloadLink);
                } else {
                    ToastUtil.showToast(getApplicationContext(), "下载地址出错了");
                }

                // Runs after the first download intent even when its extras were invalid.
                if (!isChecked) {
                    isChecked = true;
                    Utils.delete(getApplicationContext());
                }

            }
        }

    }

    /**
     * 下载文件，任务以包名为tag
     *
     * @param packageName
     * @param downloadLink
     */
    private void handleDown(String packageName, final String downloadLink) {
        // Setup runs before every download so getImpl works even on the first call in the process.
        FileDownloader.setup(getApplicationContext());
        downPath = AppUtils.getAppPath(getApplicationContext());

        File file = new File(downPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The path is treated as a directory and the library picks the file name. Up to 300
        // progress callbacks are sent, speed updates at least 400 ms apart, and two automatic
        // retries.
        task = FileDownloader.getImpl().create(downloadLink)
                .setPath(downPath, true)
                .setTag(packageName)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setAutoRetryTimes(2)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d(TAG, "paused: " + task.getUrl() + "\n soFarBytes->" + soFarBytes + "\n totalBytes" + totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        if (listener != null && task != null && totalBytes > 0) {
                            // Multiplying as a double avoids int overflow, since soFarBytes times
                            // 100 as an int exceeds its range past about 21 MB. Example: 1,500,000
                            // of 6,000,000 bytes gives 25.0, then 25, and 99.9 truncates to 99.
                            // Unknown sizes of zero or less are skipped.
                            double percent = (soFarBytes * 100.0) / totalBytes;
                            // The tag is the package name set in handleDown, so receivers can tell
                            // downloads apart.
                            listener.progress(task.getTag().toString(), (int) percent);

                        }

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Log.d(TAG, "completed: ");
                        if (listener != null) {
                            listener.completed(task);
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        if (task != null) {
                            Log.d(TAG, "paused: " + task.getUrl() + "\n soFarBytes->" + soFarBytes + "\n totalBytes" + totalBytes);
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        if (listener != null && task != null) {
                            Log.d(TAG, "paused: " + task.getUrl() + "\n Throwable->" + e);
                            // Failures are reported only when a listener is set; otherwise they
                            // are not even logged.
                            listener.onFailed(task.getTag().toString(), e);
                        }

                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        Log.d(TAG, "warn: " + task.getUrl());
                    }
                });

        // start returns without waiting, so onHandleIntent ends while the download continues and
        // reports through the listener.
        task.start();
    }

    public void pause() {
        // Acts only on the most recent task this instance started, and only while it is running.
        if (task.isRunning()) {
            task.pause();
        }
    }
}
