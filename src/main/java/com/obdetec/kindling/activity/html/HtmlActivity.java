/*
 * Hosts a WebView page whose URL and optional title come from the launching Intent, and exposes
 * this activity to page scripts under the name "hz" for navigation, clipboard, sharing, login,
 * withdrawal and APK download actions. initData registers for Aria download events, configures the
 * WebView, loads the page and reads the cached user's ali_account. On each http or https
 * navigation, H5WebViewClient keeps the bridge only when the host matches mUrl, and sends the
 * previous page as the Referer through mReferer. Download events arrive through the generated
 * listener proxy, and completed files of at least 1024 bytes are passed on for installation.
 */
package com.obdetec.kindling.activity.html;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTask;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.SharePreUtil;
import com.norrono.library.util.Util;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.cash.BindAlipayActivity;
import com.obdetec.kindling.activity.cash.DepositActivity;
import com.obdetec.kindling.activity.login.LoginActivity;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.databases.DbDownloadDao;
import com.obdetec.kindling.downloads.DownloadUtils;
import com.obdetec.kindling.tools.AgreementToJumpUtil;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.tools.UMengShare;
import com.obdetec.kindling.widgets.ActionBar;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class HtmlActivity extends KindlingActivity {
    private ActionBar mActionBar;
    private WebView mWebView;
    /**
     * Name under which page scripts reach this activity; shouldOverrideUrlLoading adds or removes
     * the bridge under this same name.
     */
    private static final String JS_HZ = "hz";
    /**
     * Overwritten in initData by the "URL" extra even when that extra is absent, and afterwards
     * used as the reference host for the bridge check.
     */
    private String mUrl = "https://main.m.taobao.com/cart/index.html?cartFrom=taobao_client&spm=a215s.7406091.toolbar.i2";
    private String mTitle;
    /**
     * Referer for the next http(s) navigation; it starts as the start page and then follows each
     * navigation handled in shouldOverrideUrlLoading.
     */
    private String mReferer = "";
    /**
     * Read once in initData from the cached user info; null or empty sends txCash to the binding
     * screen instead of the deposit screen.
     */
    private String mAliAccount;

    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_html;
    }

    @Override
    protected void initView() {
        super.initView();
        mActionBar = (ActionBar) findViewById(R.id.id_actionBar);
        mWebView = (WebView) findViewById(R.id.id_webView);
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            // Everything here shares one try, so if registration throws, the WebView is never
            // configured or loaded.
            Aria.download(this).register();
            mUrl = getIntent().getStringExtra("URL");
            mTitle = getIntent().getStringExtra("TITLE");
            // The action bar is shown only when a title was passed; otherwise its visibility from
            // the layout is left as is.
            if (!TextUtils.isEmpty(mTitle)) {
                mActionBar.setVisibility(View.VISIBLE);
                mActionBar.setActionBarTextView(mTitle);
            }

            mWebView.setDrawingCacheEnabled(true);
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);//是否允许执行js，默认为false
            settings.setUseWideViewPort(true);//将图片调整到适合webView的大小
            settings.setAllowFileAccess(true);//设置可以访问文件
            settings.setSupportZoom(true);//是否可以缩放
            settings.setLoadWithOverviewMode(true);//自适应屏幕
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            settings.setAllowContentAccess(true);
            settings.setAppCacheEnabled(false);// 设置 H5缓存
            settings.setBuiltInZoomControls(false); // 缩放

            settings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
            settings.setLoadsImagesAutomatically(true); //支持自动加载图片
            settings.setAllowFileAccess(true); //设置可以访问文件
            // The first navigation away from the start page sends the start page as its Referer.
            mReferer = mUrl;
            // setMixedContentMode exists only from API 21, hence the version check; NEVER_ALLOW
            // blocks http subresources on https pages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//android5.0就有了
                WebSettings webSettings = mWebView.getSettings();
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            // Attached before the first load so the start page can call the bridge; later
            // navigations may remove it again.
            mWebView.addJavascriptInterface(this, JS_HZ);
            mWebView.loadUrl(mUrl);
            mWebView.setWebViewClient(new H5WebViewClient());
            mWebView.setWebChromeClient(new H5WebChromeClient());
            //账号信息
            String cache = DbCacheTools.getInstance().getUserInfo(this);
            if (!TextUtils.isEmpty(cache)) {
                Map<String, Object> userMap = JsonConvertor.getMap(cache);
                mAliAccount = Tools.getInstance().getString(userMap.get("ali_account"));
            }

        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    private class H5WebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                String scheme = Uri.parse(url).getScheme();
                if (scheme.equals("http") || scheme.equals("https")) {
                    // hz 只留给与起始页同域名的页面
                    if (Tools.getInstance().isSameHost(mUrl, url)) {
                        view.addJavascriptInterface(HtmlActivity.this, JS_HZ);
                    } else {
                        view.removeJavascriptInterface(JS_HZ);
                    }
                    // mReferer is updated only after loadUrl, so the header carries the page being
                    // left, not the one being opened.
                    Map<String, String> header = new HashMap<>();
                    header.put("Referer", mReferer);
                    view.loadUrl(url, header);
                    mReferer = url;
                    return true;
                } else if (scheme.equals("alipays") || scheme.equals("weixin")) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("" + url));
                    startActivity(intent);
                    return true;
                }
                // Any other scheme is loaded in the WebView directly, with no Referer header and
                // no change to the bridge.
                view.loadUrl(url);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }


            return false;
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
            // Only logs the request path; returning the superclass result lets the request load
            // normally.
            Log.d("", String.valueOf(request.getUrl().getPath()));

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (TextUtils.isEmpty(mUrl)) {
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时由默认实现取消加载
            super.onReceivedSslError(view, handler, error);
        }
    }

    private class H5WebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // On full progress, message code 10002 is passed to the inherited sendMessage.
            if (newProgress == 100) {
                sendMessage(10002);
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            super.onJsConfirm(view, url, message, result);
            return false;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            super.onJsAlert(view, url, message, result);
            // The alert is confirmed here, so the page script continues without waiting for a user
            // reply.
            result.confirm();
            return false;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            super.onJsPrompt(view, url, message, defaultValue, result);
            return false;
        }
    }

    @JavascriptInterface
    public void getBack() {
        // Bridge methods are called on a WebView background thread, so WebView navigation is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mWebView != null && mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                } catch (Exception e) {
                    Tools.getInstance().printLog(e);
                }
            }
        });
    }

    @JavascriptInterface
    public void doClose() {
        try {
            // The isFinishing check keeps repeated calls from the page from calling finish twice.
            if (!isFinishing()) {
                finish();
            }
        } catch (Exception e) {

        }
    }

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

    @JavascriptInterface
    public String getToken() {
        try {
            // Reads the stored "TOKEN_KEY" value; on an exception a fixed text message is returned
            // in place of a token.
            return SharePreUtil.getString(this, "TOKEN_KEY");
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
            return "阿强token没获取到，客户端给你通知了";
        }
    }

    /**
     * 复制到剪贴板
     */
    @JavascriptInterface
    public boolean setCopyValue(String copyValue) {
        // Returns true only for a non-empty value whose copy did not throw; empty input returns
        // false without copying.
        try {
            if (!TextUtils.isEmpty(copyValue)) {
                Tools.getInstance().copyClipData(this, copyValue, true);
                return true;
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
        return false;
    }

    /**
     * 打开QQ
     */
    @JavascriptInterface
    public void openQQ(String qq) {
        try {
            if (!TextUtils.isEmpty(qq)) {
                Util.openQQ(this, qq);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 下载游戏
     */
    @JavascriptInterface
    public void downApk(String gameInfo) {
        // Expects a JSON object with gamename, downpath and icon keys; progress and completion
        // come back through the @Download methods below.
        try {
            if (!TextUtils.isEmpty(gameInfo)) {
                Map<String, Object> map = JsonConvertor.getMap(gameInfo);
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
     * 分享到微信
     */
    @JavascriptInterface
    public void shareF(String shareInfo) {
        try {
            if (!TextUtils.isEmpty(shareInfo)) {
                // Expects JSON keys title, image, url and memo, where image becomes the cover and
                // memo the description.
                Map<String, Object> map = JsonConvertor.getMap(shareInfo);
                String title = Tools.getInstance().getString(map.get("title"));
                String cover = Tools.getInstance().getString(map.get("image"));
                String url = Tools.getInstance().getString(map.get("url"));
                String desc = Tools.getInstance().getString(map.get("memo"));
                UMengShare umengShare = new UMengShare(this, url, cover, title, desc);//微信分享
                umengShare.shareWeb(SHARE_MEDIA.WEIXIN);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 分享到朋友圈
     */
    @JavascriptInterface
    public void shareQ(String shareInfo) {
        try {
            if (!TextUtils.isEmpty(shareInfo)) {
                // Same JSON layout as shareF; only the share target differs, WEIXIN_CIRCLE here.
                Map<String, Object> map = JsonConvertor.getMap(shareInfo);
                String title = Tools.getInstance().getString(map.get("title"));
                String cover = Tools.getInstance().getString(map.get("image"));
                String url = Tools.getInstance().getString(map.get("url"));
                String desc = Tools.getInstance().getString(map.get("memo"));
                UMengShare umengShare = new UMengShare(this, url, cover, title, desc);//朋友圈分享
                umengShare.shareWeb(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 提现
     */
    @JavascriptInterface
    public void txCash() {
        try {
            // mAliAccount is not re-read, so an account bound while this screen stays open does
            // not change the choice until the activity is recreated.
            if (!TextUtils.isEmpty(mAliAccount)) {
                Tools.getInstance().intoIntent(this, DepositActivity.class);
            } else {
                Tools.getInstance().intoIntent(this, BindAlipayActivity.class);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 去登录
     */
    @JavascriptInterface
    public void appLogin() {
        try {
            Tools.getInstance().intoIntent(this, LoginActivity.class);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 邀请码
     */
    @JavascriptInterface
    public String getInviteCode() {
        try {
            // Returns whatever the preference lookup gives; an empty string is returned only when
            // the lookup throws.
            return SharePreUtil.getString(this, "invite_parent_code");
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
        return "";
    }

    @Download.onPre
    @Override
    protected void onPre(DownloadTask task) {

    }

    @Download.onWait
    void onWait(DownloadTask task) {
        if (task != null && task.getKey().equals("")) {

        }
    }

    @Download.onTaskFail
    void taskFail(DownloadTask task, Exception e) {
        // A null task makes getKey throw, which is caught below after the toast has already been
        // shown.
        try {
            Util.showTextToast(this, getString(R.string.downloadFail));
            // Stops the failed task by its key.
            Aria.download(this).load(task.getKey()).stop();
        } catch (Exception e1) {
            Tools.getInstance().printLog(e1);
        }
    }

    @Download.onTaskStop
    void taskStop(DownloadTask task) {

    }

    @Download.onTaskCancel
    void taskCancel(DownloadTask task) {

    }

    @Download.onTaskResume
    void taskResume(DownloadTask task) {

    }

    @Download.onTaskStart
    void taskStart(DownloadTask task) {

    }

    @Download.onTaskRunning
    @Override
    protected void running(DownloadTask task) {

    }

    @Download.onTaskComplete
    void taskComplete(DownloadTask task) {
        if (task != null) {
            try {
                // Files under 1024 bytes are not installed: for example, a 512-byte file shows the
                // wait toast and loses both its Aria record and its database row, so a later
                // request downloads it again, while a 2048-byte file goes to installApk.
                if (task.getFileSize() < 1024) {
                    Util.showTextToast(HtmlActivity.this, getString(R.string.packing_please_wait));
                    Aria.download(this).load(task.getKey()).removeRecord();//删除下载记录
                    DbDownloadDao.getInstance(HtmlActivity.this).deleteValue(task.getKey());//删除数据库下载记录
                    return;
                }
                DownloadUtils.getInstance().installApk(HtmlActivity.this, task.getFilePath(), task.getKey());
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

    /**
     * 根据协议跳转页面
     */
    @JavascriptInterface
    public void goPage(final String value) {
        try {
            // The jump runs on the UI thread because bridge calls arrive on a background thread;
            // the value is passed through unchanged.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AgreementToJumpUtil.jump(HtmlActivity.this, value);
                    } catch (Exception e1) {
                        Tools.getInstance().printLog(e1);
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
            if (mWebView != null) {
                // Passing true also clears the disk cache, not only the in-memory one.
                mWebView.clearCache(true);//清除缓存
                mWebView.clearHistory();//清除历史记录
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }

    }
}
