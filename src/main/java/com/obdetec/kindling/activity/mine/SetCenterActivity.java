/*
 * Settings screen with three switches whose states are kept as strings in SharePreUtil. It also
 * has rows for checking updates, clearing the cache, changing the password and opening the about
 * page, plus a logout button. initData reads each stored switch value and shows it, defaulting to
 * on, and initEvent installs listeners that save the value each switch reports. Taps on the other
 * rows and the button are dispatched by view id in onClick.
 */
package com.obdetec.kindling.activity.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.norrono.library.util.SharePreUtil;
import com.norrono.library.util.Util;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.html.HtmlActivity;
import com.obdetec.kindling.activity.login.LoginActivity;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.tools.UpdateVersionTools;
import com.obdetec.kindling.widgets.mine.SetItemView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置中心
 */
public class SetCenterActivity extends KindlingActivity {
    /**
     * 消息推送
     */
    private SetItemView mMessagePushView;
    /**
     * 下载自动安装
     */
    private SetItemView mDownloadAutoInstallView;
    /**
     * 安装后自动删除安装包
     */
    private SetItemView mInstallAutoDelView;
    /**
     * 自动检查更新
     */
    private SetItemView mAutoInspectUpdateView;
    /**
     * 清理缓存
     */
    private SetItemView mClearCacheView;
    /**
     * 修改密码
     */
    private SetItemView mModifyPasswordView;
    /**
     * 关于我们
     */
    private SetItemView mAboutUsView;
    private Button mLoginExitButton;

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_set_center;
    }

    @Override
    protected void initView() {
        super.initView();
        try {
            mMessagePushView = findViewById(R.id.id_messagePushView);
            mDownloadAutoInstallView = findViewById(R.id.id_downloadAutoInstallView);
            mInstallAutoDelView = findViewById(R.id.id_installAutoDelView);
            mAutoInspectUpdateView = findViewById(R.id.id_autoInspectUpdateView);
            mClearCacheView = findViewById(R.id.id_clearCacheView);
            mModifyPasswordView = findViewById(R.id.id_modifyPasswordView);
            mAboutUsView = findViewById(R.id.id_aboutUsView);
            mLoginExitButton = findViewById(R.id.id_loginExitButton);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            String version = Util.getVersionName(this);
            // The update row shows the version name with a V prefix, so 1.2.0 becomes V1.2.0.
            String versionName = "V" + version;
            mAutoInspectUpdateView.getContent().setText(versionName);
            String messagePush = SharePreUtil.getString(this, Constants.getInstance().MESSAGE_PUSH);
            String downloadAutoInstall = SharePreUtil.getString(this, Constants.getInstance().DOWNLOAD_AUTO_INSTALL);
            String installAutoDelApk = SharePreUtil.getString(this, Constants.getInstance().INSTALL_AUTO_DEL_APK);
            // Only the exact stored string false turns a switch off; a null or empty value, or any
            // other text, shows it on.
            if (!TextUtils.isEmpty(messagePush) && "false".equals(messagePush)) {
                mMessagePushView.setToggleButtonState(false);
            } else {
                mMessagePushView.setToggleButtonState(true);
            }
            if (!TextUtils.isEmpty(downloadAutoInstall) && "false".equals(downloadAutoInstall)) {
                mDownloadAutoInstallView.setToggleButtonState(false);
            } else {
                mDownloadAutoInstallView.setToggleButtonState(true);
            }
            if (!TextUtils.isEmpty(installAutoDelApk) && "false".equals(installAutoDelApk)) {
                mInstallAutoDelView.setToggleButtonState(false);
            } else {
                mInstallAutoDelView.setToggleButtonState(true);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try {
            // Each switch listener saves the first string the view reports under that switch's
            // key; a call with no arguments saves nothing.
            mMessagePushView.setmListener(new EventListener() {
                @Override
                public void listener(String... s) {
                    try {
                        if (s != null && s.length > 0) {
                            SharePreUtil.saveString(SetCenterActivity.this, Constants.getInstance().MESSAGE_PUSH, s[0]);
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
            mDownloadAutoInstallView.setmListener(new EventListener() {
                @Override
                public void listener(String... s) {
                    try {
                        if (s != null && s.length > 0) {
                            SharePreUtil.saveString(SetCenterActivity.this, Constants.getInstance().DOWNLOAD_AUTO_INSTALL, s[0]);
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
            mInstallAutoDelView.setmListener(new EventListener() {
                @Override
                public void listener(String... s) {
                    try {
                        if (s != null && s.length > 0) {
                            SharePreUtil.saveString(SetCenterActivity.this, Constants.getInstance().INSTALL_AUTO_DEL_APK, s[0]);
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
            // These four rows and the exit button are dispatched by view id in onClick.
            mAutoInspectUpdateView.setOnClickListener(this);
            mClearCacheView.setOnClickListener(this);
            mModifyPasswordView.setOnClickListener(this);
            mAboutUsView.setOnClickListener(this);
            mLoginExitButton.setOnClickListener(this);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.id_autoInspectUpdateView:
                //检查更新
                UpdateVersionTools.getInstance().checkVersionByUser(this);
                break;
            case R.id.id_clearCacheView:
                //清除缓存
                try {
                    // Empties the app's internal cache directory but keeps the directory itself.
                    // The toast appears once clearFolder returns, since the result of each delete
                    // is not reported.
                    clearFolder(getCacheDir());
                    Tools.getInstance().myToast(this, "缓存已清除", true);
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
                break;
            case R.id.id_modifyPasswordView:
                //修改密码界面
                Tools.getInstance().intoIntent(this, ModifyPasswordActivity.class);
                break;
            case R.id.id_aboutUsView:
                //跳转到关于我们页面
                Map<String, Object> map = new HashMap<>();
                // The about page opens in HtmlActivity with its address and title under the URL
                // and TITLE keys.
                String aboutUs = "https://app.example/h5/#/pages/index/info?id=13&platform=android";
                map.put("URL", aboutUs);
                map.put("TITLE", getString(R.string.about_us));
                //跳转到html界面
                Tools.getInstance().intoParamIntent(this, HtmlActivity.class, map);
                break;
            case R.id.id_loginExitButton:
                //登录退出
                try {
                    // Logout removes the cached user info and stores an empty TOKEN_KEY before
                    // opening the login screen; if either step throws, the login screen is not
                    // opened.
                    DbCacheTools.getInstance().delUserInfo(this);
                    SharePreUtil.saveString(this, "TOKEN_KEY", "");
                    //跳转到登录界面
                    Tools.getInstance().intoIntent(this, LoginActivity.class);
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 删除文件夹里的全部内容，文件夹本身保留
     */
    private void clearFolder(File folder) {
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // deleted.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subdirectories are emptied first because File.delete removes a directory only
                // when it is empty, while plain files are deleted directly. For example,
                // cache/img/a.png is deleted first, then cache/img itself.
                if (file.isDirectory()) {
                    clearFolder(file);
                }
                file.delete();
            }
        }
    }

}
