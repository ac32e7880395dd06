package com.norrono.library.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norrono.library.ExitApplication;
import com.norrono.library.entity.HttpParamsEntity;
import com.norrono.library.interfaces.HttpRequestCallback;
import com.norrono.library.util.Util;
import com.norrono.library.widget.LoadingBar;

/**
 * Activity基类: keeps the activity stack, a main-thread handler and the shared request entity.
 * Subclasses set their own content view and run initView/initData/initEvent.
 */
public abstract class BaseActivity extends FragmentActivity
        implements View.OnClickListener, HttpRequestCallback {

    /** The request entity shared by this activity's requests. */
    protected HttpParamsEntity httpParamsEntity;
    /** Optional loading indicator; null unless a subclass sets it. */
    protected LoadingBar mLoadingBar;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onHandleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpParamsEntity = new HttpParamsEntity();
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        ExitApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** 设置右滑关闭; runs before super.onCreate. No swipe-back library here, so a hook only. */
    protected void initSwipeBackFinish() {
    }

    public boolean isSupportSwipeBack() {
        return true;
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initEvent() {
    }

    /** 处理请求返回的数据 (on the UI thread). */
    protected void serviceJsonData(String json) {
    }

    @Override
    public void onRequestSuccess(String value) {
    }

    /** Shows the message as a toast unless it is empty. */
    @Override
    public void onRequestFail(final String msg, int code) {
        if (!TextUtils.isEmpty(msg)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.showTextToast(BaseActivity.this, msg);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }

    /** 处理数据回调到主线程中 */
    protected void onHandleMessage(Message msg) {
    }

    protected void sendMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    /** 设置状态栏颜色; a transparent colour lets the content draw under the status bar. */
    protected void setStatusBarColor(int colorRes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        int color = getResources().getColor(colorRes);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Color.alpha(color) == 0) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
