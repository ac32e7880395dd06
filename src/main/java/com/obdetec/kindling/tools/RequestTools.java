/*
 * Sends the app's POST calls to the server through the shared OkHttpUtil instance, each built from
 * a new map of form fields and a path under index/. Replies arrive on HttpRequestCallback
 * instances: some show a toast or start a countdown, some store data in SharePreUtil or the
 * DbCacheTools cache, and the download counters ignore the reply. The inviter code saved under
 * invite_parent_code links the methods: bindInviterDo stores it on success, and requestIndevice
 * then sends it as in_code ahead of the channel value. Outer try blocks log any exception thrown
 * while building or sending a request.
 */
package com.obdetec.kindling.tools;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.norrono.library.interfaces.HttpRequestCallback;
import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.SharePreUtil;
import com.norrono.library.util.Util;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.activity.login.FillInInviteCodeActivity;
import com.obdetec.kindling.interfaces.RequestCallBack;
import com.obdetec.kindling.widgets.EditTextWidget;

import java.util.HashMap;
import java.util.Map;

/**
 * Network request processing tool class
 */

public class RequestTools {
    /**
     * Created when the class loads, so every getInstance call returns this same object.
     */
    private static RequestTools tools = new RequestTools();
    public static RequestTools getInstance(){
        return tools;
    }

