/*
 * Tests how server-supplied jump links are followed: popups and the box ad on
 * KindlingMainActivity, each scheme through AgreementToJumpUtil.jump and HtmlActivity.goPage, the
 * fire_box web dialog, a failing fire_ajax call and the ad wall. started() takes the next started
 * activity off Robolectric's queue, so each call checks exactly one launch, and null means nothing
 * more was launched. Web tests go through webPage(), and popup tests go through popupOnMain(),
 * which waits for the popup dialog to show.
 */
package com.obdetec.kindling.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.activity.html.HtmlActivity;
import com.obdetec.kindling.dialogs.H5WebViewDialog;
import com.obdetec.kindling.tools.AgreementToJumpUtil;
import com.obdetec.kindling.tools.DbCacheTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/** Server-driven jumps: the main screen's popups, each jump scheme, the ad wall. */
@RunWith(RobolectricTestRunner.class)
public class JumpJobTest extends WebJobSupport {

    private static KindlingMainActivity popupOnMain() {
        KindlingMainActivity main = Robolectric.buildActivity(KindlingMainActivity.class).setup().get();
        // The popup arrives after the main screen's own requests finish, so setup alone does not
        // show it.
        waitFor(() -> shownDialog(R.id.id_singleImg) != null);
        return main;
    }

    private static HtmlActivity webPage() {
        // The web page needs a URL extra to start; goPage is then called on it directly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class).putExtra("URL", "http://h5.example/page");
        return Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
    }

    private static String playMoney(String userInfo) {
        return (String) JsonConvertor.getMap(userInfo).get("play_money");
    }

    @Test
    public void ejectPopupTapTakesTheRewardAndFollowsItsNextJump() {
        // A user with a phone gets past both checks the next test walks through, so the tap can
        // claim the reward.
        newUserWithPhone();
        KindlingMainActivity main = popupOnMain();
        Dialog popup = shownDialog(R.id.id_singleImg);
        popup.findViewById(R.id.id_singleImg).performClick();
        waitFor(() -> "领取成功".equals(latestToast()));
        assertFalse(popup.isShowing());
        // the reward's "next" opens the mine tab; the profile is read again with the credited money
        assertEquals("KindlingMainActivity 2", started("type"));
        // The cached user info is read again, and the wait ends once its play_money shows the
        // credited 5.00.
        waitFor(() -> "5.00".equals(playMoney(DbCacheTools.getInstance().getUserInfo(main))));
    }

    @Test
    public void popupTapAsksForALoginThenForAPhone() {
        KindlingMainActivity main = popupOnMain();
        View image = shownDialog(R.id.id_singleImg).findViewById(R.id.id_singleImg);
        image.performClick();
        // With no token the tap leads to the login screen.
        assertEquals("LoginActivity", started());
        SharePreUtil.saveString(main, "TOKEN_KEY", "some-token");
        image.performClick();
        // A token alone is not enough: without cached user info the tap still asks for a login.
        assertEquals("LoginActivity", started());
        DbCacheTools.getInstance().saveUserInfo(main, "{\"uid\":\"9\",\"phone\":\"\"}");
        image.performClick();
        // A cached user with an empty phone is sent to FindPasswordActivity in bindPhone mode with
        // the ISHIDE extra.
        assertEquals("FindPasswordActivity bindPhone ISHIDE", started("TYPE", "ISHIDE"));
        // Unlike a claimed reward, these refusals leave the popup open.
        assertTrue(image.isShown());
    }

    @Test
    public void boxAdTapRunsItsJump() {
        Robolectric.buildActivity(KindlingMainActivity.class).setup();
        waitFor(() -> shownDialog(R.id.id_boxBgImg) != null);
        Dialog box = shownDialog(R.id.id_boxBgImg);
        box.findViewById(R.id.id_boxBgImg).performClick();
        assertEquals("GameDetailActivity 3", started("ID"));
        assertFalse(box.isShowing());
    }

