/*
 * Sends form POSTs and plain GETs through one shared OkHttpClient and turns replies into callbacks
 * on the main thread. postHttp flattens an entity through Gson and JsonConvertor, builds the URL
 * from a configurable base, adds the stored token when there is one and enqueues the call.
 * ResponseCallback reads the body on OkHttp's thread. It then posts the status check to the main
 * looper, and for POSTs also the unwrapping of the code/info/data envelope. The token, the error
 * texts and the network check all use ExitApplication's application context.
 */
package com.norrono.library.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norrono.library.ExitApplication;
import com.norrono.library.R;
import com.norrono.library.entity.HttpParamsEntity;
import com.norrono.library.interfaces.HttpRequestCallback;
import com.norrono.library.util.Constant;
import com.norrono.library.util.HttpValue;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.SharePreUtil;
import com.norrono.library.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求: posts forms to the API and unwraps the {"code","info","data"} reply.
 * Callbacks run on the main thread.
 */
public class OkHttpUtil {

    /** System property naming another API base (e.g. a local server); default HttpValue.APP_URL. */
    public static final String BASE_URL_PROPERTY = "kindling.base.url";
    /** Preference key of the login token, sent as header TOKEN. */
    private static final String TOKEN_KEY = "TOKEN_KEY";

    /**
     * The instance is created lazily under the class lock, so every caller shares this one client
     * with its 20 s connect and 30 s read limits.
     */
    private static OkHttpUtil mInstance;
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Gson mGson = new Gson();

    public static synchronized OkHttpUtil getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpUtil();
        }
        return mInstance;
    }

    /** Posts the entity's non-null fields. */
    public void postHttp(String path, HttpParamsEntity entity, HttpRequestCallback callback) {
        // Gson leaves out null fields and getTreeMap drops any that remain, so only set fields
        // become form keys. If the JSON cannot be parsed, the map is null and an empty form is
        // posted.
        Map<String, String> params = entity == null ? null : JsonConvertor.getTreeMap(mGson.toJson(entity));
        postHttp(path, params, callback);
    }

    /** Posts the map as a urlencoded form to base + path. */
    public void postHttp(String path, Map<String, String> params, HttpRequestCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request.Builder builder = new Request.Builder().url(getUrl(path)).post(form.build());
        // The token is read on every call, so a token saved after login applies to the next
        // request. An empty value, or no context, sends no header.
        String token = SharePreUtil.getString(getContext(), TOKEN_KEY);
        if (!TextUtils.isEmpty(token)) {
            builder.header(HttpValue.X_TOKEN, token);
        }
        mClient.newCall(builder.build()).enqueue(new ResponseCallback(callback, false));
    }

    /** GETs an absolute URL; the raw body goes to onRequestSuccess. */
    public void getHttp(String url, HttpRequestCallback callback) {
        Request request = new Request.Builder().url(url).get().build();
        mClient.newCall(request).enqueue(new ResponseCallback(callback, true));
    }

    private static String getUrl(String path) {
        // Absolute URLs skip the base. Otherwise exactly one slash joins base and path, e.g. base
        // "B" with path "/login" and base "B/" with path "login" both give "B/login".
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = System.getProperty(BASE_URL_PROPERTY, HttpValue.APP_URL);
        if (!base.endsWith("/")) {
            base += "/";
        }
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static Context getContext() {
        return ExitApplication.getInstance().getAppContext();
    }

    private static String getMessage(int resId) {
        Context context = getContext();
        return context == null ? "" : context.getString(resId);
    }

    private static class ResponseCallback implements Callback {

        private final HttpRequestCallback mCallback;
        /**
         * True for GETs: the body is passed on as it is, and any status of 300 or more fails.
         * False for POSTs, whose body goes through unwrap.
         */
        private final boolean mRaw;

        ResponseCallback(HttpRequestCallback callback, boolean raw) {
            mCallback = callback;
            mRaw = raw;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (mCallback == null) {
                return;
            }
            onMain(() -> {
                // A timeout is reported as a timeout even when the device is offline. Only other
                // I/O errors are checked against connectivity, and a connected device gets the
                // refused text with FAIL004.
                if (e instanceof SocketTimeoutException) {
                    mCallback.onRequestFail(getMessage(R.string.connecteError), Constant.FAIL002);
                } else if (getContext() != null && !Util.isOnline(getContext())) {
                    mCallback.onRequestFail(getMessage(R.string.no_network), Constant.FAIL002);
                } else {
                    mCallback.onRequestFail(getMessage(R.string.network_connect_refused), Constant.FAIL004);
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                int status = response.code();
                // The body is read and the response closed here on OkHttp's thread, before the
                // mCallback check, so the response is released even when no one listens. Only the
                // status and the text cross to the main thread.
                String body = response.body() == null ? "" : response.body().string();
                response.close();
                if (mCallback == null) {
                    return;
                }
                onMain(() -> {
                    if (status == 404) {
                        mCallback.onRequestFail(getMessage(R.string.server404Error), Constant.FAIL004);
                    } else if (status >= 500 || (mRaw && status >= 300)) {
                        mCallback.onRequestFail(getMessage(R.string.server500Error), Constant.FAIL004);
                    } else if (mRaw) {
                        mCallback.onRequestSuccess(body);
                    } else {
                        unwrap(body);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** Callers touch views and dialogs, so replies reach them on the main thread (as the legacy AsyncTask's did). */
        private static void onMain(Runnable reply) {
            // Each reply gets a new main-looper Handler. An exception thrown by the callback is
            // caught and printed, so it never escapes the posted runnable.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    reply.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        /** Same rules as BaseAsyncTask.onPostExecute. */
        private void unwrap(String body) {
            JSONObject json;
            int code = 0;
            try {
                json = new JSONObject(body);
                if (json.has("code")) {
                    code = json.getInt("code");
                }
            } catch (JSONException e) {
                Util.postCatched(Constant.CRASH_USERKEY + body);
                mCallback.onRequestFail(getMessage(R.string.data_structure_analysis_error) + body,
                        Constant.FAIL003);
                return;
            }
            if (!json.has("code")) {
                Util.postCatched(Constant.CRASH_USERKEY + body);
                mCallback.onRequestFail(getMessage(R.string.data_format_error), Constant.FAIL002);
                return;
            }
            // Only code 1 is success. Any other code, 0 included, is a failure carrying the
            // server's info and code, e.g. {"code":2,"info":"x"} gives onRequestFail("x", 2).
            if (code == 1) {
                // Success needs a data field; without it nobody is called
                if (json.has("data")) {
                    // Objects and arrays arrive as JSON text, numbers and strings as plain text,
                    // and a JSON null as the text "null".
                    mCallback.onRequestSuccess(json.opt("data").toString());
                }
            } else if (json.has("info")) {
                mCallback.onRequestFail(json.optString("info"), code);
            } else {
                Util.postCatched(Constant.CRASH_USERKEY + body);
                mCallback.onRequestFail(getMessage(R.string.toast_error), Constant.FAIL001);
            }
        }
    }
}
