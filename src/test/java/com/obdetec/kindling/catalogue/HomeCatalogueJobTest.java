package com.obdetec.kindling.catalogue;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.GameDetailActivity;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/** Job: browse the home catalogue (category tabs, game rows, the first tab's header, paging, the page-1 cache). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class HomeCatalogueJobTest extends CatalogueSupport {

    private static View tab(KindlingMainActivity main, String title) {
        ArrayList<View> found = new ArrayList<>();
        main.findViewById(R.id.id_slidingTabStrip).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void homeTabShowsCategoriesGameRowsAndHeader() {
        KindlingMainActivity main = openMain();
        RecyclerView list = homeList(main, "0", 10);
        assertEquals(asList("推荐", "新游", "折扣", "H5游戏"), shownTexts(main.findViewById(R.id.id_slidingTabStrip)));
        List<String> game = shownTexts(row(list, "龙城霸业"));
        assertTrue(game.remove(6).matches("\\d+人在玩")); // the player count grows with installs
        assertEquals(asList("龙城霸业", "1折", "30%", "角色扮演", "64.0KB", "V 1.1.0", "首充1折", "登录送VIP5", "下载", "分享"), game);
        List<String> h5 = shownTexts(row(list, "方块消消乐"));
        assertTrue(h5.remove(3).matches("\\d+人在玩"));
        assertEquals(asList("方块消消乐", "10%", "H5小游戏", "即点即玩", "开始玩", "分享"), h5);
        // header: the recommended game, a dot for each of the 3 carousel pictures, the banners; the box ad pops up
        View head = list.getChildAt(0);
        assertEquals("赛车狂飙", text(head.findViewById(R.id.id_recommendView), R.id.id_gameNameView));
        assertEquals(3, ((ViewGroup) head.findViewById(R.id.id_lineLayout)).getChildCount());
        assertTrue(shown(head, R.id.id_activeLayout));
        assertEquals(1, boxAds().size());
        row(list, "龙城霸业").performClick();
        assertEquals("1", next(main, GameDetailActivity.class).getStringExtra("ID"));
        // a row recycled for a game without tips, as the list does on scrolling, shows what that game's own row shows
        List<String> noTips = shownTexts(row(list, "星际指挥官"));
        View recycled = row(list, "龙城霸业");
        list.getAdapter().bindViewHolder(list.getChildViewHolder(recycled), games(list).indexOf("星际指挥官") + 1);
        assertEquals(noTips, shownTexts(recycled));
        // another category lists its own games
        tab(main, "H5游戏").performClick();
        assertEquals(asList("方块消消乐", "合成大西瓜"), games(homeList(main, "3", 2)));
    }

    private static ScheduledExecutorService carousel(RecyclerView list) {
        return ReflectionHelpers.getField(list.getChildViewHolder(list.getChildAt(0)), "executorSer");
    }

    @Test
    public void headerCarouselTimerRunsOnlyWhileTheHeaderIsShown() {
        KindlingMainActivity main = openMain();
        ScheduledExecutorService timer = carousel(homeList(main, "0", 10));
        assertFalse(timer.isShutdown());
        // on to the promotion tab, then a swipe on to the mine tab: the home tab's views are dropped
        main.findViewById(R.id.id_promotionView).performClick();
        main.getViewPager().setCurrentItem(2);
        assertTrue(timer.isShutdown());
        main.findViewById(R.id.id_homePageView).performClick();
        assertFalse(carousel(homeList(main, "0", 10)).isShutdown());
    }

    @Test
    public void endLoadsNextPageUntilLastAndPullDownReplacesWithPageOne() {
        KindlingMainActivity main = openMain();
        RecyclerView list = homeList(main, "0", 10);
        View swipe = (View) list.getParent();
        drag(swipe, -400);
        list = homeList(main, "0", 12);
        assertEquals(asList("神魔之塔"), games(list).subList(11, 12));
        drag(swipe, -400);
        waitFor(() -> "已经到底部了".equals(latestToast()));
        assertEquals(12, games(list).size());
        drag(swipe, 400);
        assertEquals("龙城霸业", games(homeList(main, "0", 10)).get(0));
    }

    /** A server that serves the stand-in's tabs and refuses every other call with its own message. */
    private static HttpServer refusingServer() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = path.endsWith("index/newopt") ? new URL(server.baseUrl() + "index/newopt").openStream().readAllBytes()
                    : ("{\"code\":0,\"info\":\"" + path.substring(path.lastIndexOf('/') + 1) + " 暂停服务\",\"data\":\"\"}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        return http;
    }

    @Test
    public void pageOneIsCachedForTheNextStartAndTheBoxAdPopsUpOnce() throws IOException {
        homeList(openMain(), "0", 10);
        assertEquals(1, boxAds().size());
        homeList(openMain(), "0", 10);
        assertEquals(1, boxAds().size());
        // the next start, while the server refuses the list: the cached page 1 shows and the refusal is told
        HttpServer refusing = refusingServer();
        System.setProperty("kindling.base.url", "http://127.0.0.1:" + refusing.getAddress().getPort() + "/api/");
        try {
            KindlingMainActivity main = openMain();
            waitFor(() -> tabList(main, "0") != null && games(tabList(main, "0")).size() == 10);
            waitFor(() -> ShadowToast.showedToast("gamelist 暂停服务"));
            assertEquals("龙城霸业", games(tabList(main, "0")).get(0));
        } finally {
            System.setProperty("kindling.base.url", server.baseUrl());
            refusing.stop(0);
        }
    }
}
