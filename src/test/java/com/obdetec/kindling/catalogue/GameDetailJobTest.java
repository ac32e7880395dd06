/*
 * Robolectric tests that drive the game detail page through the UI: they open it from a home row,
 * the header's recommended game, a box ad or a launch intent with extras, then check what the page
 * shows and where its taps lead. Every test relies on helpers inherited from CatalogueSupport to
 * open screens, take the intent a screen started and read shown text. The tall screen qualifier on
 * the class gives the page enough height that long sections, such as the six-row VIP table, have
 * all their rows laid out as children. One test also makes Wi-Fi the active network and removes a
 * download record before and after, so a task left in the process cannot change its result.
 */
package com.obdetec.kindling.catalogue;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTarget;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.GameDetailActivity;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.activity.html.HtmlActivity;
import com.obdetec.kindling.widgets.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job: a game's detail page (header, labels, introduction, screenshots, gifts, VIP table, service, links). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class GameDetailJobTest extends CatalogueSupport {

    /**
     * Tapping a row opens the detail page, which shows the header image instead of the web view
     * and the discount, divide and rebate labels with the game's values.
     */
    @Test
    public void aRowOpensItsDetailPage() {
        KindlingMainActivity main = openMain();
        row(homeList(main, "0", 10), "龙城霸业").performClick();
        // next gives the intent the main screen started, and detail builds the page from that
        // intent.
        GameDetailActivity detail = detail(next(main, GameDetailActivity.class));
        View page = detail.getWindow().getDecorView();
        assertTrue(shown(page, R.id.id_headBgImg));
        assertFalse(shown(page, R.id.id_WebView));
        // The three labels are compared as one list, so a mismatch reports all three values
        // together.
        assertEquals(asList("1折", "30%", "30%返佣"), asList(text(page, R.id.id_loseView), text(page, R.id.id_divideIntoView),
                text(page, R.id.id_rebateView)));
        assertTrue(text(page, R.id.id_introduceView).startsWith("龙城霸业是一款角色扮演游戏。"));
        // the second of three screenshots opens full screen at that picture
        ViewGroup shots = page.findViewById(R.id.id_introduceLayout);
        // Three screenshot children are expected, so index 1, tapped below, is the middle one.
        assertEquals(3, shots.getChildCount());
        shots.getChildAt(1).performClick();
        // The full-screen viewer lives in a dialog, so it is looked up through the latest dialog
        // and not through the page.
        ViewPager viewer = ShadowDialog.getLatestDialog().findViewById(R.id.id_viewPager);
        // The pager's children appear later than the tap, so the test waits for them before
        // reading the current item.
        waitFor(() -> viewer.getChildCount() > 0);
        // The current item equals the tapped child's index, 1, so the viewer opens at the second
        // picture.
        assertEquals(1, viewer.getCurrentItem());
        assertTrue(viewer.getChildAt(0).findViewById(R.id.id_imageView) instanceof TouchImageView);
        // gift packs and the VIP table
        RecyclerView gifts = page.findViewById(R.id.id_giftsRecycleView);
        // Two gift packs are expected; the first two texts of the first row are the pack's name
        // and its contents.
        assertEquals(2, gifts.getChildCount());
        assertEquals(asList("新手礼包", "元宝x500，强化石x20"), shownTexts(gifts.getChildAt(0)).subList(0, 2));
        RecyclerView vip = page.findViewById(R.id.id_vipRecycleView);
        assertEquals(6, vip.getChildCount()); // a title row, then one row a level
        // Child 5 is the last of six rows: the title row at 0 plus five levels, so it holds the
        // highest level and its amount.
        assertEquals(asList("VIP5", "648"), shownTexts(vip.getChildAt(5)));
        // The discount label opens an HtmlActivity whose URL extra points at the service page.
        page.findViewById(R.id.id_discountLabelView).performClick();
        assertTrue(next(detail, HtmlActivity.class).getStringExtra("URL").contains("kefu"));
    }

    /**
     * Covers three ways to reach a detail page by game id, then a launch whose extras also ask for
     * an automatic download.
     */
    @Test
    public void recommendedGameFireGameJumpAndLinkOpenTheirGameAndTheLinkDownloadsAtOnce() {
        KindlingMainActivity main = openMain();
        // Child 0 of the home list is the header, which holds the recommended game view.
        homeList(main, "0", 10).getChildAt(0).findViewById(R.id.id_recommendView).performClick();
        assertEquals("7", next(main, GameDetailActivity.class).getStringExtra("ID"));
        boxAds().get(0).findViewById(R.id.id_boxBgImg).performClick(); // its link is fire_game://3
        assertEquals("3", next(main, GameDetailActivity.class).getStringExtra("ID"));
        // a shared link names the game's version and asks for the download; the phone is on Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi active the app does not stop to ask about mobile data before downloading, as
        // GameDownloadJobTest shows it does otherwise.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The download target is looked up by the files address built from the server's base URL,
        // the address the test expects the app to load for game 112.
        DownloadTarget download = Aria.download(main).load(server.baseUrl().replace("/api/", "/files/apk/g12.apk?appid=112"));
        download.removeRecord(); // no task left by an earlier test in this process
        // openMain with these extras plays the shared link; the ID and AUTO_DOWNLOAD pairs are
        // passed on to the detail intent checked below.
        KindlingMainActivity linked = openMain("ID", "112", "AUTO_DOWNLOAD", "112");
        Intent intent = next(linked, GameDetailActivity.class);
        assertEquals("112", intent.getStringExtra("AUTO_DOWNLOAD"));
        GameDetailActivity detail = detail(intent);
        assertEquals("神魔之塔", text(detail, R.id.id_gameNameView));
        // The record is removed in finally, so a failing wait does not leave a task for later
        // tests in the same process.
        try {
            waitFor(() -> download.getTaskState() == 1);
            waitFor(() -> shownTexts(detail.findViewById(R.id.id_downloadView)).contains("安装"));
        } finally {
            download.removeRecord();
        }
    }

    @Test
    public void discountHidesFromTenAndRebateAtZero() {
        RecyclerView list = homeList(openMain(), "0", 10);
        assertEquals("9.5折", text(row(list, "仙侠奇缘"), R.id.id_loseView));
        View tenAndZero = row(list, "星际指挥官");
        assertFalse(shown(tenAndZero, R.id.id_loseView));
        assertFalse(shown(tenAndZero, R.id.id_divideIntoView));
        View page = detail("4").getWindow().getDecorView();
        assertFalse(shown(page, R.id.id_loseView));
        assertFalse(shown(page, R.id.id_divideIntoView));
        assertFalse(shown(page, R.id.id_rebateView));
    }

    @Test
    public void anUnknownGameShowsTheServersMessage() {
        // An id the server does not know gives no page content, only a toast with the server's
        // message.
        detail("999");
        assertEquals("游戏不存在", latestToast());
    }
}
