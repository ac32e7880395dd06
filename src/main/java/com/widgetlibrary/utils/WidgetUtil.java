/*
 * Reads dimension resources as whole pixel sizes through one eagerly created shared instance.
 */
package com.widgetlibrary.utils;

import android.content.Context;

/**
 * 控件工具
 */
public class WidgetUtil {

    private static WidgetUtil mWidgetUtil = new WidgetUtil();

    public static WidgetUtil getInstance() {
        return mWidgetUtil;
    }

    /**
     * dimen资源转像素
     */
    public int getDimension(Context context, int dimenRes) {
        // getDimensionPixelSize converts the dimension to a whole pixel count.
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
