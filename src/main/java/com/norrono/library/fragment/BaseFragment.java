package com.norrono.library.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.norrono.library.entity.HttpParamsEntity;
import com.norrono.library.interfaces.HttpRequestCallback;
import com.norrono.library.util.Util;

/**
 * Fragment基类: a main-thread handler, the shared request entity and default hooks.
 * Subclasses inflate their own view and run initView/initData/initEvent.
 */
public abstract class BaseFragment extends Fragment
        implements View.OnClickListener, HttpRequestCallback {

    /** The request entity shared by this fragment's requests. */
    protected HttpParamsEntity httpParamsEntity = new HttpParamsEntity();

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onHandleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void initView(View view) {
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

    /** Shows the message as a toast unless it is empty or the fragment is detached. */
    @Override
    public void onRequestFail(final String msg, int code) {
        final Activity activity = getActivity();
        if (activity != null && !TextUtils.isEmpty(msg)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.showTextToast(activity, msg);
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
}
