/*
 * Starts, pauses, resumes and finishes APK downloads through the Aria library, then installs or
 * launches the downloaded game. Callers enter through singleDownload, which stops a running task
 * or hands off to singleDownFile. Both first check connectivity and, on mobile data, may show a
 * confirmation dialog; its confirm button saves a preference flag and re-enters singleDownload.
 * singleDownFile picks an action from the task's state and keeps the DbDownloadDao row for the URL
 * in step. ApkSearchUtils decides whether a finished file is installed, installable or must be
 * downloaded again.
 */
package com.obdetec.kindling.downloads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.AriaManager;
import com.arialyy.aria.core.download.DownloadTarget;
import com.arialyy.aria.core.inf.AbsEntity;
import com.norrono.library.dialog.AlertDialog;
import com.norrono.library.util.NetworkUtils;
import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.databases.DbDownloadDao;
import com.obdetec.kindling.databases.DbValue;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.RequestTools;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.download.MineProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

public class DownloadUtils {

    /**
     * Lazily created shared instance returned by getInstance, so every caller works with the same
     * mNetWorkDialog field.
     */
    private static DownloadUtils tools;

    private String TAG = DownloadUtils.class.toString();

    /**
     * Base folder for every single-file download: the external storage root followed by
     * /Kindling/. isInDownloadDir compares target paths against it.
     */
    private final String DOWNLOAD_FILE_DIR = Environment.getExternalStorageDirectory().getPath() + "/Kindling/";

    public static DownloadUtils getInstance () {
        if (tools == null) {
            tools = new DownloadUtils();
        }
        return tools;
    }

    /**
     * Dialog shown by checkNetwork, kept in a field so that both the cancel button and
     * netWorkSureClick can close it.
     */
    private Dialog mNetWorkDialog;
    /**
     * Returns true only when it has just shown the mobile-data confirmation dialog, that is, when
     * Wi-Fi is not connected and the first_flow_download preference is still empty. Once that flag
     * is saved the dialog never appears again and this returns false. An exception is logged and
     * also gives false, so the caller goes on.
     */
    public boolean checkNetwork(Context context, String url, String fileName, String filePath) {
        try {
            String  firstFlow = SharePreUtil.getString(context, "first_flow_download") ;
            if (!NetworkUtils.isWiFiConnected(context) && TextUtils.isEmpty(firstFlow)) {
                mNetWorkDialog = new AlertDialog.Builder(context).setContentView(R.layout.dialog_h5_close_view)
                        .setText(R.id.id_dialogContentView, "\u5f53\u524d\u4e3a\u6d41\u91cf\u662f\u5426\u7ee7\u7eed\u4e0b\u8f7d\uff1f")
                        .setOnClickListener(R.id.id_cancelView, view -> {
                            mNetWorkDialog.cancel();
                        })
                        .setOnClickListener(R.id.id_sureView, view -> {
                            netWorkSureClick(context, url, fileName, filePath);
                        })
                        .show();
                return true;
            }
        } catch (Exception ex) {
            Tools.getInstance().printLog(ex);
        }
        return false;
    }

    private void netWorkSureClick(Context context, String url, String fileName, String filePath) {
        try {
            // The flag must be saved before singleDownload runs. Otherwise checkNetwork would show
            // the dialog again and the download would never start.
            SharePreUtil.saveString(context, "first_flow_download", "FIRST_FLOW_DOWNLOAD");
            singleDownload(context, url, fileName, filePath);
            if (mNetWorkDialog != null) {
                mNetWorkDialog.cancel();
            }
        } catch (Exception ex) {
            Tools.getInstance().printLog(ex);
        }
    }

