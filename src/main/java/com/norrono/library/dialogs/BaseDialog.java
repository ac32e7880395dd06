/*
 * Gives dialogs a fixed setup order: onCreate may force the window width, then calls initView,
 * initData and initEvent, which subclasses override. Every constructor keeps the context, and only
 * the three-argument one sets a width.
 */
package com.norrono.library.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * 对话框基类: subclasses set their content view, then call super.onCreate, which runs
 * initView → initData → initEvent.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    protected Context mContext;
    private int mWidthPixels;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /** widthPixels: the window width in px. */
    public BaseDialog(Context context, int themeResId, int widthPixels) {
        this(context, themeResId);
        mWidthPixels = widthPixels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A width of zero or less leaves the theme's width alone; e.g. 600 makes the window 600 px
        // wide before any init hook runs.
        if (mWidthPixels > 0) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = mWidthPixels;
            getWindow().setAttributes(params);
        }
        initView();
        initData();
        initEvent();
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initEvent() {
    }

    @Override
    public void onClick(View v) {
    }
}
