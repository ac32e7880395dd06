/*
 * Two status-bar helpers: one switches the light-status-bar flag that picks the icon and text
 * colour, and the other reads the status bar height from the system dimension.
 */
package com.norrono.library.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

/**
 * 状态栏工具
 */
public class ToolBarUtils {

    /** white: light (white) status bar text; otherwise dark text. */
    public static void setStatusTextColor(boolean white, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (white) {
                // Only the light-status-bar bit changes; any other system UI flags already set on
                // the decor view are kept. Below Android 6.0 nothing happens.
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /** Status bar height in px, 0 if unknown. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
