/*
 * Holds the details of one local APK file: icon, package name, path, version name and code, and
 * install state. Every field has a setter, but only the package name and file path can be read
 * back through getters here.
 */
package com.obdetec.kindling.downloads;

import android.graphics.drawable.Drawable;

/**
 * 本地APK文件的信息
 */
public class MyFile {

    private Drawable apk_icon;
    private String packageName;
    private String filePath;
    private String versionName;
    /**
     * The version code is kept as a separate int, next to the readable version name.
     */
    private int versionCode;
    /**
     * 安装状态：0已安装 1未安装 2已安装可更新 -1未知
     */
    private int installed;

    public void setApk_icon(Drawable apk_icon) {
        this.apk_icon = apk_icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setInstalled(int installed) {
        this.installed = installed;
    }
}
