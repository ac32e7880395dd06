/*
 * Hosts a promotion web page in an X5 WebView and exposes the fragment to page scripts under the
 * name "hz". Through it the page can close the activity, read the stored invite code and token,
 * copy text, open QQ, start APK downloads, share to WeChat and open the withdrawal or login
 * screens. On resume, unless the current page is on one of two payment hosts, it reloads the page
 * and re-reads the cached user info; when the grade has changed, it switches the start URL and
 * flags the history for clearing. keepBridgeFor runs before fragment-driven loads, back steps and
 * intercepted links, so the bridge stays attached only while the destination shares the start
 * URL's host. Aria download callbacks, registered in initData, report failures and pass finished
 * files to the installer.
 */
package com.obdetec.kindling.fragments.mainfragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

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
import com.obdetec.kindling.basepackage.KindlingFragment;
import com.obdetec.kindling.databases.DbDownloadDao;
import com.obdetec.kindling.downloads.DownloadUtils;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.tools.UMengShare;
import com.obdetec.kindling.widgets.ActionBar;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PromotionDivisionFragment extends KindlingFragment {
    private WebView mWebView;
    private ActionBar mActionBar;

    /**
     * Start page chosen in onResume from the user's grade, and the host every later URL is
     * compared against in keepBridgeFor; null until onResume first picks a page.
     */
    private String mUrl;
    /**
     * Grade seen on the previous qualifying resume, so the start page is reloaded only when the
     * grade changes; it starts null, so the first resume always loads a start page because no
     * grade string equals null.
     */
    private String mLastGrade;

    /**
     * Set when a new start page is loaded and consumed by the next doUpdateVisitedHistory, which
     * clears the back history once.
     */
    private boolean isClearHistory;

    /**
     * Sent as the Referer header on the next http or https link followed in
     * shouldOverrideUrlLoading; it becomes each followed URL and is reset to the start page when
     * that changes.
     */
    private String mReferer = "";

    /**
     * Payout account read from the cached user info; txCash checks only whether it is empty, and
     * it keeps its old value when no user info is cached.
     */
    private String mAliAccount;
    /**
     * Name under which this fragment object is exposed to page JavaScript.
     */
    private static final String JS_HZ = "hz";

    @Override
    protected int getResourceId() {
        return R.layout.fragment_promotion_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Skips everything while the page is on either payment host, leaving that page
            // untouched. An empty URL (nothing loaded yet) passes, and testing emptiness first
            // keeps contains from running on a null URL.
            if (mWebView != null && (TextUtils.isEmpty(mWebView.getUrl()) || !mWebView.getUrl().contains("mclient.alipay.com") && !mWebView.getUrl().contains("wx.tenpay.com"))) {
                // Resumes the view and its JavaScript timers before reloading the current page.
                mWebView.onResume();
                mWebView.resumeTimers();
                mWebView.reload();

                String user_info = DbCacheTools.getInstance().getUserInfo(getActivity());
                // Defaults to "0" when no user info is cached, which selects the general index
                // page below.
                String grade = "0";
                if (!TextUtils.isEmpty(user_info)) {
                    Map<String, Object> map = JsonConvertor.getMap(user_info);
                    grade = Tools.getInstance().getString(map.get("grade"));
                    mAliAccount = Tools.getInstance().getString(map.get("ali_account"));
                }
                // Example: cached grade "2" after a previous "0" switches mUrl to the tgy page,
                // flags the history for clearing and loads it. Grades "1" and "2" pick that page;
                // any other value picks the index page.
                if (!grade.equals(mLastGrade)) {
                    mLastGrade = grade;
                    isClearHistory = true;
                    if ("1".equals(grade) || "2".equals(grade)) {
                        mUrl = "https://promo.example/h5/#/pages/index/tgy?platform=android";
                    } else {
                        mUrl = "https://promo.example/h5/#/pages/index/index?platform=android";
                    }
                    mReferer = mUrl;
                    // Re-evaluates the bridge for the new start page before loading it.
                    keepBridgeFor(mUrl);
                    mWebView.loadUrl(mUrl);
                }
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        try {
            mActionBar = view.findViewById(R.id.id_actionBar);
            mWebView = view.findViewById(R.id.id_webView);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            // Registers this fragment with Aria so the @Download methods below receive events
            // through the listener proxy.
            Aria.download(this).register();
            // Passes this fragment as the action bar's go-back listener; onClick below performs
            // the in-page back step.
            mActionBar.setGoBackListener(this);
            mWebView.setDrawingCacheEnabled(true);
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true); //支持javascript
            webSettings.setUseWideViewPort(true);//就是这句话，解决了HTML<META NAME="VIEWPORT" CONTENT="width=device-width" />问题
            webSettings.setAllowFileAccess(true);
            webSettings.setSupportZoom(true);
            webSettings.setLoadWithOverviewMode(true);
            // 开启 DOM storage API 功能
            webSettings.setDomStorageEnabled(true);
            // 不使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // 设置当前加载的页面的编码
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            //是否允许访问内容URL（Content Url）
            webSettings.setAllowContentAccess(true);
            //是否支持应用缓存
            webSettings.setAppCacheEnabled(false);
            //是否使用内置的缩放机制
            webSettings.setBuiltInZoomControls(false);
            // 是否可以在JavaScript通过window.open()打开窗口，默认false
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // 自动加载图片
            webSettings.setLoadsImagesAutomatically(true);
            // 允许访问文件
            webSettings.setAllowFileAccess(true);
            //https页面中不加载http内容（MIXED_CONTENT_NEVER_ALLOW）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            // Seeds the referer from mUrl; onResume overwrites it whenever it picks a new start
            // page.
            mReferer = mUrl;
            // Attaches the bridge before any page loads; keepBridgeFor later removes or re-adds it
            // for each URL.
            mWebView.addJavascriptInterface(this, JS_HZ);
            mWebView.setWebViewClient(new H5WebViewClient());
            mWebView.setWebChromeClient(new H5WebChromeClient());
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try {
            mActionBar.setmListener(new EventListener() {
                @Override
                public void listener(String... values) {
                    try {
                        // Ignores calls without arguments; only the skip action type, compared in
                        // its string form, reloads the current page.
                        if (values == null || values.length <= 0) return;
                        if ((values[0].equals(Constants.actionType.skip + ""))) {
                            if (mWebView != null) {
                                mWebView.onResume();
                                mWebView.resumeTimers();

                                mWebView.reload();
                            }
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
    public void onClick(View v) {
        super.onClick(v);
        try {
            // Before stepping back, reads the previous history entry (current index minus one) so
            // the bridge matches the page about to be shown; canGoBack ensures that index is at
            // least 0.
            if (mWebView != null && mWebView.canGoBack()) {
                WebBackForwardList history = mWebView.copyBackForwardList();
                keepBridgeFor(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
                mWebView.goBack();
            }
            // Once no history is left, sets the back icon to resource 0; onPageFinished sets it
            // again whenever history exists.
            if (mWebView != null && !mWebView.canGoBack()) {
                mActionBar.setImageView(0);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * hz 只留给与起始页同域名的页面
     */
    private void keepBridgeFor(String url) {
        // Called before each navigation the fragment starts or intercepts, so the bridge state is
        // set for the destination page before it loads.
        if (Tools.getInstance().isSameHost(mUrl, url)) {
            mWebView.addJavascriptInterface(this, JS_HZ);
        } else {
            mWebView.removeJavascriptInterface(JS_HZ);
        }
    }

    @JavascriptInterface
    public void getBack() {
        // Bridge methods are called off the UI thread, so the back step is posted to the UI
        // thread, where WebView calls must run.
        getActivity().runOnUiThread(new Runnable() {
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

    /**
     * 关闭页面
     */
    @JavascriptInterface
    public void doClose() {
        // Skips finish when the activity is already finishing, so repeated calls from the page do
        // nothing extra.
        if (!getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    /**
     * 获取邀请码
     */
    @JavascriptInterface
    public String getInviteCode() {
        try {
            // Returns the stored invite code; if reading throws, the page gets an empty string
            // instead.
            return SharePreUtil.getString(getActivity(), "invite_parent_code");
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
        return "";
    }

    /**
     * 在当前页面加载支付链接
     */
    @JavascriptInterface
    public void aliPay(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Strips every double quote before loading the value as a URL in this
                        // WebView; for example, a quoted JSON string "x" becomes x.
                        String path = value.replace("\"", "");
                        mWebView.loadUrl(path);
                    }
                });
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 获取登录token
     */
    @JavascriptInterface
    public String getToken() {
        try {
            // Returns the stored login token; if reading throws, a fixed message string is
            // returned in its place.
            return SharePreUtil.getString(getActivity(), "TOKEN_KEY");
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
        return "小明token没获取到，客户端给你通知了";
    }

    /**
     * 复制内容到剪贴板
     */
    @JavascriptInterface
    public boolean setCopyValue(String value) {
        try {
            // Returns true only when a non-empty value was copied without an exception; empty
            // input or a failure yields false.
            if (!TextUtils.isEmpty(value)) {
                Tools.getInstance().copyClipData(getActivity(), value, true);
                return true;
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
        return false;
    }


    /**
     * 拉起QQ窗口
     * 参数：qq号
     */
    @JavascriptInterface
    public void openQQ(String value) {
        try {
            // Empty values are ignored; the QQ number is passed to Util.openQQ unchanged.
            if (!TextUtils.isEmpty(value)) {
                Util.openQQ(getActivity(), value);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @JavascriptInterface
    public void downApk(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                // Expects a JSON object with the keys gamename, downpath and icon, each read
                // through Tools.getString. The download starts for downpath with the name and icon
                // attached, and its progress and completion arrive through the @Download callbacks
                // below.
                Map<String, Object> map = JsonConvertor.getMap(value);
                String gameName = Tools.getInstance().getString(map.get("gamename"));
                String packageUrl = Tools.getInstance().getString(map.get("downpath"));
                String icon = Tools.getInstance().getString(map.get("icon"));
                DownloadUtils.getInstance().singleDownload(getActivity(), packageUrl, gameName, icon);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    // 微信分享
    @JavascriptInterface
    public void shareF(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                // Expects JSON with the keys title, image, url and memo, shared as a web link to a
                // WeChat chat; shareQ below reads the same keys but targets the WeChat timeline.
                Map<String, Object> map = JsonConvertor.getMap(value);
                String title = Tools.getInstance().getString(map.get("title"));
                String picture = Tools.getInstance().getString(map.get("image"));
                String Url = Tools.getInstance().getString(map.get("url"));
                String msg = Tools.getInstance().getString(map.get("memo"));
                UMengShare um = new UMengShare(getActivity(), Url, picture, title, msg);
                um.shareWeb(SHARE_MEDIA.WEIXIN);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    // 微信朋友圈分享
    @JavascriptInterface
    public void shareQ(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                Map<String, Object> map = JsonConvertor.getMap(value);
                String title = Tools.getInstance().getString(map.get("title"));
                String picture = Tools.getInstance().getString(map.get("image"));
                String Url = Tools.getInstance().getString(map.get("url"));
                String msg = Tools.getInstance().getString(map.get("memo"));
                UMengShare um = new UMengShare(getActivity(), Url, picture, title, msg);
                um.shareWeb(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    // 提现
    @JavascriptInterface
    public void txCash() {
        try {
            // Uses mAliAccount as last read in onResume: a non-empty account opens the deposit
            // screen, and an empty one opens the bind-account screen.
            if (!TextUtils.isEmpty(mAliAccount)) {
                Tools.getInstance().intoIntent(getActivity(), DepositActivity.class);
            } else {
                Tools.getInstance().intoIntent(getActivity(), BindAlipayActivity.class);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @JavascriptInterface
    public void appLogin() {
        try {
            Tools.getInstance().intoIntent(getActivity(), LoginActivity.class);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 下载的过程中进入任务等待执行
     */
    @Download.onWait
    void onWait(DownloadTask task) {
        if (task != null) {
            String taskKey = task.getKey();
            if (taskKey.equals("")) {
                return;
            }
        }
    }

    /**
     * 在下载任务开始执行的时候回调
     */
    @Download.onTaskStart
    void taskStart(DownloadTask task) {
    }

    /**
     * 在下载任务重新开始执行的时候回调
     */
    @Download.onTaskResume
    void taskResume(DownloadTask task) {
    }

    /**
     * 在下载任务停止的时候回调
     */
    @Download.onTaskStop
    void taskStop(DownloadTask task) {
    }

    /**
     * 在下载任务取消的时候回调
     */
    @Download.onTaskCancel
    void taskCancel(DownloadTask task) {
    }

    /**
     * 在下载失败的时候回调
     */
    @Download.onTaskFail
    void taskFail(DownloadTask task, Exception e) {
        try {
            // Shows the failure toast, then stops the task under its key; any exception, including
            // one from a null task, is only logged.
            Util.showTextToast(getActivity(), getString(R.string.downloadFail));
            Aria.download(this).load(task.getKey()).stop();
        } catch (Exception e1) {
            Tools.getInstance().printLog(e1);
        }
    }

    /**
     * 在下载准备的时候回调
     */
    @Download.onPre
    protected void onPre(DownloadTask task) {

    }

    /**
     * 在任务执行中的时候回调
     */
    @Download.onTaskRunning
    protected void running(DownloadTask task) {

    }

    /**
     * 任务完成后回调
     */
    @Download.onTaskComplete
    void taskComplete(DownloadTask task) {
        if (task != null) {
            try {
                // A finished file under 1024 bytes is not installed: the user is told to wait, and
                // both the Aria record and the local download row for the key are deleted. Larger
                // files go to the installer with their path and key. Example: a 512-byte file is
                // discarded, while a 2048-byte file is installed.
                if (task.getFileSize() < 1024) {
                    Util.showTextToast(getActivity(), getString(R.string.packing_please_wait));
                    Aria.download(this).load(task.getKey()).removeRecord();
                    DbDownloadDao.getInstance(getActivity()).deleteValue(task.getKey());
                } else {
                    DownloadUtils.getInstance().installApk(getActivity(), task.getFilePath(), task.getKey());
                }
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

    /**
     * H5页面
     */
    private class H5WebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            try {
                // Chooses by scheme. http and https load in this WebView with the bridge updated
                // and the previous page as Referer. alipays and weixin go to an external app
                // through ACTION_VIEW, and any other scheme is loaded in the WebView as is.
                // Returning true means the WebView's default navigation is skipped. A URL without
                // a scheme gives a null scheme, so equals throws and the catch falls through to
                // return false.
                Uri parse = Uri.parse(url);
                String scheme = parse.getScheme();
                if (scheme.equals("http") || scheme.equals("https")) {
                    keepBridgeFor(url);
                    //请求头里带上来源页作为Referer
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", mReferer);
                    view.loadUrl(url, extraHeaders);
                    // Recorded after the load call, so the next followed link reports this URL as
                    // its source.
                    mReferer = url;
                    return true;
                } else if (scheme.equals("alipays") || scheme.equals("weixin")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url + ""));
                    // Throws if no app handles the intent; the catch below then logs the exception
                    // and the method returns false.
                    startActivity(intent);
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            super.doUpdateVisitedHistory(webView, url, isReload);
            try {
                // Runs once the new start page has entered history, so clearing here drops the
                // earlier entries and keeps the new page. The flag is reset first, so only this
                // one update clears the history.
                if (isClearHistory) {
                    isClearHistory = false;

                    mWebView.clearHistory();
                }
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }

        //加载完成
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            try {
                // Shows the back icon whenever the loaded page has history behind it; onClick
                // hides it again when none is left.
                if (mWebView != null && mWebView.canGoBack()) {
                    mActionBar.setImageView(R.mipmap.back_black);
                }
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }

        //加载出错
        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            sslErrorHandler.cancel();//证书错误时不继续加载页面内容
        }
    }

    /**
     * js监听函数
     */
    private class H5WebChromeClient extends WebChromeClient {

        //标题
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
        }

        //进度
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            // Only a full load (progress 100) sends message 9002 through sendMessage; earlier
            // progress steps send nothing.
            if (newProgress == 100) {          // 网页加载完成
                sendMessage(9002);
            }
        }

        //JS的confirm对话框
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            super.onJsConfirm(view, url, message, result);
            return false;
        }

        //网页中的alert消息的事件拦截
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            super.onJsAlert(view, url, message, result);
            result.confirm();
            return false;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            super.onJsPrompt(view, url, message, defaultValue, result);
            return false;

        }

    }
}