    /**
     *  根据状态选择下载
     * @param context
     * @param url
     * @param fileName
     * @param filePath
     */
    public void singleDownFile(Context context, String url, String fileName, String filePath){
        try {
            // When neither Wi-Fi nor mobile data is enabled, a toast is shown and the network
            // settings are opened. The cast requires context to be an Activity.
            if (!NetworkUtils.isWifiDataEnable(context) && !NetworkUtils.isMobileDataEnable(context)) {
                Tools.getInstance().myToast(context,"\u7f51\u7edc\u5f02\u5e38\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5\uff01",true);
                NetworkUtils.openSetting((Activity) context);
                return;
            }
            // When checkNetwork has just shown its dialog, the flag is still empty, so this
            // returns. The download then waits for the confirm button, which calls singleDownload
            // again.
            if (checkNetwork(context, url, fileName, filePath)) {
                String  firstFlow = SharePreUtil.getString(context, "first_flow_download") ;
                if (TextUtils.isEmpty(firstFlow)) {
                    return;
                }
            }

            // Sets Aria's private isConnectedNet field to true through reflection before the task
            // is loaded. A missing field is only printed and the download goes on; an
            // IllegalAccessException falls to the outer catch and ends the call.
            try {
                Field field = AriaManager.class.getDeclaredField("isConnectedNet");
                field.setAccessible(true);
                field.set(AriaManager.class, true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            // The saved file is always fileName plus .apk inside the download folder; for example,
            // fileName game gives Kindling/game.apk. The filePath argument is only stored in the
            // database row. A fileName such as ../x resolves outside the folder, so the call stops
            // here.
            String targetPath = DOWNLOAD_FILE_DIR + fileName + ".apk";
            if (!isInDownloadDir(targetPath)) {
                return;
            }

            DownloadTarget downloadTarget = Aria.download(context)
                    .load(url)     //读取下载地址
                    .useServerFileName(false)
                    .setFilePath(targetPath, false);
            // The action taken depends on the state Aria has recorded for this URL.
            int status = downloadTarget.getTaskState();

            // A waiting task is started. A database row is inserted only if none exists yet for
            // the URL, and the start is reported to the server and to analytics.
            if (status == AbsEntity.STATE_WAIT) {
                downloadTarget.start();
                if (TextUtils.isEmpty(DbDownloadDao.getInstance(context).searchValue(url))) {
                    DbDownloadDao.getInstance(context).insertValue(url, filePath, fileName);
                }
                RequestTools.getInstance().requestIndevice((Activity) context, getGameId(url));
                MobclickAgent.onEventObject(context, Constants.getInstance().DOWNLOAD_START, null);
                RequestTools.getInstance().requestDownloadStart(url);
            } else if (status == AbsEntity.STATE_STOP || status == AbsEntity.STATE_FAIL) {
                // A stopped or failed task resumes, and an existing row for the URL is marked
                // RUNNING.
                downloadTarget.resume();
                if (!TextUtils.isEmpty(DbDownloadDao.getInstance(context).searchValue(url))) {
                    DbDownloadDao.getInstance(context).updateDownloadStatus(url, DbValue.RUNNING);
                }
            } else if (status == AbsEntity.STATE_COMPLETE) {
                // For a finished task, the path is taken from Aria's entity rather than from
                // targetPath. The APK status then decides whether to open the game, install it or
                // download it again.
                String savePath = downloadTarget.getEntity().getFilePath();
                int apkStatus = getInstance().getFileApkStatus(savePath, context);
                if (apkStatus == ApkSearchUtils.INSTALLED) {
                    // 打开
                    MyFile myFile = getMyfile(savePath, context);
                    if (myFile != null) {
                        openGameApk(context, myFile.getPackageName());
                    }
                } else if (apkStatus == ApkSearchUtils.UNINSTALLED) {
                    // 安装
                    getInstance().installApk(context, savePath, url);
                } else {
                    // Any other status clears Aria's record so that start downloads the file from
                    // scratch. This includes -1, which is returned when the file cannot be read.
                    downloadTarget.removeRecord();
                    // 再次下载
                    downloadTarget.start();
                    // 下载开始
                    if (TextUtils.isEmpty(DbDownloadDao.getInstance(context).searchValue(url))) {
                        DbDownloadDao.getInstance(context).insertValue(url, filePath, fileName);
                    }
                    RequestTools.getInstance().requestIndevice((Activity) context, getGameId(url));
                }

                // The row is dropped once the game is opened or handed to the installer.
                // installApk may already have deleted it, and the searchValue check covers that
                // case.
                if ((apkStatus == ApkSearchUtils.INSTALLED || apkStatus == ApkSearchUtils.UNINSTALLED) && !TextUtils.isEmpty(DbDownloadDao.getInstance(context).searchValue(url))) {
                    DbDownloadDao.getInstance(context).deleteValue(url);
                }
            }
        } catch (Exception ex) {
            Tools.getInstance().printLog(ex);
        }
    }

    /**
     * 单文件下载
     *
     * @param url 下载地址
     * @param fileName  保存的文件名
     */
    public void singleDownload(Context context, String url, String fileName, String filePath) {
        try {
            if (!NetworkUtils.isWifiDataEnable(context) && !NetworkUtils.isMobileDataEnable(context)) {
                Tools.getInstance().myToast(context,"\u7f51\u7edc\u5f02\u5e38\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5\uff01",true);
                NetworkUtils.openSetting((Activity) context);
                return;
            }

            if (checkNetwork(context, url, fileName, filePath)) {
                String  firstFlow = SharePreUtil.getString(context, "first_flow_download") ;
                if (TextUtils.isEmpty(firstFlow)) {
                    return;
                }
            }

            // Only the URL is loaded here, which is enough to ask whether its task is running. The
            // save path is set later in singleDownFile.
            DownloadTarget downloadTarget = Aria.download(context)
                    .load(url);

            // Works as a toggle: a running task is stopped and its row marked STOPED; otherwise
            // singleDownFile starts, resumes or finishes the task. Because singleDownFile repeats
            // the connectivity checks, they run twice on this path.
            if (downloadTarget.isRunning()) {
                downloadTarget.stop();

                if (!TextUtils.isEmpty(DbDownloadDao.getInstance(context).searchValue(url))) {
                    DbDownloadDao.getInstance(context).updateDownloadStatus(url, DbValue.STOPED);
                }

            } else {
                singleDownFile(context, url, fileName, filePath);
            }
        } catch (Exception ex) {
            Tools.getInstance().printLog(ex);
        }
    }

    /**
     * 多文件下载
     *
     * @param urls      下载地址
     * @param fileNames 保存的文件名
     */
    public void mulDownload(Context context, String urls, String fileNames) {
        try {
            // urls and fileNames are each a single string, so the group holds one URL, saved as
            // fileNames inside the download folder. The same folder check as in singleDownFile
            // guards it.
            if (!isInDownloadDir(DOWNLOAD_FILE_DIR + fileNames)) {
                return;
            }
            Aria.download(context)
                    .loadGroup(Arrays.asList(urls))   //设置下载地址
                    .setDirPath(DOWNLOAD_FILE_DIR)  //设置文件保存的文件夹位置
                    .setSubFileName(Arrays.asList(fileNames))    //设置对应的下载子路
                    .setGroupAlias(fileNames)   //设置任务组别名
                    .unknownSize()              //如果不知道下载文件的大小，设置该属性，可以支持任务暂停后恢复下载
                    .start();    //添加并开始任务
        } catch (Exception ex) {
            Tools.getInstance().printLog(ex);
        }
    }

    /**
     * 安装下载完成的apk
     * @param context
     */
    public void installApk(Context context,String savePath, String url) {
        try {
            File file = new File(savePath);
            if (!file.exists()) {
                return;
            }

            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK lets the installer start even when context is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // 判断版本大于等于7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7.0, the file is shared as a content URI from the FileProvider with
                // authority <package>.provider instead of a file URI. Read permission is granted
                // to the receiving app, and the type comes from the ContentResolver.
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

                // 给目标应用一个临时授权
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, context.getContentResolver().getType(uri));
            } else {
                // Older versions take the plain file URI and a MIME type guessed from the file
                // extension by getMIMEType.
                intent.setDataAndType(Uri.fromFile(file), getMIMEType(file));
            }
            // A failure to start the installer is printed but does not skip the database cleanup
            // below.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Completion is reported only while a row for the URL still exists, so installing the
            // same file a second time sends no second event.
            if (!TextUtils.isEmpty(url)) {
                if (!TextUtils.isEmpty(DbDownloadDao.getInstance(context).searchValue(url))) {
                    DbDownloadDao.getInstance(context).deleteValue(url);
                    // 下载结束事件
                    MobclickAgent.onEventObject(context, Constants.getInstance().DOWNLOAD_COMPLETED, null);
                    RequestTools.getInstance().requestDownloadCompleted(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes .. segments and follows links, then
     * requires the target to start with the folder plus a separator. For example, Kindling2/a.apk
     * does not match Kindling/, and the folder itself is rejected. An IOException counts as
     * outside.
     */
    private boolean isInDownloadDir(String path) {
        try {
            String base = new File(DOWNLOAD_FILE_DIR).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException ex) {
            Tools.getInstance().printLog(ex);
            return false;
        }
    }

    /**
     * Takes the lowercased text after the last dot; for example, Game.APK gives apk. With no dot,
     * lastIndexOf returns -1, so the whole name is used. MimeTypeMap returns null for unknown
     * extensions.
     */
    public  String getMIMEType(File file) {

        String fileName = file.getName();
        /* 获取文件的后缀名 */
        String end = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
    }

    /**
     * 更改文件状态
     * @param view
     */
    public void updateViewStatus(View view, int status) {
        try {
            if (view instanceof MineProgressBar) {
                MineProgressBar progressBar = (MineProgressBar) view;

                // Maps numeric status codes to button labels: -1, 0 and 2 show continue, 1 shows
                // install, 3 shows download, and 4 to 6 show pause. Any other code, or a view that
                // is not a MineProgressBar, leaves the text unchanged.
                switch (status) {
                    case -1:
                    case 0:
                    case 2:
                        progressBar.setText(R.string.continues);
                        break;
                    case 1:
                        progressBar.setText(R.string.install);
                        break;
                    case 3:
                        progressBar.setText(R.string.download);
                        break;
                    case 4:
                    case 5:
                    case 6:
                        progressBar.setText(R.string.pause);
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception ex) {
            Tools.getInstance().printLog(ex);
        }
    }

    /**
     * Sets the button label from the APK status: open when installed, install when not installed,
     * and download for anything else, including -1 when the file cannot be read.
     */
    public void setDownloadViewText(String filePath, Context context, MineProgressBar progressBar) {
        try {
            int apkStatus = getInstance().getFileApkStatus(filePath, context);
            if (apkStatus == ApkSearchUtils.INSTALLED) {
                // 打开
                progressBar.setText(R.string.open);
            } else if (apkStatus == ApkSearchUtils.UNINSTALLED) {
                // 安装
                progressBar.setText(R.string.install);
            } else {
                progressBar.setText(R.string.download);
            }
        } catch (Exception ex) {
            Tools.getInstance().printLog(ex);
        }
    }

    /**
     * Returns ApkSearchUtils.doType for the package name read from the APK at savePath. It returns
     * -1 when the file yields no MyFile or any step throws, and callers treat -1 as needing a new
     * download.
     */
    public int getFileApkStatus(String savePath, Context context) {
        try {
            MyFile myFile = getMyfile(savePath, context);
            if (myFile != null) {
                ApkSearchUtils utils = new ApkSearchUtils(context);
                return utils.doType(context.getPackageManager(), myFile.getPackageName());
            }
        } catch (Exception ex) {
            Tools.getInstance().printLog(ex);
        }
        return -1;
    }

    /**
     * Reads the APK at savePath through ApkSearchUtils.findAPKFile and returns its MyFile, or null
     * when nothing is found or an exception is logged.
     */
    public MyFile getMyfile(String savePath, Context context) {
        try {
            File file = new File(savePath);
            ApkSearchUtils utils = new ApkSearchUtils(context);
            MyFile myFile = utils.findAPKFile(file);
            if (myFile != null) {
                return myFile;
            }
        } catch (Exception ex) {
            Tools.getInstance().printLog(ex);
        }
        return null;
    }

    /**
     * 打开游戏
     * @param context
     * @param packageName
     */
    public void openGameApk(Context context, String packageName) {
        try {
            // getLaunchIntentForPackage returns null when the package has no launchable activity
            // or is not installed; in that case nothing happens.
            Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

            if (mainIntent != null) {
                context.startActivity(mainIntent);
            }
        } catch (Exception ex) {
            Tools.getInstance().printLog(ex);
        }
    }

    /**
     * Returns the value of the last appid parameter in the URL. It keeps the text from the last
     * appid onward, splits it on &, and splits the first piece containing appid on =. For example,
     * ?a=1&appid=42&b=2 gives appid=42 and then 42. A null or empty URL, or one ending in appid
     * with no =, gives null.
     */
    public String getGameId(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("appid")) {
                String gameStr = url.substring(url.lastIndexOf("appid"));
                String[] strings = gameStr.split("&");
                if (strings != null && strings.length > 0) {
                    for (int i = 0; i < strings.length; i++) {
                        if (strings[i].contains("appid")) {
                            String[] keyValue = strings[i].split("=");
                            if (keyValue != null && keyValue.length >= 2) {
                                return keyValue[1];
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}
