/*
 * Reacts to connectivity-change broadcasts by pausing, resuming or starting the game downloads
 * recorded in DbDownloadDao. The last seen connection type is kept in shared preferences, so
 * repeated broadcasts for the same type do nothing. On a switch to mobile data with pending rows,
 * checkNetwork may ask the user whether to continue. The answer is stored in mDialogClickStatus.
 * handleNetWork is called either directly or from the dialog buttons, and it reads that value
 * together with mNetStatus to decide what to do with each task.
 */
package com.obdetec.kindling.receiver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.AriaManager;
import com.arialyy.aria.core.download.DownloadTarget;
import com.norrono.library.dialog.AlertDialog;
import com.norrono.library.util.NetworkUtils;
import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.databases.DbDownloadDao;
import com.obdetec.kindling.databases.DbValue;
import com.obdetec.kindling.downloads.DownloadUtils;
import com.obdetec.kindling.tools.Tools;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * 网络状态改变的接收者
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    private Dialog mNetWorkDialog;
    /**
     * Connection state from the latest broadcast, kept so the dialog click handlers can pass it to
     * handleNetWork after onReceive has returned.
     */
    private int mNetStatus;
    /**
     * -1 until a decision is made, 1 to continue downloading on mobile data, 0 when the user chose
     * cancel; handleNetWork stops tasks only for 0 on mobile.
     */
    private int mDialogClickStatus;
    private final int NETWORK_NONE = -100;
    private final String NETWORK_STATUS_KEY = "network_status_key";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //调用getNetWorkState()方法得到一个状态值例如：-100、1、2 分别代表 无网络、流量网络、WiFi网络
                int netWorkState = getNetWorkState(context);
                mNetStatus = netWorkState;
                // Reset on every broadcast so a choice from an earlier dialog never carries over.
                mDialogClickStatus = -1;

                if (netWorkState == 2) {
                    String networkStatus = SharePreUtil.getString(context, NETWORK_STATUS_KEY);
                    // Only a change to Wi-Fi acts; for example, a second Wi-Fi broadcast with
                    // "NETWORK_WIFI" already stored skips handleNetWork.
                    if (TextUtils.isEmpty(networkStatus) || !networkStatus.equals("NETWORK_WIFI")) {
                        handleNetWork(context, netWorkState);
                        SharePreUtil.saveString(context, NETWORK_STATUS_KEY, "NETWORK_WIFI");
                    }
                } else if (netWorkState == 1) {
                    String networkStatus = SharePreUtil.getString(context, NETWORK_STATUS_KEY);
                    if (TextUtils.isEmpty(networkStatus) || !networkStatus.equals("NETWORK_MOBILE")) {
                        // Saved before any decision, so further mobile broadcasts skip the dialog
                        // until another state is stored.
                        SharePreUtil.saveString(context, NETWORK_STATUS_KEY, "NETWORK_MOBILE");
                        List<Map<String, Object>> list = DbDownloadDao.getInstance(context).searchList();
                        if (list != null && list.size() > 0) {
                            String message = "当前为流量是否继续下载？";
                            // checkNetwork returns true only when it shows the dialog; otherwise,
                            // for instance once first_flow_download has been set by confirming,
                            // downloads continue at once with status 1.
                            if (!checkNetwork(context, message)) {
                                mDialogClickStatus = 1;
                                handleNetWork(context, netWorkState);
                            }
                        }
                    }

                } else if (netWorkState == NETWORK_NONE) {
                    // Clearing the key makes the next Wi-Fi or mobile connection count as a
                    // change.
                    SharePreUtil.saveString(context, NETWORK_STATUS_KEY, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 判断网络连接状态，1代表流量状态下，2表示Wifi状态，-100表示无网络
    private int getNetWorkState(Context context) {
        // 得到连接管理器对象
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A connected network of any other type matches neither inner branch and falls through
            // to the final return, so it is treated like no network.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 2;
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return 1;
                }
            } else {
                return NETWORK_NONE;
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
        return NETWORK_NONE;
    }

    //开启下载
    private void handleNetWork(Context context, int networkStatus) {
        try {
            Field field = null;
            try {
                field = AriaManager.class.getDeclaredField("isConnectedNet");
                field.setAccessible(true);//修改访问控制权限
                // Sets the Aria manager's private isConnectedNet field to true via reflection
                // before tasks are started or resumed.
                field.set(AriaManager.class, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            if (context != null) {
                List<Map<String, Object>> list = DbDownloadDao.getInstance(context).searchList();
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> map = list.get(i);
                    String downLoadUrl = Tools.getInstance().getString(map.get("downpath"));//获取下载地址
                    String gameName = Tools.getInstance().getString(map.get("gamename"));
                    String iconUrl = Tools.getInstance().getString(map.get("icon"));
                    String downloadStatus = Tools.getInstance().getString(map.get("download_status"));//获取返回的数据的下载状态
                    // A task state of 0 is treated as Aria having no task for this URL, so the
                    // recorded download is first handed to DownloadUtils; the stop or resume below
                    // then acts on the same target.
                    DownloadTarget downloadTarget = Aria.download(context).load(downLoadUrl);
                    //如果任务没有交给aria
                    if (downloadTarget.getTaskState() == 0) {
                        DownloadUtils.getInstance().singleDownload(context, downLoadUrl, gameName, iconUrl);
                    }
                    // Example: on a switch to mobile with one pending row, the user presses
                    // cancel, so status 0 with state 1 stops that task; on Wi-Fi only rows whose
                    // stored status equals DbValue.RUNNING are resumed, whatever
                    // mDialogClickStatus holds.
                    if (networkStatus == 1 && mDialogClickStatus == 0) {//如果网络状态是流量，并且在提示框点击取消
                        downloadTarget.stop();
                    } else if (networkStatus == 2 && !TextUtils.isEmpty(downloadStatus) && downloadStatus.equals(DbValue.RUNNING)) {
                        //如果本次下载状态是wifi网络，并且要继续开始任务
                        downloadTarget.resume();
                    }
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 流量提示框
     */
    public boolean checkNetwork(Context context, String message) {
        try {
            String firstDownload = SharePreUtil.getString(context, "first_flow_download");
            // The dialog appears only when not on Wi-Fi and only while first_flow_download is
            // empty.
            if (!NetworkUtils.isWiFiConnected(context) && TextUtils.isEmpty(firstDownload)) {
                mNetWorkDialog = new AlertDialog.Builder(context)
                        .setContentView(R.layout.dialog_h5_close_view)
                        .setText(R.id.id_dialogContentView, message)
                        .setOnClickListener(R.id.id_cancelView, v -> netWorkCancelClick(context))
                        .setOnClickListener(R.id.id_sureView, v -> netWorkSureClick(context))
                        .show();
                return true;
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
        return false;
    }

    private void netWorkSureClick(Context context) {
        try {
            // Storing the marker suppresses the dialog on later switches to mobile data.
            SharePreUtil.saveString(context, "first_flow_download", "FIRST_FLOW_DOWNLOAD");
            mDialogClickStatus = 1;
            handleNetWork(context, mNetStatus);
            if (mNetWorkDialog != null) {
                mNetWorkDialog.cancel();
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    private void netWorkCancelClick(Context context) {
        try {
            // Cancel keeps the marker empty, so the dialog is shown again on the next switch to
            // mobile data.
            SharePreUtil.saveString(context, "first_flow_download", "");
            mDialogClickStatus = 0;
            handleNetWork(context, mNetStatus);
            if (mNetWorkDialog != null) {
                mNetWorkDialog.cancel();
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

}
