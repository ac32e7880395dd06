/*
 * Shared helper singleton for value conversion, logging, navigation, toasts, the clipboard, saving
 * bitmaps and Base64, URL query parsing, cached-user lookups and a search-history string. The only
 * static state is the single instance, so each method works only from its arguments, the user-info
 * cache and Android services. Navigation adds FLAG_ACTIVITY_NEW_TASK when the context is not an
 * Activity. Toasts move to the main thread when needed, so both can be called with any context or
 * from background threads.
 */
package com.obdetec.kindling.tools;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.Util;
import com.obdetec.kindling.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 常用工具：取值转换、跳转、提示、剪贴板、图片、搜索历史等
 */
public class Tools {

    private static final String TAG = "Kindling";

    /**
     * 搜索历史最多保留的条数
     */
    private static final int SEARCH_MAX = 10;

    private static Tools tools = new Tools();

    public static Tools getInstance() {
        return tools;
    }

    public void printLog(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public void myLog(String tag, String msg) {
        Log.d(TextUtils.isEmpty(tag) ? TAG : tag, msg);
    }

    /**
     * null 为 ""
     */
    public String getString(Object o) {
        return Util.getString(o);
    }

    /**
     * 不能解析时为0
     */
    public int getInt(Object o) {
        // Passes through getString first, so null turns into an empty string before it is parsed.
        return Util.getInt(getString(o));
    }

    public float getFloat(Object o) {
        try {
            // Surrounding spaces are allowed: " 3.5 " gives 3.5, while null, empty or non-numeric
            // text gives 0.
            return Float.parseFloat(getString(o).trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    public void intoIntent(Context context, Class<?> cls) {
        intoParamIntent(context, cls, null);
    }

    /**
     * map 的每一项作为 String extra 传递
     */
    public void intoParamIntent(Context context, Class<?> cls, Map<String, ?> map) {
        Intent intent = new Intent(context, cls);
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                // Every value becomes a string, so the target screen has to read even numeric
                // extras with getStringExtra.
                intent.putExtra(entry.getKey(), getString(entry.getValue()));
            }
        }
        // Starting an activity from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * @param isLong true 长提示，false 短提示。可在任何线程调用
     */
    public void myToast(final Context context, final String msg, final boolean isLong) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Toasts must be shown on the main thread; from any other thread the same call is posted
        // there and runs again.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    myToast(context, msg, isLong);
                }
            });
            return;
        }
        // Using the application context keeps the toast independent of the caller, which is often
        // finishing, as in screens that toast and then finish.
        Toast.makeText(context.getApplicationContext(), msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void copyClipData(Context context, String text, boolean showToast) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(TAG, text));
        if (showToast) {
            myToast(context, context.getString(R.string.copy_success), true);
        }
    }

    /**
     * 把View画成图片；没有大小时为null
     */
    public Bitmap createViewBitmap(View view) {
        // A width or height of zero means the view has not been laid out, and createBitmap would
        // throw.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 存成PNG到dir，再加入系统相册
     */
    public boolean saveAlbum(Bitmap bitmap, String dir, Context context) {
        if (bitmap == null || TextUtils.isEmpty(dir)) {
            return false;
        }
        // The millisecond timestamp keeps repeated saves in the same folder from overwriting one
        // another.
        File file = new File(dir, "kindling_" + System.currentTimeMillis() + ".png");
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The finally block closes the stream even when compress throws; the catch below
                // then reports the save as failed.
                out.close();
            }
        } catch (Exception e) {
            printLog(e);
            return false;
        }
        try {
            // If the copy into the media store fails it is only logged; the PNG on disk still
            // counts as saved.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (Exception e) {
            printLog(e);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    /**
     * url 查询串中 key 的值，没有时为 ""
     */
    public String getAppParam(String url, String key) {
        if (TextUtils.isEmpty(url) || url.indexOf('?') < 0) {
            return "";
        }
        // Splitting on '#' as well as '&' cuts a value off at the fragment: for "p?a=1&b=2#top",
        // key b gives "2" rather than "2#top".
        for (String pair : url.substring(url.indexOf('?') + 1).split("[&#]")) {
            int index = pair.indexOf('=');
            // index > 0 skips pairs with no name, and the first match wins; if decoding fails, the
            // raw value is returned.
            if (index > 0 && pair.substring(0, index).equals(key)) {
                try {
                    return URLDecoder.decode(pair.substring(index + 1), "UTF-8");
                } catch (Exception e) {
                    return pair.substring(index + 1);
                }
            }
        }
        return "";
    }

    /**
     * 两个地址的域名是否相同
     */
    public boolean isSameHost(String url, String other) {
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        // False when either string is empty or either has no host; the host names are compared
        // ignoring case.
        return host != null && !TextUtils.isEmpty(other) && host.equalsIgnoreCase(Uri.parse(other).getHost());
    }

    /**
     * 缓存的用户信息中的一项；未登录时为 ""
     */
    private String getUserValue(Context context, String key) {
        String info = DbCacheTools.getInstance().getUserInfo(context);
        if (TextUtils.isEmpty(info)) {
            return "";
        }
        Map<String, Object> map = JsonConvertor.getMap(info);
        return map == null ? "" : getString(map.get(key));
    }

    /**
     * 自己的邀请码
     */
    public String getIncode(Context context) {
        return getUserValue(context, "in_code");
    }

    /**
     * 登录用户ID
     */
    public String getUid(Context context) {
        return getUserValue(context, "uid");
    }

    public String getNumberFormat(float value, int decimals) {
        // Locale.US keeps '.' as the decimal separator whatever the device locale, e.g. (2.5f, 2)
        // gives "2.50".
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    public String getFormatString(String format, String arg) {
        return String.format(format, arg);
    }

    public String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 可带 "data:image/...;base64," 前缀
     */
    public Bitmap getBase64Bitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        // Only the part after the first comma of a data URI is decoded; other strings are decoded
        // whole.
        if (base64.startsWith("data:") && base64.indexOf(',') > 0) {
            base64 = base64.substring(base64.indexOf(',') + 1);
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // Base64.decode throws on invalid input, and decodeByteArray returns null for bytes that
        // are not an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 搜索历史(以 "_" 连接)中是否已有 item
     */
    public boolean exsitSearch(String item, String history) {
        // Whole entries are compared, so "ab" is not found in "abc_d".
        return !TextUtils.isEmpty(history) && Arrays.asList(history.split("_")).contains(item);
    }

    /**
     * 把 item 放到搜索历史最前面，最多保留 SEARCH_MAX 条
     */
    public String setSearchNumber(String history, String item) {
        List<String> list = new ArrayList<>();
        list.add(item);
        if (!TextUtils.isEmpty(history)) {
            for (String s : history.split("_")) {
                if (list.size() < SEARCH_MAX && !TextUtils.isEmpty(s) && !s.equals(item)) {
                    list.add(s);
                }
            }
        }
        // Example: history "b_a_c" and item "a" give "a_b_c"; copies of the item and empty pieces
        // are dropped.
        return TextUtils.join("_", list);
    }

    public void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开微信；未安装时提示
     */
    public void openWechatAPP(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        // A null launch intent means WeChat is not installed or has no launcher entry.
        if (intent == null) {
            myToast(context, context.getString(R.string.wechat_not_installed), true);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
