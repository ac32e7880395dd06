/*
 * ViewPager whose finger swiping can be turned off at runtime. One flag gates both touch handling
 * and interception, so when it is false the pager neither consumes nor intercepts touches and its
 * children get them. Calls that change the page in code are not gated.
 */
package com.norrono.library.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off.
 */
public class CustomScrollViewPager extends ViewPager {

    /**
     * Starts true, so the pager acts like a plain ViewPager until setScrollable(false) is called.
     */
    private boolean mScrollable = true;

    public CustomScrollViewPager(Context context) {
        super(context);
    }

    public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 是否可以拖拽 */
    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && short-circuits, so when swiping is off super never sees the event and ViewPager
        // starts no drag.
        return mScrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScrollable && super.onInterceptTouchEvent(ev);
    }
}
