/*
 * Hosts a web game in an X5 WebView, loading a URL built from intent extras and the stored parent
 * invite code. The activity registers itself with page script under the name "hz", so the page can
 * trigger native actions: going back, closing, copying, sharing, downloading, logging in and
 * changing orientation. A floating window shows over the game, and its callback posts a share link
 * built from the game id and the user's invite code. H5WebViewClient routes each navigation:
 * payment URLs open in a dialog, http(s) pages reload with a Referer header and keep or lose "hz"
 * by host, and "alipays"/"weixin" links go to the system. initEvent uses mWindowView, which is
 * only created in initData, so initData has to run first.
 */
package com.obdetec.kindling.activity.html;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.SharePreUtil;
import com.norrono.library.util.Util;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.login.LoginActivity;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.dialogs.H5PayDialog;
import com.obdetec.kindling.downloads.DownloadUtils;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.tools.UMengShare;
import com.obdetec.kindling.widgets.FloatWindowView;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class H5Game extends KindlingActivity {

    /**
     * Sent as the Referer header on the next http(s) navigation handled in
     * shouldOverrideUrlLoading. It starts empty, so the first navigation sends an empty Referer.
     */
    private String mReferer = "";// 来源页
    private WebView mWebView;
    /**
     * Also the reference host for deciding which pages keep the "hz" interface.
     */
    private String mUrl;// 游戏的地址
    private String mGameId;// 游戏id
    /**
     * Stays null when no user info is cached, and string concatenation then puts "null" into the
     * share URL.
     */
    private String mInviteCode;// 当前用户的邀请码
    private String mIcon;

    private static final String JS_HZ = "hz";

    private String mGameName;
    /**
     * The game id and "&in_code=" plus the invite code are appended to this prefix to form the
     * shared link.
     */
    private final String mShareUrlFront = "https://games.example/h5/#/pages/index/down?id=";
    /**
     * Matched with contains(), so it can appear anywhere in a URL, with or without a scheme.
     */
    private final String PAY_URL = "payment.example/pay/";// 支付链接
    /**
     * Created during activity construction, so it posts to the main thread; the only use is the
     * delayed floating-window update in setScreen.
     */
    private Handler mHandler = new Handler();
    private FloatWindowView mWindowView;

    @Override
    public SharedPreferences getPreferences(int mode) {
        return super.getPreferences(mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under a translucent navigation bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    protected void initView() {
        super.initView();
        mWebView = (WebView) findViewById(R.id.id_webView);
    }

    @Override
    protected void initData() {
        try {

            // 设置状态栏的颜色
            setStatusBarColor(R.color.transparent);

            mUrl = getIntent().getStringExtra("URL");// 游戏的试玩地址
            mGameId = getIntent().getStringExtra("GAMEID");// 游戏id
            String inviteParentCode = SharePreUtil.getString(this, "invite_parent_code");
            // With no URL extra and GAMEID "12" and invite code "ab", this gives
            // ...h5game?gameid=12&in_code=ab.
            if (TextUtils.isEmpty(mUrl)) {
                mUrl = "https://games.example/h5/#/pages/index/h5game?gameid="+mGameId+"&in_code=" + inviteParentCode;
            } else {
                // Appended with '&', so a passed URL is expected to already carry a query string.
                mUrl += "&in_code=" + inviteParentCode;
            }

            mGameName = getIntent().getStringExtra("GAMENAME");// 游戏名字
            mIcon = getIntent().getStringExtra("ICON");// 游戏图标

            mWebView.setDrawingCacheEnabled(true);
            WebSettings webSetting = mWebView.getSettings();

            webSetting.setJavaScriptEnabled(true);
            webSetting.setUseWideViewPort(true);
            webSetting.setAllowFileAccess(true);
            webSetting.setSupportZoom(true);
            webSetting.setLoadWithOverviewMode(true);
            webSetting.setDomStorageEnabled(true);
            webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview中缓存
            webSetting.setDefaultTextEncodingName("UTF-8");
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            webSetting.setAllowContentAccess(true);
            webSetting.setAppCacheEnabled(false);
            webSetting.setBuiltInZoomControls(false);
            webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
            webSetting.setLoadsImagesAutomatically(true);
            webSetting.setAllowFileAccess(true);
            // Registered before the first load so the start page can call hz.
            mWebView.addJavascriptInterface(this, JS_HZ);
            mWebView.loadUrl(mUrl);

            mWebView.setWebViewClient(new H5WebViewClient());
            mWebView.setWebChromeClient(new H5WebChromeClient());

            // 显示悬浮框
            mWindowView = new FloatWindowView(this);
            mWindowView.show();

            // 获取本地当前用户信息
            String userInfo = DbCacheTools.getInstance().getUserInfo(this);
            // mInviteCode is filled only when cached user info exists and parses to a map.
            if (!TextUtils.isEmpty(userInfo)) {
                Map<String, Object> map = JsonConvertor.getMap(userInfo);
                mInviteCode = Tools.getInstance().getString(map.get("in_code"));
            }

        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }


    @Override
    protected void initEvent() {
        super.initEvent();

        try {

            // The listener ignores its params and rebuilds the link on every tap. For example, id
            // "12" and code "ab" give mShareUrlFront + "12&in_code=ab".
            mWindowView.setmListener(new EventListener() {
                @Override
                public void listener(String... params) {
                    try {
                        String url = mShareUrlFront + mGameId + "&in_code=" + mInviteCode;// 游戏分享的地址
                        new UMengShare(H5Game.this, url, mIcon, mGameName, "自玩省钱，分享赚钱").postShare();
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });

        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @JavascriptInterface
    public void getBack() {
        // Interface calls arrive off the UI thread, so WebView navigation is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no history this does nothing; it does not close the page.
                    if (mWebView != null && mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
            }
        });
    }

    /**
     * 关闭当前页面
     */
    @JavascriptInterface
    public void doClose() {
        try {
            // The isFinishing check makes repeated calls harmless, and any exception is dropped
            // without logging.
            if (!isFinishing()) {
                finish();
            }
        } catch (Exception e) {

        }
    }


    /**
     * 调起支付宝支付
     */
    @JavascriptInterface
    public void aliPay(final String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String url = value.replace("\"", "");
                        mWebView.loadUrl(url);
                    }
                });
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * token 获取
     */
    @JavascriptInterface
    public String getToken() {
        try {
            // On an exception a fixed message is returned instead of a token, so the page always
            // gets text and cannot tell a failure from a real value by emptiness.
            return SharePreUtil.getString(this, "TOKEN_KEY");
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
            return "小明token没获取到，客户端给你通知了";
        }
    }

    /**
     * 设置拷贝值
     */
    @JavascriptInterface
    public boolean setCopyValue(String value) {
        // Returns true only when a non-empty value reached the clipboard helper without throwing.
        try {
            if (!TextUtils.isEmpty(value)) {
                Tools.getInstance().copyClipData(this, value, true);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
            return false;
        }
    }

    /**
     * 调起QQ
     */
    @JavascriptInterface
    public void openQQ(String number) {
        try {
            // An empty number is ignored.
            if (!TextUtils.isEmpty(number)) {
                Util.openQQ(this, number);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 下载
     */
    @JavascriptInterface
    public void downApk(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                // Expects a JSON object with the keys gamename, downpath and icon. Parse or
                // download errors are caught and logged, so the page gets no feedback.
                Map<String, Object> map = JsonConvertor.getMap(value);
                String gameName = Tools.getInstance().getString(map.get("gamename"));
                String downPath = Tools.getInstance().getString(map.get("downpath"));
                String icon = Tools.getInstance().getString(map.get("icon"));
                DownloadUtils.getInstance().singleDownload(this, downPath, gameName, icon);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 调起分享给朋友
     */
    @JavascriptInterface
    public void shareF(final String value) {
        // Expects JSON with title, image, url and memo. The invite code comes from
        // Tools.getIncode, not from mInviteCode.
        try {
            if (!TextUtils.isEmpty(value)) {
                Map<String, Object> map = JsonConvertor.getMap(value);
                String title = Tools.getInstance().getString(map.get("title"));
                String image = Tools.getInstance().getString(map.get("image"));
                String url = Tools.getInstance().getString(map.get("url"));
                String memo = Tools.getInstance().getString(map.get("memo"));
                String incode = Tools.getInstance().getIncode(this);
                if (!TextUtils.isEmpty(incode)) {
                    url += "&in_code=" + incode;
                }

                UMengShare share = new UMengShare(this, url, image, title, memo);
                share.shareWeb(SHARE_MEDIA.WEIXIN);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 调起分享朋友圈
     */
    @JavascriptInterface
    public void shareQ(final String value) {
        // Same parsing and invite-code handling as shareF; only the share target differs.
        try {
            if (!TextUtils.isEmpty(value)) {
                Map<String, Object> map = JsonConvertor.getMap(value);
                String title = Tools.getInstance().getString(map.get("title"));
                String image = Tools.getInstance().getString(map.get("image"));
                String url = Tools.getInstance().getString(map.get("url"));
                String memo = Tools.getInstance().getString(map.get("memo"));
                String incode = Tools.getInstance().getIncode(this);
                if (!TextUtils.isEmpty(incode)) {
                    url += "&in_code=" + incode;
                }

                UMengShare share = new UMengShare(this, url, image, title, memo);
                share.shareWeb(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 登录接口
     */
    @JavascriptInterface
    public void appLogin() {
        try {
            // Opens the login screen; nothing reports the result back to the page.
            Tools.getInstance().intoIntent(this, LoginActivity.class);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 获取邀请码接口
     */
    @JavascriptInterface
    public String getInviteCode() {
        try {
            // The same stored value that initData appends to mUrl. Returns "" if reading fails.
            return SharePreUtil.getString(this, "invite_parent_code");
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
        return "";
    }

    /**
     * 横竖屏切换
     * 1 横屏，其他 竖屏
     */
    @JavascriptInterface
    public void setScreen(final String orientation) {
        // Two separate steps. The orientation changes right away on the UI thread, while the
        // floating window is repositioned 3000 ms later, after the rotation.
        try {

            // 延迟按屏幕方向显示悬浮窗
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mWindowView != null) {
                                mWindowView.showOrientation(orientation);
                            }
                        } catch (Exception e) {

                        }
                    }
                }, 3000);
            }

            // 设置activity屏幕的方向
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the exact string "1" gives landscape; null or any other value gives
                        // portrait.
                        if ("1".equals(orientation)) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });

        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // The null token clears every pending message and callback, including a queued
            // setScreen update that would otherwise touch the floating window after destruction.
            mHandler.removeCallbacksAndMessages(null);
            if (mWindowView != null) {
                // The method name is used as it stands.
                mWindowView.destory();
            }
            if (mWebView != null) {
                mWebView.destroy();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Only progress reporting adds behaviour; the other overrides pass through to the base class.
     */
    private class H5WebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Completion is signalled to the base activity through sendMessage with code 10002.
            if (newProgress == 100) {
                sendMessage(10002);
            }
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
            super.onJsConfirm(webView, url, message, jsResult);
            return false;
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            super.onJsAlert(webView, url, message, jsResult);
            // The result is confirmed at once, so the page's alert call returns without waiting
            // for a user.
            jsResult.confirm();
            return false;
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
            super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
            return false;
        }
    }

    /**
     * Decides, for each navigation the page starts, whether the WebView loads it, a dialog shows
     * it or another app handles it.
     */
    private class H5WebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {

            try {
                Uri uri = Uri.parse(url);
                // A URL with no scheme gives null here. scheme.equals then throws, the exception
                // is caught, and returning false lets the WebView load the URL itself.
                String scheme = uri.getScheme();

                // Checked before the scheme, so payment URLs of any scheme go to the dialog and
                // never load in the game view.
                if (url.contains(PAY_URL)) {// 支付链接用弹框打开
                    H5PayDialog dialog = new H5PayDialog(H5Game.this, R.style.my_dialog, url);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    return true;
                }

                if (scheme.equals("http") || scheme.equals("https")) {
                    // hz 只留给与起始页同域名的页面
                    if (Tools.getInstance().isSameHost(mUrl, url)) {
                        // Re-added when a later navigation returns to the start host, so the
                        // interface follows the current host on each hop.
                        view.addJavascriptInterface(H5Game.this, JS_HZ);
                    } else {
                        view.removeJavascriptInterface(JS_HZ);
                    }
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    // Navigating from page A to page B sends Referer A, after which mReferer
                    // becomes B.
                    extraHeaders.put("Referer", mReferer);
                    view.loadUrl(url, extraHeaders);
                    mReferer = url;
                    return true;
                } else if (scheme.equals("alipays") || scheme.equals("weixin")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("" + url));
                    try {
                        // If no app handles the link, the error is logged and true is still
                        // returned, so the WebView never tries to load the link itself.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Tools.getInstance().printLog(e);
                    }
                    return true;
                } else {
                    // Any other scheme loads without the Referer header and leaves the current hz
                    // registration unchanged.
                    view.loadUrl(url);
                    return true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            String path = uri.getPath();

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            if (!TextUtils.isEmpty(mUrl)) {

            }

        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);

        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            // Any SSL error cancels the load.
            sslErrorHandler.cancel();
        }
    }


    @Override
    public boolean isSupportSwipeBack() {
        // Swipe-back is turned off for this screen.
        return false;
    }

    @Override
    protected int getResouceLayoutId() {
        // The layout has to contain R.id.id_webView for initView.
        return R.layout.activity_h5;
    }
}
