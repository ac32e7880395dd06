/*
 * Stand-in for the Xianwan ad wall's XWADPage. The ad service is not rebuilt here, so opening the
 * wall only logs that it is not available.
 */
package com.xianwan.sdklibrary.helper;

import android.util.Log;

public class XWADPage {

    public static void jumpToAD(XWADPageConfig config) {
        Log.i("XWADPage", "ad wall \"" + config.actionBarTitle + "\" (page type " + config.pageType
                + ") for user " + config.userId + " (OAID " + config.msaOAID + ") is not available in this build");
    }
}
