/*
 * Two page helpers behind a lazily created shared instance: one enables or disables a button
 * together with a matching alpha, and the other opens a game detail page when the app's channel
 * data names a game.
 */
package com.obdetec.kindling.tools;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;

import com.norrono.library.util.Util;
import com.obdetec.kindling.activity.home.GameDetailActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 页面工具类
 */

public class WidgetTools {

    private static WidgetTools widgetTools;

    /**
     * Creates the instance on the first call and reuses it afterwards, without synchronization.
     */
    public static WidgetTools getInstance() {
        if (widgetTools == null) {
            widgetTools = new WidgetTools();
        }
        return widgetTools;
    }

    /**
     * 设置按钮状态,控制按钮是否可点击
     *
     * @param alpha 1.0为可点击,其他值不可点击
     */
    public void setButtonStatus(Button nextButton, float alpha) {
        try {
            // Only exactly 1.0f enables the button; 0.99f and 0.5f both disable it and set half
            // alpha.
            if (alpha == 1.0f) {
                nextButton.setAlpha(1.0f);
                nextButton.setEnabled(true);
            } else {
                nextButton.setAlpha(0.5f);
                nextButton.setEnabled(false);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 渠道信息中带有游戏ID时打开游戏详情并自动下载
     */
    public void checkDownloadGame(Context context) {
        try {
            String[] channelArray = Util.getChannelArray(context);
            // The third channel entry is read as the game ID; fewer than three entries, an empty
            // third entry or "0" open nothing.
            if (channelArray != null && channelArray.length >= 3 && !TextUtils.isEmpty(channelArray[2]) && !"0".equals(channelArray[2])) {
                String channelId = channelArray[2];
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("ID", channelId);
                // AUTO_DOWNLOAD receives the same ID value as ID.
                paramsMap.put("AUTO_DOWNLOAD", channelId);
                Tools.getInstance().intoParamIntent(context, GameDetailActivity.class, paramsMap);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

}
