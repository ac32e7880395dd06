/*
 * Scans the direct children of a directory for APK archives and stores one MyFile model per
 * archive in a map kept by the instance. findAPKFile reads an archive's package info, icon and
 * version through PackageManager. doType compares the archive's versionCode with the installed
 * package to classify it as INSTALLED, UNINSTALLED or INSTALLED_UPDATE. The two scan methods
 * differ only in the map key, file path or package name. The map accumulates across calls, and
 * callers read it with getMyFiles.
 */
package com.obdetec.kindling.downloads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkSearchUtils {
    private final String TAG = ApkSearchUtils.class.getName();
    private Context context;
    /**
     * Results accumulate across scans; an entry with an existing key replaces the earlier one. If
     * setMyFiles stores null, the scan methods create a new map.
     */
    private Map<String, MyFile> myFiles = new HashMap<String, MyFile>();

    /**
     * Status codes stored through setInstalled; findAPKFile can also store -1.
     */
    public static final int INSTALLED = 0;
    public static final int UNINSTALLED = 1;
    public static final int INSTALLED_UPDATE = 2;

    public ApkSearchUtils(Context context) {
        this.context = context;
    }


    public Map<String, MyFile> getMyFiles() {
        return myFiles;
    }

    public void setMyFiles(Map<String, MyFile> myFiles) {
        this.myFiles = myFiles;
    }

    /**
     * 遍历目录下的文件，以文件路径为key保存APK
     *
     * @param file
     */
    public void findAllapkFile(File file) {

        // listFiles returns null when the argument is not a readable directory, which the check
        // below treats as an empty scan; subdirectories are not descended into.
        File[] files = file.listFiles();
        if (myFiles == null) {
            myFiles = new HashMap<String, MyFile>();
        }

        if (files != null && files.length > 0) {
            for (File child : files) {
                MyFile apk = findAPKFile(child);
                if (apk != null) {
                    // Keyed by absolute path, so rescanning the same directory refreshes entries
                    // instead of duplicating them.
                    myFiles.put(apk.getFilePath(), apk);
                }
            }
        }

    }

    public void findDownloadFinishFile(List<Map<String, Object>> path_list) {
        // A null or empty list returns at once.
        if (path_list == null || path_list.size() <= 0) {
            return;
        }
        if (myFiles == null) {
            myFiles = new HashMap<String, MyFile>();
        }
        int size = path_list.size();

        for (int i = 0; i < size; i++) {
        }
    }

    /**
     * 根据文件返回MODEL. *
     *
     * @param apkFile
     * @return
     */

    public MyFile findAPKFile(File apkFile) {

        // Directories and missing paths give null, so callers skip them.
        if (apkFile.isFile()) {
            String fileName = apkFile.getName();
            MyFile myfile = new MyFile();
            if (fileName != null) {
                String path = apkFile.getAbsolutePath();
                if (TextUtils.isEmpty(path)) {
                    return null;
                }

                PackageManager pm = context.getPackageManager();
                // Files that are not valid APK archives yield null package info and are skipped.
                PackageInfo packageInfo = pm.getPackageArchiveInfo(path,
                        PackageManager.GET_ACTIVITIES);
                if (packageInfo == null) {
                    return null;
                }
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                /* 获取应用程序的Icon图标 */
                appInfo.sourceDir = path;
                // Pointing both source paths at the archive lets loadIcon read the icon from the
                // uninstalled file instead of a default icon.
                appInfo.publicSourceDir = path;
                myfile.setApk_icon(appInfo.loadIcon(pm));
                String packageName = packageInfo.packageName;

                myfile.setPackageName(packageName);

                myfile.setFilePath(apkFile.getAbsolutePath());
                myfile.setVersionName(packageInfo.versionName);
                int versionCode = packageInfo.versionCode;
                myfile.setVersionCode(versionCode);
                int type = doType(pm, packageName, versionCode);
                myfile.setInstalled(type);
            } else {
                myfile.setInstalled(-1);
            }

            return myfile;
        }
        return null;
    }

    /**
     * @param pm
     * @param packageName
     * @param versionCode
     * @return
     */
    public int doType(PackageManager pm, String packageName, int versionCode) {

        // Example: an archive with versionCode 5 against an installed versionCode 3 gives
        // INSTALLED_UPDATE; installed 5 or 7 gives INSTALLED. A package that is not installed
        // throws and falls through to UNINSTALLED, and so does an empty name.
        try {
            if (!android.text.TextUtils.isEmpty(packageName)) {
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                if (info != null) {
                    // 说明已经安装
                    if (info.versionCode < versionCode) {
                        return INSTALLED_UPDATE;
                    } else {
                        return INSTALLED;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return UNINSTALLED;
    }

    /**
     * Version-blind check: any installed version counts as INSTALLED. The name is passed on
     * without an emptiness check.
     */
    public int doType(PackageManager pm, String packageName) {
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                return INSTALLED;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return UNINSTALLED;
    }

    /**
     * packageName为key *
     *
     * @param file
     */
    public void findAllapkFileSavePackage(File file) {

        File[] files = file.listFiles();
        if (myFiles == null) {
            myFiles = new HashMap<String, MyFile>();
        }

        if (files != null && files.length > 0) {
            for (File child : files) {
                MyFile apk = findAPKFile(child);
                if (apk != null) {
                    // Keyed by package name, so when two archives share a package only the one
                    // listed last is kept.
                    myFiles.put(apk.getPackageName(), apk);
                }
            }
        }

    }


}
