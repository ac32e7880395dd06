/*
 * ProgressBar with a helper that shows it; hiding it again is left to the ordinary setVisibility
 * call.
 */
package com.norrono.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载进度条 (type of BaseActivity.mLoadingBar).
 */
public class LoadingBar extends ProgressBar {

    public LoadingBar(Context context) {
        super(context);
    }

    public LoadingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showProgressBar() {
        setVisibility(VISIBLE);
    }
}
