/*
 * Answers connectivity questions through the system ConnectivityManager; a network counts only if
 * its NetworkInfo exists and reports connected. isWiFiConnected checks the active network, while
 * the Wi-Fi and mobile checks ask for a network of that type whether or not it is active.
 */
package com.norrono.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络状态
 */
public class NetworkUtils {

    private static boolean isConnected(NetworkInfo info) {
        return info != null && info.isConnected();
    }

    private static ConnectivityManager getManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The active network is Wi-Fi. */
    public static boolean isWiFiConnected(Context context) {
        NetworkInfo info = getManager(context).getActiveNetworkInfo();
        // isConnected checks for null first, so getType is never called on a null info.
        return isConnected(info) && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** A Wi-Fi network is connected. */
    public static boolean isWifiDataEnable(Context context) {
        return isConnected(getManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI));
    }

    /** A mobile data network is connected. */
    public static boolean isMobileDataEnable(Context context) {
        return isConnected(getManager(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
    }

    /** 打开网络设置 */
    public static void openSetting(Activity activity) {
        try {
            // The exception is caught in case no activity handles the settings intent, and nothing
            // is shown to the user.
            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
