/*
 * Converts dp to whole pixels using the system display density, rounded to the nearest pixel.
 */
package com.widgetlibrary.utils;

import android.content.res.Resources;

/**
 * dp与px转换
 */
public class DensityUtil {

    public static int dip2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
