/*
 * Base class under a second package name that adds nothing of its own. Its three constructors all
 * lead to the three-argument KindlingLinearLayout constructor, passing null attributes and style 0
 * when the caller gives none.
 */
package com.widgetlibrary.basepackage;

import android.content.Context;
import android.util.AttributeSet;

import com.obdetec.kindling.basepackage.KindlingLinearLayout;

/**
 * 控件基类。与 KindlingLinearLayout 共用同一实现：构造时把 getResourceId() 的布局填充进自身，
 * 并提供 mContext 和默认的 onClick。
 */
public abstract class BaseLinearLayout extends KindlingLinearLayout {

    public BaseLinearLayout(Context context) {
        this(context, null);
    }

    public BaseLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
