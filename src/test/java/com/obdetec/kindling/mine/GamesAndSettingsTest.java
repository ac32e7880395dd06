/*
 * Checks two Mine screens against the server. The played-games list starts empty; once a game's
 * download start is reported, the server lists it, and the screen shows it after a pull to
 * refresh. The settings screen keeps its three switches across screens, opens the about page,
 * opens the update dialog from cached config, and empties the cache directory.
 */
package com.obdetec.kindling.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ToggleButton;

import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.html.HtmlActivity;
import com.obdetec.kindling.activity.mine.MineGameActivity;
import com.obdetec.kindling.activity.mine.SetCenterActivity;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.tools.RequestTools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** My played games; the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class GamesAndSettingsTest extends MineTestSupport {

    @Test
    public void playedGamesShowNoDataUntilAGameIsPlayedThenAPullShowsIt() {
        newUser();
        MineGameActivity games = open(MineGameActivity.class);
        View noData = games.findViewById(R.id.id_noDataWidget);
        // A fresh user has played nothing, so the list's no-data view must appear first.
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        // starting a game's download marks it as played
        RequestTools.getInstance().requestDownloadStart("http://host/files/apk/g2.apk?appid=102");
        // Waits on the server's own list, so the pull below cannot run before the game is
        // recorded.
        waitFor(() -> call("index/lateplay").contains("三国群英传"));
        // Only after this pull is the list expected to hold the game.
        pull(games.findViewById(R.id.id_swipeToLoadLayout), 600);
        RecyclerView list = games.findViewById(R.id.swipe_target);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(View.GONE, noData.getVisibility());
        // The row text must begin with the game name followed by a space; the row text itself is
        // the failure message.
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("三国群英传 "));
    }

    private static ToggleButton toggle(Activity a, int row) {
        return a.findViewById(row).findViewById(R.id.id_setTaggleBtn);
    }

    @Test
    public void settingsKeepTheirSwitchesOpenTheirPagesCheckForUpdatesAndClearTheCache() throws Exception {
        SetCenterActivity settings = open(SetCenterActivity.class);
        assertTrue(shownTexts(settings.findViewById(R.id.id_autoInspectUpdateView)).contains("V1.0.0"));
        // All three switches start on, and the order of this array matches the kept array below.
        int[] rows = {R.id.id_messagePushView, R.id.id_downloadAutoInstallView, R.id.id_installAutoDelView};
        for (int row : rows) {
            assertTrue(toggle(settings, row).isChecked());
        }
        toggle(settings, R.id.id_messagePushView).performClick();
        toggle(settings, R.id.id_installAutoDelView).performClick();
        // A second settings screen must show the changed values, so they are stored rather than
        // held by the first screen.
        SetCenterActivity again = open(SetCenterActivity.class);
        boolean[] kept = {false, true, false};
        for (int i = 0; i < 3; i++) {
            assertEquals(kept[i], toggle(again, rows[i]).isChecked());
        }

        again.findViewById(R.id.id_aboutUsView).performClick();
        Intent about = shadowOf(again).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), about.getComponent().getClassName());
        assertTrue(about.getStringExtra("URL").contains("info?id=13"));
        assertEquals("关于我们", about.getStringExtra("TITLE"));

        // a newer version in the cached config opens the update dialog
        DbCacheTools.getInstance().saveInfoValue(again, "CONFIG_KEY",
                new JSONObject().put("update", new JSONObject().put("vercode", "5").toString()).toString());
        again.findViewById(R.id.id_autoInspectUpdateView).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.id_upgradeButton).isShown());

        File cached = new File(again.getCacheDir(), "images/a.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        again.findViewById(R.id.id_clearCacheView).performClick();
        // Zero entries means the subdirectory was removed too, not just the file inside it.
        assertEquals(0, again.getCacheDir().list().length);
        assertEquals("缓存已清除", latestToast());
    }
}