    /**
     * Verification code request
     */
    public void requestVerificationCode(String tyep, String phone, final Activity act,final EditTextWidget widget){
        try{
            // An empty phone stops here with a prompt toast and no request, so the countdown never
            // starts.
            if (TextUtils.isEmpty(phone)) {
                Tools.getInstance().myToast(act, act.getString(R.string.please_put_phone), true);
                return;
            }

            Map<String, String> map = new HashMap<>();
            map.put("type" , tyep);
            map.put("phone" , phone);//phone number

            // The widget countdown starts only after the server reports success; a failure shows
            // the server's message instead.
            OkHttpUtil.getInstance().postHttp("index/sendsms", map, new HttpRequestCallback() {
                @Override
                public void onRequestSuccess(String data) {
                    try {
                        Tools.getInstance().myToast(act, act.getString(R.string.send_success), true);
                        widget.startCount();
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }

                @Override
                public void onRequestFail(String errMsg, int errCode) {
                    try {
                        Tools.getInstance().myToast(act, errMsg, true);
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * Startup request
     */
    public void requestIndevice(final Activity activity, String gameVerId){
        try{
            String[] channelArray = Util.getChannelArray(activity);

            Map<String, String> map = new HashMap<>();

            // Only index 1, a code, and index 2, a fallback game version, are read, so at least
            // three elements are required.
            if(channelArray != null && channelArray.length >= 3){
                String inCode = channelArray[1];
                String invite_parent_code = SharePreUtil.getString(activity , "invite_parent_code");

                // A saved inviter code takes precedence over the channel code
                if (!TextUtils.isEmpty(invite_parent_code)){
                    inCode = invite_parent_code;
                }else if (!TextUtils.isEmpty(inCode) && !inCode.equals(Tools.getInstance().getIncode(activity))){
                    SharePreUtil.saveString(activity , "invite_parent_code", inCode);
                }

                map.put("in_code", inCode);
                if (!TextUtils.isEmpty(gameVerId)){
                    map.put("game_ver_id", gameVerId);
                }else{
                    map.put("game_ver_id", channelArray[2]);
                }
            }else{
                // Without usable channel data no in_code is sent, and game_ver_id appears only
                // when the caller passes one, so the map may be empty.
                if (!TextUtils.isEmpty(gameVerId)){
                    map.put("game_ver_id", gameVerId);
                }
            }

            OkHttpUtil.getInstance().postHttp("index/indevice", map, new HttpRequestCallback() {
                @Override
                public void onRequestSuccess(String data) {
                    try{
                        if (!TextUtils.isEmpty(data)){
                        }
                    }catch (Exception e){
                        Tools.getInstance().printLog(e);
                    }
                }

                @Override
                public void onRequestFail(String errMsg, int errCode) {

                }
            });
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * Configure interface requests
     */
    public void requestConfig(final Context context){
        try{
            // The config call posts no form fields.
            HashMap<String,String> map = new HashMap<>();
            OkHttpUtil.getInstance().postHttp("index/config", map, new HttpRequestCallback() {
                @Override
                public void onRequestSuccess(String data) {
                    try{
                        if (!TextUtils.isEmpty(data)){
                            // This parsed map hides the outer request map; of its entries only
                            // hotword is kept, in SharePreUtil under HOT_SEARCH_KEY.
                            Map<String , Object> map = JsonConvertor.getMap(data);
                            Tools.getInstance().getString(map.get("kfqq"));
                            String hotword = Tools.getInstance().getString(map.get("hotword"));//Hot search words
                            SharePreUtil.saveString(context , "HOT_SEARCH_KEY", hotword);
                            // The whole response body is cached rather than the parsed map, so
                            // readers of CONFIG_KEY must parse the JSON again.
                            DbCacheTools.getInstance().saveInfoValue(context, DbCacheTools.CONFIG_KEY, data);
                        }
                    }catch (Exception e){
                        Tools.getInstance().printLog(e);
                    }
                }

                @Override
                public void onRequestFail(String errMsg, int errCode) {
                    // A failed config request only shows the server's message; earlier cached
                    // values stay in place.
                    Tools.getInstance().myToast(context, errMsg, true);
                }
            });
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * Query inviting others to the interface
     */
    public void getInviterDo(final Context context , String inCode ,final HttpRequestCallback callback){
        try{
            Map<String, String> map = new HashMap<>();
            map.put("in_code" , inCode);

            // The caller's callback receives the reply unchanged, so parsing and error display are
            // up to it.
            OkHttpUtil.getInstance().postHttp("index/getinviter", map, callback);
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * Bind inviter
     */
    public void bindInviterDo(final Context context , String agentUid, final String mInCode){
        try{
            Map<String, String> map = new HashMap<>();
            map.put("agent_uid" , agentUid);

            OkHttpUtil.getInstance().postHttp("index/bindinviter", map, new HttpRequestCallback() {
                @Override
                public void onRequestSuccess(String data) {
                    try{
                        // The code passed as mInCode is saved rather than agentUid, and
                        // requestIndevice sends it as in_code from then on.
                        SharePreUtil.saveString(context ,"invite_parent_code" , mInCode);

                        // Only the invite-code entry screen moves on to the main activity; other
                        // callers stay where they are.
                        if (context instanceof FillInInviteCodeActivity){
                            Tools.getInstance().intoIntent(context, KindlingMainActivity.class);
                        }

                    }catch (Exception e){
                        Tools.getInstance().printLog(e);
                    }
                }

                @Override
                public void onRequestFail(String errMsg, int errCode) {
                    try{
                        Tools.getInstance().myToast(context, errMsg, true);
                    }catch (Exception e){
                        Tools.getInstance().printLog(e);
                    }
                }
            });
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * Count successful downloads
     */
    public void requestDownloadCompleted(String url){
        try{
            if (!TextUtils.isEmpty(url)){
                // The game version id comes from the url's appid parameter through
                // Tools.getAppParam; with no url or no appid nothing is sent.
                String appVerId = Tools.getInstance().getAppParam(url, "appid");

                if (!TextUtils.isEmpty(appVerId)){
                    Map<String, String> map = new HashMap<>();
                    map.put("game_ver_id" , appVerId);

                    // Both callbacks are empty, so the count is sent once with no result shown and
                    // no retry.
                    OkHttpUtil.getInstance().postHttp("index/down_num", map, new HttpRequestCallback() {
                        @Override
                        public void onRequestSuccess(String data) {

                        }

                        @Override
                        public void onRequestFail(String errMsg, int errCode) {

                        }
                    });
                }
            }
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * Count the number of download requests
     */
    public void requestDownloadStart(String url){
        try{
            if (!TextUtils.isEmpty(url)){
                // Same extraction as requestDownloadCompleted, but the count goes to
                // down_click_num instead of down_num.
                String appid = Tools.getInstance().getAppParam(url, "appid");
                if (!TextUtils.isEmpty(appid)){
                    Map<String, String> map = new HashMap<>();
                    map.put("game_ver_id" , appid);

                    OkHttpUtil.getInstance().postHttp("index/down_click_num", map, new HttpRequestCallback() {
                        @Override
                        public void onRequestSuccess(String data) {

                        }

                        @Override
                        public void onRequestFail(String errMsg, int errCode) {

                        }
                    });
                }
            }
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * Get user information
     */
    public void requestUserInfo(final Context context, final RequestCallBack callBack){
        try{
            String token = SharePreUtil.getString(context , "TOKEN_KEY");
            // Without a saved token no request is made and callBack is never invoked.
            if (!TextUtils.isEmpty(token)){
                Map<String, String> map = new HashMap<>();
                map.put("token" , token);

                OkHttpUtil.getInstance().postHttp("index/checklogin", map, new HttpRequestCallback() {
                    @Override
                    public void onRequestSuccess(String data) {
                        try{
                            if (!TextUtils.isEmpty(data)){
                                Map<String, Object> dataMap = JsonConvertor.getMap(data);
                                // Only the info entry of the reply is kept; saveUserInfo skips
                                // empty strings, so an empty info leaves the cached user
                                // unchanged.
                                String infoData = Tools.getInstance().getString(dataMap.get("info"));

                                // User info is cached before the hop to the UI thread, so callBack
                                // can read it through getUserInfo. That hop casts context to
                                // Activity; with any other context the ClassCastException is
                                // caught and logged and callBack never runs.
                                DbCacheTools.getInstance().saveUserInfo(context , infoData);

                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            if (callBack != null){
                                                callBack.callback();
                                            }
                                        }catch (Exception e){
                                            Tools.getInstance().printLog(e);
                                        }
                                    }
                                });
                            }
                        }catch (Exception e){
                            Tools.getInstance().printLog(e);
                        }
                    }

                    // A failed check leaves the cached user info as it was and does not invoke
                    // callBack.
                    @Override
                    public void onRequestFail(String errMsg, int errCode) {

                    }
                });
            }
        }catch (Exception e){
            Tools.getInstance().printLog(e);
        }
    }
}
