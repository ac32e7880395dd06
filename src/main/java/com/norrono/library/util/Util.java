/*
 * Stateless helpers for app metadata, package version, text-to-number conversion, image loading,
 * connectivity, toasts and external intents. Many methods catch their own exceptions and return an
 * empty string, zero or false instead, so callers get a value rather than a crash. postCatched
 * only writes to the log.
 */
package com.norrono.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;

/**
 * 通用工具
 */
public class Util {

    private static final String TAG = "Util";

    /** A meta-data value of the application, "" when absent. */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Checking get(key) stops a missing key from turning into the text "null". A numeric
            // meta-data value comes back as its text through String.valueOf.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The channel meta-data UMENG_CHANNEL split on "_": [channel, in_code, game_ver_id].
     * Null when there is no channel.
     */
    public static String[] getChannelArray(Context context) {
        String channel = getAppMetaData(context, "UMENG_CHANNEL");
        // The value "a_b_c" gives {"a","b","c"}. A value without "_" gives a one-element array, so
        // index 1 or 2 may not exist.
        return TextUtils.isEmpty(channel) ? null : channel.split("_");
    }

    public static String getDevice(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    /** Byte count as text, e.g. "1536" → "1.50KB". */
    public static String getFileSizeString(String bytes) {
        double size = 0;
        try {
            // Text that is null or cannot be parsed leaves size at 0, which gives "0.00B".
            size = Double.parseDouble(bytes);
        } catch (Exception e) {
        }
        String[] units = {"B", "KB", "MB", "GB"};
        int i = 0;
        // Divides by 1024 until the size is below 1024 or the unit is GB, e.g. 1536 becomes 1.5
        // after one step, giving "1.50KB". Sizes past GB stay in GB, so 2048 GB shows as
        // "2048.00GB".
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return new DecimalFormat("0.00").format(size) + units[i];
    }

    /** The number in the text, 0 when it is not one. */
    public static int getInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            try {
                // This is the fallback for decimal text: "3.9" truncates toward zero to 3, and
                // "-3.9" to -3. Null text throws in both attempts and ends as 0.
                return (int) Double.parseDouble(value.trim());
            } catch (Exception ex) {
                return 0;
            }
        }
    }

    /** "" for null, else toString. */
    public static String getString(Object value) {
        return value == null ? "" : value.toString();
    }

    private static PackageInfo getPackageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(getPackageInfo(context).versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static DisplayMetrics getWindowsInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /** Loads the image url into the view; type 0 is a plain load. */
    public static void glideLoadImg(Context context, int type, String url, ImageView imageView,
            int placeholderRes) {
        // A placeholder of 0 means none, so both placeholder and error image are skipped.
        // Otherwise the same resource is shown while loading and on failure.
        if (placeholderRes != 0) {
            Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes)
                    .into(imageView);
        } else {
            Glide.with(context).load(url).into(imageView);
        }
    }

    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // Only a connected active network counts. Any exception, such as from a null context,
            // gives false.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** 打开QQ聊天 */
    public static void openQQ(Context context, String qq) {
        try {
            // If no installed app handles the intent, startActivity throws
            // ActivityNotFoundException, which is caught and printed.
            Uri uri = Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Crash report: only logged here. */
    public static void postCatched(String message) {
        Log.e(TAG, "postCatched: " + message);
    }

    public static void showTextToast(Context context, String message) {
        // A null context or empty text shows nothing, so callers may pass messages that could be
        // empty.
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
