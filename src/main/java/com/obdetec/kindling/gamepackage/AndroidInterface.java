/*
 * Downloads an APK from a given address through DownFileService and installs it when the download
 * completes, holding its Context only weakly. Constructing an instance registers it as the
 * service's single static listener, so only the most recently constructed instance receives
 * progress, failure and completion callbacks until onDestory clears that slot. InstallAPP records
 * the app's own package name as the key for the download, and the progress and failure callbacks
 * act only when the reported name matches that key.
 */
package com.obdetec.kindling.gamepackage;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.obdetec.kindling.downloads.DownFileService;
import com.obdetec.kindling.tools.Tools;
import com.xianwan.sdklibrary.constants.Constants;
import com.xianwan.sdklibrary.utils.AppUtils;
import com.xianwan.sdklibrary.utils.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class AndroidInterface implements DownFileService.onDownloadListener {
    private String packageName;
    /**
     * Weak so that the static listener slot in DownFileService does not keep an Activity alive;
     * each use re-reads get() and stops when it is null.
     */
    private WeakReference<Context> mContext;

    public AndroidInterface(Context context) {
        this.mContext = new WeakReference<>(context);
        DownFileService.listener = this;
    }

    public void InstallAPP(String InstallAppData) {
        if (mContext.get() == null) {
            return;
        }
        if (TextUtils.isEmpty(InstallAppData)) {
            ToastUtil.showToast(mContext.get(), "下载地址出错");
            return;
        }
        // When both checks hold, the download is not started at all; the user is pointed to the
        // settings screen and InstallAPP has to be called again afterwards.
        if (AppUtils.verCodeInMQ() && AppUtils.lacksPermissions(mContext.get(), Constants.STORAGE_PERMISSIONS)) {
            openAppDetails();
            return;
        }
        // This package name is passed to the service and also kept for comparison with the name
        // reported in later callbacks.
        packageName = mContext.get().getPackageName();
        DownFileService.startDownload(mContext.get(), packageName, InstallAppData);
    }

    //打开应用的Settings，让用户手动授予权限
    private void openAppDetails() {
        if (mContext.get() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext.get());
        builder.setMessage("你还未获取存储权限，现在获取？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.jumpPermissionSetting(mContext.get());
            }
        });
        // A null listener lets the cancel button just dismiss the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    public void progress(String downPackageName, int percent) {
        try {
            if (TextUtils.equals(packageName, downPackageName)) {
                if (percent > 0 && percent <= 100) {
                    AppUtils.runInUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    public void onFailed(String downPackageName, Throwable e) {
        try {
            if (TextUtils.equals(packageName, downPackageName)) {
                AppUtils.runInUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                if (mContext.get() == null) {
                    return;
                }
                ToastUtil.showToast(mContext.get(), "下载失败");
            }
        } catch (Exception e1) {
            Tools.getInstance().printLog(e1);
        }
    }

    /**
     * Unlike the other callbacks, completion is not filtered by package name; any finished task
     * reported to this listener is installed from its path and file name.
     */
    @Override
    public void completed(BaseDownloadTask task) {
        if (task != null) {
            try {
                AppUtils.runInUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

                String fileName = task.getFilename();
                String path = task.getPath();
                if (mContext.get() == null) {
                    return;
                }

                // The APK is located as the file named by getFilename() inside the directory given
                // by getPath().
                AppUtils.installAPK(mContext.get(), new File(path, fileName));
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

    /**
     * Drops the Context and empties the static listener slot, so later callbacks from the service
     * reach no instance.
     */
    public void onDestory() {
        if (mContext != null) {
            mContext.clear();
            mContext = null;
        }

        DownFileService.listener = null;
    }
}
