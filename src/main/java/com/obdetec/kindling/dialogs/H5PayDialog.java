/*
 * Shows a payment web page full screen inside a dialog, using the smtt WebView. initView looks up
 * the WebView and the close view. initData configures the WebView, exposes this dialog to page
 * script under the name hz, appends platform=android to the URL and loads it. H5WebViewClient then
 * routes navigation: http and https pages load in place with the previous page sent as Referer,
 * and alipays and weixin links go to another app. The page can close the dialog with hz.getBack(),
 * and the close view does the same.
 */
package com.obdetec.kindling.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.norrono.library.dialogs.BaseDialog;
import com.obdetec.kindling.R;
import com.obdetec.kindling.tools.Tools;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

public class H5PayDialog extends BaseDialog
{
    private TextView mCloseView;
    private WebView mWebView;
    /**
     * URL last loaded through shouldOverrideUrlLoading, sent as the Referer of the next
     * navigation; empty until the first one.
     */
    private String mReferer = "";
    private View mContentView;
    /**
     * Target page; initData appends the platform parameter to this field in place.
     */
    private String mUrl;
    /**
     * Name under which page script reaches this dialog, as in hz.getBack().
     */
    private static final String JS_HZ = "hz";

    public H5PayDialog(Context context, int themeResId, int widthPixels, String url)
    {
        super(context, themeResId, widthPixels);
        mUrl = url;
    }

    public H5PayDialog(Context context, int themeResId, String url)
    {
        super(context, themeResId);
        mUrl = url;
    }

    public H5PayDialog(Context context, String url)
    {
        super(context);
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is inflated without a parent, and the window is then forced to MATCH_PARENT
        // both ways with no decor padding, so the page covers the screen edge to edge.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_h5_pay, null);
        setContentView(mContentView);
        setCanceledOnTouchOutside(true);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setWindowAnimations(R.style.dialogTransAnimation);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView()
    {
        mWebView = (WebView) findViewById(R.id.id_webView);
        mCloseView = (TextView) findViewById(R.id.id_closeView);
    }


    @Override
    protected void initData()
    {
        try
        {
            mWebView.setDrawingCacheEnabled(true);
            WebSettings webSettings = mWebView.getSettings();
            // 设置与Js交互的权限
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setSupportZoom(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
            webSettings.setAppCacheEnabled(false);
            webSettings.setBuiltInZoomControls(false); // 设置是否支持缩放
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
            webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
            webSettings.setAllowFileAccess(true); // 设置可以访问文件
            // 注入到H5的js对象，直接可以通过js对象方法,调用此java定义的方法
            mWebView.addJavascriptInterface(this, JS_HZ);
            // Joins with & when a query already exists, otherwise with ?: pay?id=7 becomes
            // pay?id=7&platform=android, and pay becomes pay?platform=android. A null URL throws
            // here; the catch logs it and nothing loads.
            mUrl += (mUrl.indexOf("?") != -1 ? "&" : "?") + "platform=android";
            mWebView.loadUrl(mUrl);
            mWebView.setWebViewClient(new H5WebViewClient());
            mWebView.setWebChromeClient(new H5WebChromeClient());
        }
        catch (Exception e)
        {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent()
    {
        try
        {
            mCloseView.setOnClickListener(this);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Page script calls this as hz.getBack() off the UI thread, so the work is posted to the UI
     * thread, and mContext must be an Activity for that cast. It steps back one page when there is
     * history, then dismisses the dialog in either case.
     */
    @JavascriptInterface
    public void getBack()
    {
        ((Activity)mContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if(mWebView!=null&&mWebView.canGoBack())
                    {
                        mWebView.goBack();
                    }
                    dismiss();
                }
                catch (Exception e)
                {
                    Tools.getInstance().printLog(e);
                }
            }
        });
    }
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // Base click handling runs first; only the close view dismisses the dialog here.
        if(v.getId()==R.id.id_closeView)
        {
            dismiss();
        }
    }

    /**
     * Chooses how each page-started navigation is loaded; every handled branch returns true, so
     * the WebView does not also load the URL itself.
     */
    private class H5WebViewClient extends com.tencent.smtt.sdk.WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url)
        {
            try
            {
                // A URL without a scheme gives null here, so equals throws; the catch then falls
                // through to return false, leaving the load to the WebView.
                String scheme = Uri.parse(url).getScheme();
                if(scheme.equals("http") || scheme.equals("https"))
                {
                    Map<String,String> extraHeaders = new HashMap();
                    extraHeaders.put("Referer", mReferer);
                    // The Referer is the page recorded by the previous call, so the first
                    // navigation sends an empty Referer.
                    view.loadUrl(url,extraHeaders);
                    // 记录上一次加载网页的链接
                    mReferer = url;
                    return true;
                }
                else if(scheme.equals("alipays")||scheme.equals("weixin"))
                {
                    // These links are not loaded in the WebView but go to whatever activity
                    // handles the URI; if none does, startActivity throws, the exception is caught
                    // and the method returns false.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(""+url));
                    mContext.startActivity(intent);
                    return true;
                }
                else
                {
                    // Any other scheme loads directly, without a Referer header.
                    view.loadUrl(url);
                    return true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView webView,
                                                          WebResourceRequest webResourceRequest)
        {
            String url = webResourceRequest.getUrl().getPath();
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }

        @Override
        public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url)
        {
            super.onPageFinished(view, url);
            if(!TextUtils.isEmpty(mUrl))
            {
            }
        }

        @Override
        public void onReceivedError(com.tencent.smtt.sdk.WebView webView, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }


        @Override
        public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView, SslErrorHandler sslErrorHandler, SslError sslError)
        {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            // 证书无效时不继续加载
            sslErrorHandler.cancel();
        }
    }

    /**
     * Title and progress only defer to the base class. Confirm and prompt return false, leaving
     * those dialogs to default handling, and only onJsAlert adds behaviour.
     */
    private class H5WebChromeClient extends com.tencent.smtt.sdk.WebChromeClient
    {
        @Override
        public void onReceivedTitle(com.tencent.smtt.sdk.WebView webView, String title)
        {
            super.onReceivedTitle(webView, title);
        }

        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int newProgress)
        {
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public boolean onJsConfirm(com.tencent.smtt.sdk.WebView webView, String url, String message, JsResult jsResult)
        {
            super.onJsConfirm(webView, url, message, jsResult);
            return false;
        }

        @Override
        public boolean onJsAlert(com.tencent.smtt.sdk.WebView webView, String url, String message, JsResult jsResult)
        {
            super.onJsAlert(webView, url, message, jsResult);

            // Confirms the alert at once so the page's script is not left waiting for a user
            // response.
            jsResult.confirm();

            return false;
        }


        @Override
        public boolean onJsPrompt(com.tencent.smtt.sdk.WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult)
        {
            super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
            return false;
        }

    }

}
