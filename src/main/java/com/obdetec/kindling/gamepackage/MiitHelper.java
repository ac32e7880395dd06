package com.obdetec.kindling.gamepackage;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the MSA (移动安全联盟) OAID SDK helper: that device service is not available here,
 * so getDeviceIds reports "supported" with an id derived from this device (its ANDROID_ID and
 * build fingerprint), the same on every call.
 */
public class MiitHelper {

    public void getDeviceIds(Context context, AppIdsUpdater updater) {
        if (updater != null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String device = androidId + "/" + Build.FINGERPRINT;
            updater.OnIdsAvailed(true, UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString());
        }
    }

    public interface AppIdsUpdater {
        void OnIdsAvailed(boolean isSupported, String oaid);
    }
}
