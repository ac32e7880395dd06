package com.obdetec.kindling.gamepackage;

import android.content.Context;

/**
 * Stand-in for the MSA (移动安全联盟) OAID SDK helper: that device service is not available here,
 * so getDeviceIds always reports "not supported" with an empty OAID.
 */
public class MiitHelper {

    public void getDeviceIds(Context context, AppIdsUpdater updater) {
        if (updater != null) {
            updater.OnIdsAvailed(false, "");
        }
    }

    public interface AppIdsUpdater {
        void OnIdsAvailed(boolean isSupported, String oaid);
    }
}
