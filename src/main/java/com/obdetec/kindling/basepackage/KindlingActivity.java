/*
 * Base activity for screens. onCreate applies an orientation workaround on API 26, enables
 * swipe-back, sets white status-bar text, inflates the getResouceLayoutId layout, and then runs
 * initView, initData and initEvent in that order. A successful network response is passed to
 * serviceJsonData on the UI thread. The @Download methods are empty hooks that the download
 * listener proxy in this package calls.
 */
package com.obdetec.kindling.basepackage;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.download.DownloadTask;
import com.norrono.library.activities.BaseActivity;
import com.norrono.library.util.ToolBarUtils;
import com.obdetec.kindling.tools.Tools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @Describe KindlingActivity基类
 * @Function KindlingActivity基类
 */
public abstract class KindlingActivity extends BaseActivity {

    //日志
    private String TAG = KindlingActivity.class.toString();

    /**
     * Order matters. The orientation fix runs before super.onCreate, only on Android 8.0 (API 26),
     * and only for translucent or floating windows. Swipe-back is also set before super.onCreate.
     * Any exception is logged and skips the remaining steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            //处理8.0 透明Activity的问题 在getRequestedOrientation之前调用
            if(android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
                if(isTranslucentOrFloating()){
                    fixOrientation();
                }
            }
            initSwipeBackFinish();//设置右滑关闭
            super.onCreate(savedInstanceState);
            //设置白色字体
            ToolBarUtils.setStatusTextColor(true,this);
            // The content view is set before init so that initView can find its views.
            setContentView(getResouceLayoutId());
            init();
        }catch (Exception ex){
            Tools.getInstance().printLog(ex);
        }
    }

    /**
     * 初始化
     */
    private void init(){
        // Runs initView, then initData, then initEvent. An exception is logged and stops the later
        // steps.
        try {
            initView();
            initData();
            initEvent();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 处理8.0不能设置SCREEN_ORIENTATION_BEHIND的问题
     * @return
     */
    private boolean fixOrientation(){
        try {
            // Uses reflection on Activity's private mActivityInfo field to set the requested
            // orientation to UNSPECIFIED. Any failure, such as a missing field, is printed and
            // returns false.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo)field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean isTranslucentOrFloating(){
        boolean isTranslucentOrFloating = false;
        try{
            // Reads the internal Window styleable array and passes the resulting attributes to the
            // hidden static ActivityInfo.isTranslucentOrFloating. If any reflective step fails,
            // the result stays false and fixOrientation is skipped.
            int[] styleableRes = (int[])Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean)m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        }catch (Exception e){
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }
    /**
     * 处理数据回调到主线程中
     * @param msg
     */
    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    /**
     * 网络请求成功回调
     * @param value
     */
    @Override
    public void onRequestSuccess(final String value) {
        super.onRequestSuccess(value);
        try {
            // serviceJsonData always runs on the UI thread. Unlike KindlingFragment, empty values
            // are passed through, and exceptions from serviceJsonData are printed rather than
            // logged through Tools.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        serviceJsonData(value);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }catch (Exception ex){
            Tools.getInstance().printLog(ex);
        }
    }

    /**
     * 网络请求失败回调
     * @param msg
     * @param code
     */
    @Override
    public void onRequestFail(String msg,int code) {
        super.onRequestFail(msg,code);
    }

    @Download.onWait
    void onWait(DownloadTask task) {
        if (task != null) {
            task.getKey().equals("");
        }
    }

    /**
     * 布局资源ID
     */
    protected abstract int getResouceLayoutId();

    /**
     * Empty hooks for download events; subclasses override them to react to their tasks.
     */
    @Download.onPre protected void onPre(DownloadTask task) {
    }
    @Download.onTaskRunning
    protected void running(DownloadTask task) {
    }
    @Download.onTaskCancel
    void taskCancel(DownloadTask task) {
    }
    @Download.onTaskComplete
    void taskComplete(DownloadTask task) {
    }
    @Download.onTaskFail
    void taskFail(DownloadTask task,Exception e) {
    }
    @Download.onTaskResume
    void taskResume(DownloadTask task) {
    }
    @Download.onTaskStart void taskStart(DownloadTask task) {

    }
    @Download.onTaskStop
    void taskStop(DownloadTask task) {
    }
}
