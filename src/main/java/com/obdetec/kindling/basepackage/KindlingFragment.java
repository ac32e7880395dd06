/*
 * Base fragment. onCreateView inflates the getResourceId layout without attaching it, then runs
 * initView(view), initData and initEvent in that order; an inflation failure makes it return a
 * null view. onRequestSuccess moves to the host activity's UI thread and calls serviceJsonData
 * only for a non-empty response. The other lifecycle overrides only call super.
 */
package com.obdetec.kindling.basepackage;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrono.library.fragment.BaseFragment;
import com.obdetec.kindling.tools.Tools;

/**
 * @Describe Fragment基类
 * @Function Fragment基类
 */
public abstract class KindlingFragment extends BaseFragment{

    /**
     * Static, so a single value is shared by every subclass. Nothing in this class assigns it.
     */
    protected static KindlingFragment mFragment = null;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        try{
            // attachToRoot is false because the FragmentManager adds the returned view to the
            // container itself.
            View view = inflater.inflate(getResourceId(),container,false);
            initial(view);
            return view;
        }catch (Exception ex){
            Tools.getInstance().printLog(ex);
            // A null return means the fragment shows no UI.
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 各种初始化
     */
    private void initial(View view){
        try{
            initView(view);
            initData();
            initEvent();
        }catch (Exception ex){
            Tools.getInstance().printLog(ex);
        }
    }

    /**
     * 布局资源ID
     */
    protected abstract int getResourceId();

    protected  void initView(View view){
        super.initView(view);
    }
    protected  void initData(){
        super.initData();
    }
    protected  void initEvent(){
        super.initEvent();
    }

    @Override
    public void onRequestFail(String msg,int code) {
        super.onRequestFail(msg,code);
    }

    @Override
    protected void serviceJsonData(String value) {
        super.serviceJsonData(value);
    }

    @Override
    public void onRequestSuccess(final String value) {
        super.onRequestSuccess(value);
        try {
            // getActivity() is null once the fragment is detached; the resulting exception is
            // logged and the response is dropped.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null or empty response is skipped, so serviceJsonData always receives
                        // text.
                        if (!TextUtils.isEmpty(value)){
                            serviceJsonData(value);
                        }
                    }catch (Exception ex){
                        Tools.getInstance().printLog(ex);
                    }
                }
            });
        }catch (Exception ex){
            Tools.getInstance().printLog(ex);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
