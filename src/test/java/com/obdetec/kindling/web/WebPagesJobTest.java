/*
 * Robolectric tests that open the app's web screens from their entry points and check what each
 * one loads and how its JavaScript interface named hz behaves. Each test builds the launching
 * activity and clicks through to an HtmlActivity, an H5Game or the promotion tab fragment. It then
 * reads the shadow web view's last loaded URL, its registered interfaces and its invocation
 * counts. Bridge methods and WebViewClient callbacks are called directly, so their effects can be
 * asserted at once: started activities, dialogs, shared text and a removed or restored interface.
 * Expected file links are built from the mock server's base URL by replacing /api/ with /files/.
 */
package com.obdetec.kindling.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebSettings;

import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.activity.html.H5Game;
import com.obdetec.kindling.activity.html.HtmlActivity;
import com.obdetec.kindling.activity.mine.SetCenterActivity;
import com.obdetec.kindling.dialogs.H5PayDialog;
import com.obdetec.kindling.fragments.mainfragment.PromotionDivisionFragment;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.widgets.FloatWindowView;
import com.widgetlibrary.widgets.ShareWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** Web pages: the account pages and their bridge, H5 games, the promotion tab. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest extends WebJobSupport {

    @Test
    public void mineCellOpensItsPageWhoseBridgeReachesTheApp() {
        // The bridge's getToken is later compared with whatever TOKEN_KEY holds after this
        // sign-in.
        signIn("demo", "123456");
        KindlingMainActivity main = Robolectric.buildActivity(KindlingMainActivity.class).setup().get();
        // The mine tab is shown first; only then is its message-center cell clicked.
        main.findViewById(R.id.id_mineView).performClick();
        main.findViewById(R.id.id_messageCenterView).performClick();
        // The intent fired by the main activity is passed to open, so the resulting HtmlActivity's
        // title bar and web view can be inspected.
        HtmlActivity page = open(HtmlActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(shownTexts(page.findViewById(R.id.id_actionBar)).contains("消息中心"));
        ShadowWebView web = page(page.findViewById(R.id.id_webView));
        // This cell's page is on the fire.kindling host with platform=android, while the home icon
        // in the next test targets app.example.
        assertEquals("https://fire.kindling.example/h5/#/pages/index/msg?platform=android", web.getLastLoadedUrl());

        // The object registered as hz casts to HtmlActivity, so its bridge methods are called here
        // as page script would call them.
        HtmlActivity hz = (HtmlActivity) web.getJavascriptInterface("hz");
        assertEquals(SharePreUtil.getString(page, "TOKEN_KEY"), hz.getToken());
        // getInviteCode returns the value saved just before it is called, so the code is read at
        // call time.
        SharePreUtil.saveString(page, "invite_parent_code", "AB12CD");
        assertEquals("AB12CD", hz.getInviteCode());
        // shareF takes JSON with title, url and memo; only the title and the link are checked in
        // the shared text.
        hz.shareF("{\"title\":\"火种\",\"url\":\"http://h5.example/yq\",\"memo\":\"一起玩\"}");
        String shared = sharedText();
        assertTrue(shared, shared.contains("火种") && shared.contains("http://h5.example/yq"));
        // txCash and appLogin each start an activity, and started() is compared with that
        // activity's simple class name.
        hz.txCash();
        assertEquals("DepositActivity", started());
        hz.appLogin();
        assertEquals("LoginActivity", started());
        // downApk does not start downloading straight away; it first shows a dialog asking whether
        // to continue on mobile data.
        hz.downApk("{\"gamename\":\"龙城霸业\",\"downpath\":\"" + server.baseUrl().replace("/api/", "/files/apk/g1.apk?appid=101") + "\"}");
        assertEquals("当前为流量是否继续下载？", text(shownDialog(R.id.id_dialogContentView), R.id.id_dialogContentView));

        // an https page loads no http content; a link to another site takes the bridge away, one back brings it
        android.webkit.WebView view = page.findViewById(R.id.id_webView);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        // The return values of these two calls are not checked; only the interface change is.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/page");
        assertNull(web.getJavascriptInterface("hz"));
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://fire.kindling.example/h5/#/pages/index/gift");
        assertEquals(hz, web.getJavascriptInterface("hz"));
    }

    @Test
    public void homeMessageIconAndAboutOpenTheirPagesWithTheirTitles() {
        KindlingMainActivity main = Robolectric.buildActivity(KindlingMainActivity.class).setup().get();
        main.findViewById(R.id.id_messageView).performClick();
        // The expected string is the started class, then its URL and TITLE extras, in that order.
        assertEquals("HtmlActivity https://app.example/h5/#/pages/index/msg?platform=android 消息中心", started("URL", "TITLE"));
        SetCenterActivity settings = Robolectric.buildActivity(SetCenterActivity.class).setup().get();
        settings.findViewById(R.id.id_aboutUsView).performClick();
        HtmlActivity about = open(HtmlActivity.class, shadowOf(settings).getNextStartedActivity());
        assertTrue(shownTexts(about.findViewById(R.id.id_actionBar)).contains("关于我们"));
        // Only the end of the URL is checked: the info page with id=13.
        assertTrue(page(about.findViewById(R.id.id_webView)).getLastLoadedUrl().endsWith("/pages/index/info?id=13&platform=android"));
    }

    @Test
    public void h5GameRowOpensTheGameWhoseFloatingButtonSharesOrCloses() {
        signIn("demo", "123456");
        // The invite code is saved before the game opens, so it must show up as in_code in the
        // game URL.
        SharePreUtil.saveString(getApplication(), "invite_parent_code", "AB12CD");
        KindlingMainActivity main = Robolectric.buildActivity(KindlingMainActivity.class).setup().get();
        // The row is found by game name; for an H5 game, its download button opens the game.
        row(main, "方块消消乐").findViewById(R.id.id_downloadView).performClick();
        H5Game game = open(H5Game.class, shadowOf(main).getNextStartedActivity());
        assertEquals(server.baseUrl().replace("/api/", "/files/h5/g6.html?gameid=6&in_code=AB12CD"),
                page(game.findViewById(R.id.id_webView)).getLastLoadedUrl());

        // the page asks for landscape; the floating button shows a moment later
        View button = null;
        // The floating button is found among the views added to the game's window manager; the
        // last FloatWindowView found is kept.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            button = view instanceof FloatWindowView ? view : button;
        }
        game.setScreen("1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        // Idling the main looper for three seconds lets the delayed show of the share view run
        // before it is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(button.findViewById(R.id.id_shareView).isShown());
        button.findViewById(R.id.id_shareView).performClick();
        ((ShareWidget) shownDialog(R.id.id_shareWidget).findViewById(R.id.id_shareWidget)).getmWeixinShare().performClick();
        String shared = sharedText();
        // The shared link carries in_code=DEMO88, not the AB12CD used to open the game.
        assertTrue(shared, shared.contains("方块消消乐") && shared.contains("down?id=6&in_code=DEMO88"));
        // Closing asks for confirmation first; the game finishes only after the sure button is
        // clicked.
        button.findViewById(R.id.id_closeView).performClick();
        shownDialog(R.id.id_sureView).findViewById(R.id.id_sureView).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void gameLinksPayInADialogOrInThePaymentAppsElseStayInTheGame() {
        // The game is opened with only a GAMEID extra and no stored invite code, so in_code stays
        // empty in the loaded URL.
        H5Game game = open(H5Game.class, new Intent(getApplication(), H5Game.class).putExtra("GAMEID", "14"));
        ShadowWebView web = page(game.findViewById(R.id.id_webView));
        assertEquals("https://games.example/h5/#/pages/index/h5game?gameid=14&in_code=", web.getLastLoadedUrl());
        // The shadow client is handed the platform WebView that the smtt WebView wraps, taken from
        // getView.
        android.webkit.WebView view = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) game.findViewById(R.id.id_webView)).getView();
        // A payment-site link is consumed and opened in an H5PayDialog, whose own web view loads
        // it with platform=android appended.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://payment.example/pay/?order=9"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof H5PayDialog);
        assertEquals("https://payment.example/pay/?order=9&platform=android",
                page(shownDialog(R.id.id_webView).findViewById(R.id.id_webView)).getLastLoadedUrl());
        for (String app : new String[]{"alipays://platformapi/startapp?o=9", "weixin://wap/pay?o=9"}) {
            assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, app));
            assertEquals(Intent.ACTION_VIEW + " " + app, started());
        }
        // An ordinary link on the game's own host is also consumed, but it loads in the same view.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://games.example/next"));
        assertEquals("https://games.example/next", web.getLastLoadedUrl());
        // the game's bridge stays with the game's site
        assertEquals(game, web.getJavascriptInterface("hz"));
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/page");
        assertNull(web.getJavascriptInterface("hz"));
    }

    @Test
    public void promotionTabShowsThePageForTheGradeAndReloadsOnReturn() {
        // The controller is kept so the activity can be paused and resumed, which is what triggers
        // the tab's reload.
        ActivityController<KindlingMainActivity> controller = Robolectric.buildActivity(KindlingMainActivity.class).setup();
        KindlingMainActivity main = controller.get();
        main.findViewById(R.id.id_promotionView).performClick();
        View webView = null;
        // The promotion fragment is picked from the support fragments, and its view holds the
        // tab's web view.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            webView = fragment instanceof PromotionDivisionFragment ? fragment.getView().findViewById(R.id.id_webView) : webView;
        }
        ShadowWebView page = page(webView);
        String normal = "https://promo.example/h5/#/pages/index/index?platform=android";
        assertEquals(normal, page.getLastLoadedUrl());
        // The reload count is taken here so the single reload from the next pause and resume can
        // be measured.
        int reloads = page.getReloadInvocations();
        controller.pause().resume();
        assertEquals(reloads + 1, page.getReloadInvocations());
        assertEquals(normal, page.getLastLoadedUrl());
        // once the cached profile says promoter (grade 1 or 2), the next return shows the promoter page
        String promoter = "https://promo.example/h5/#/pages/index/tgy?platform=android";
        for (String grade : new String[]{"1", "2"}) {
            // Each saved profile gives only uid and grade; both grades 1 and 2 must lead to the
            // promoter page.
            DbCacheTools.getInstance().saveUserInfo(main, "{\"uid\":\"1001\",\"grade\":\"" + grade + "\"}");
            controller.pause().resume();
            assertEquals(promoter, page.getLastLoadedUrl());
        }
        // as the view records the new page after the old one, its history starts over there, and it stays on it
        android.webkit.WebView view = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) webView).getView();
        page.pushEntryToHistory(normal);
        page.pushEntryToHistory(promoter);
        // A false isReload reports a new visit to the promoter page, pushed after the normal one.
        page.getWebViewClient().doUpdateVisitedHistory(view, promoter, false);
        assertEquals(0, page.getGoBackInvocations());
        assertFalse(view.canGoBack());
        // a link to another site takes the bridge away; the back arrow to the tab's page brings it back
        Object hz = page.getJavascriptInterface("hz");
        page.pushEntryToHistory(promoter);
        // The foreign link is consumed, so the test pushes it into history itself before checking
        // the interface.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/page"));
        page.pushEntryToHistory("https://elsewhere.example/page");
        assertNull(page.getJavascriptInterface("hz"));
        ((Fragment) hz).getView().findViewById(R.id.id_actionBar).findViewById(R.id.id_imageView).performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(hz, page.getJavascriptInterface("hz"));
        // a payment page open in the tab is left alone on return
        ((com.tencent.smtt.sdk.WebView) webView).loadUrl("https://mclient.alipay.com/pay?o=1");
        reloads = page.getReloadInvocations();
        controller.pause().resume();
        assertEquals(reloads, page.getReloadInvocations());
        assertEquals("https://mclient.alipay.com/pay?o=1", page.getLastLoadedUrl());
    }
}