    @Test
    public void eachSchemeOpensItsTarget() {
        KindlingMainActivity main = Robolectric.buildActivity(KindlingMainActivity.class).setup().get();
        AgreementToJumpUtil.jump(main, "fire_tui://");
        // On the main screen fire_tui switches its own pager to page 1 instead of starting an
        // activity.
        assertEquals(1, main.getViewPager().getCurrentItem());
        AgreementToJumpUtil.jump(main, "fire_game://3");
        assertEquals("GameDetailActivity 3", started("ID"));

        // a web page's hz.goPage runs the same jumps; off the main screen they go through it
        HtmlActivity page = webPage();
        // Each row holds the link, the expected started() text and the extra keys to read; the
        // two-element rows make copyOfRange return an empty array, so only the class name is
        // compared.
        String[][] cases = {{"fire_tui://", "KindlingMainActivity 1", "type"}, {"fire_game://3", "KindlingMainActivity null", "ID"},
                {"fire_user://", "KindlingMainActivity 2", "type"}, {"fire_reward://", "DepositActivity"}, {"fire_login://", "LoginActivity"},
                {"fire_h5://http://h5.example/msg", "HtmlActivity http://h5.example/msg", "URL"},
                {"http://h5.example/news", "HtmlActivity http://h5.example/news", "URL"}};
        for (String[] c : cases) {
            page.goPage(c[0]);
            assertEquals(c[1], started(Arrays.copyOfRange(c, 2, c.length)));
        }
        AgreementToJumpUtil.jump(page, "fire_h5://http://h5.example/msg", "消息");
        // The third argument to jump arrives as the TITLE extra.
        assertEquals("HtmlActivity 消息", started("TITLE"));
        // closing, an unknown scheme and nothing open nothing
        page.goPage("fire_close://");
        page.goPage("fire_unknown://x");
        page.goPage("");
        // Every earlier launch was already taken off the queue, so null proves none of these three
        // calls started anything.
        assertNull(started());

        // fire_box opens its page in a web dialog sized by its query, without a close button on request
        AgreementToJumpUtil.jump(page, "fire_box://http://h5.example/box?fire_w=300&fire_h=400&fire_btn=false");
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box instanceof H5WebViewDialog && box.isShowing());
        // The dialog loads the link with platform=android appended to its query.
        assertEquals("http://h5.example/box?fire_w=300&fire_h=400&fire_btn=false&platform=android",
                page(box.findViewById(R.id.id_webView)).getLastLoadedUrl());
        // fire_btn=false hides the close button.
        assertEquals(View.GONE, box.findViewById(R.id.id_closeView).getVisibility());
        // a link to another site takes the dialog's bridge away
        ShadowWebView web = page(box.findViewById(R.id.id_webView));
        // The X5 WebView wraps a system WebView, and that inner view is what the shadow's client
        // is handed.
        android.webkit.WebView view = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) box.findViewById(R.id.id_webView)).getView();
        // The dialog itself is registered as the page's hz bridge.
        assertEquals(box, web.getJavascriptInterface("hz"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/page"));
        // Once the client has taken over a link to another host, the bridge is gone.
        assertNull(web.getJavascriptInterface("hz"));
    }

    @Test
    public void failedFireAjaxShowsTheServersMessageOnly() {
        HtmlActivity page = webPage();
        // A one-element array lets the lambda record the call.
        boolean[] called = {false};
        AgreementToJumpUtil.getInstance().setRequestCallBack(() -> called[0] = true);
        page.goPage("fire_ajax://api/index/getbiggift");
        // Nobody is logged in, so the request fails and the server's message is shown.
        waitFor(() -> "请先登录".equals(latestToast()));
        // On failure the request callback is not run and nothing is opened.
        assertFalse(called[0]);
        assertNull(started());
    }

    @Test
    public void adWallAsksForTheDevicesIdThenOpensForTheUserOrAsksForALogin() {
        signIn("demo", "123456");
        HtmlActivity page = webPage();
        // without an OAID Android 10+ asks for one; the device service supplies it and it is kept
        page.goPage("fire_playgame://");
        Dialog ask = shownDialog(R.id.id_dialogContentView);
        assertEquals("获取安全联盟ID", text(ask, R.id.id_dialogContentView));
        ask.findViewById(R.id.id_sureView).performClick();
        assertFalse(ask.isShowing());
        String oaid = SharePreUtil.getString(page, "KEY_MSAOAID");
        // Confirming the dialog fetches an OAID and keeps it under KEY_MSAOAID.
        assertFalse(oaid.isEmpty());
        List<ShadowLog.LogItem> wall = ShadowLog.getLogsForTag("XWADPage");
        assertEquals(1, wall.size());
        // One XWADPage log line shows that the wall opened once, for user 1001 with the kept OAID.
        assertTrue(wall.get(0).msg, wall.get(0).msg.contains("user 1001 (OAID " + oaid + ")"));

        // logged out, the kept id goes straight on to the login screen
        DbCacheTools.getInstance().delUserInfo(page);
        page.goPage("fire_playgame://");
        assertEquals("LoginActivity", started());
        // Logged out, the wall does not open again; its log count stays at one.
        assertEquals(1, ShadowLog.getLogsForTag("XWADPage").size());
    }
}
