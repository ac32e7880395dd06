/*
 * Robolectric tests that download games from a home row, the detail page and the header's
 * recommended game, then check the installer intent, the saved file and the server's counters.
 * home() builds the main screen and waits for more than ten adapter items, the header plus a full
 * first page; detail() builds a detail page for an id and returns its download button. The main
 * field holds the screen built last, and installer() waits for that screen to start a view intent,
 * so it must follow a download begun on that screen. HeldFile lets one test pause mid-file and
 * resume.
 */
package com.obdetec.kindling.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.GameDetailActivity;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.adapters.home.HomeRecyclerAdapter;
import com.obdetec.kindling.databases.DbDownloadDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Job: download, install and open a game from a home row, the detail page or the recommended game. */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadJobTest extends DownloadJobSupport {

    /**
     * Replaced by each home() and detail() call; installer() and the started() checks read the
     * screen it holds.
     */
    private Activity main;

    /** The main screen once its home tab shows the header and a full first page of games. */
    private RecyclerView home() {
        main = Robolectric.buildActivity(KindlingMainActivity.class).setup().get();
        // A one-slot array lets the lambda keep the list it found, since a lambda cannot assign a
        // local variable.
        RecyclerView[] list = new RecyclerView[1];
        // More than 10 items: the header at position 0 plus a first page of 10 games makes 11.
        waitFor(() -> (list[0] = main.findViewById(R.id.swipe_target)) != null && list[0].getAdapter() != null
                && list[0].getAdapter().getItemCount() > 10);
        return list[0];
    }

    private Intent installer() {
        Intent[] found = new Intent[1];
        // started() skips other intents, so only a view intent ends the wait.
        waitFor(() -> (found[0] = started(main, Intent.ACTION_VIEW)) != null);
        return found[0];
    }

    private View detail(String id, String game) {
        // Drains view intents the previous screen still has queued, so they are not taken for this
        // page's installer; skipped when no screen was built yet.
        while (main != null && started(main, Intent.ACTION_VIEW) != null) {
            // earlier screens' installer intents
        }
        main = Robolectric.buildActivity(GameDetailActivity.class,
                new Intent(app, GameDetailActivity.class).putExtra("ID", id)).setup().get();
        // The game's name appearing is the sign the page's data has arrived.
        waitFor(() -> game.equals(((TextView) main.findViewById(R.id.id_gameNameView)).getText().toString()));
        return main.findViewById(R.id.id_downloadView);
    }

    private View button(RecyclerView list, String game) {
        return row(list, game).findViewById(R.id.id_downloadView);
    }

    @Test
    public void rowTapDownloadsTheGameCountsItAndOpensTheInstaller() {
        RecyclerView list = home();
        // The counters are read before the tap, so later checks compare against one more instead
        // of fixed values.
        int clicks = server.counter("102", "click_num");
        int installs = server.counter("102", "install_num");
        int downs = server.counter("102", "down_num");
        button(list, "三国群英传").performClick();
        Intent installer = installer();
        // The installer gets a content URI from the app's provider mapped to the external Kindling
        // folder, typed as an APK and with read permission granted.
        assertEquals("com.obdetec.kindling.provider", installer.getData().getAuthority());
        assertEquals("/external/Kindling/三国群英传.apk", installer.getData().getPath());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // 64 KB, the size the home row lists as 64.0KB.
        assertEquals(64 * 1024, downloadFile("三国群英传").length());
        // down_num is awaited because it may be counted after the installer opens; the click and
        // install counts are then checked directly.
        waitFor(() -> server.counter("102", "down_num") == downs + 1);
        assertEquals(clicks + 1, server.counter("102", "click_num"));
        assertEquals(installs + 1, server.counter("102", "install_num"));
        // the saved file is gone: a tap downloads it again, and that download is counted too
        assertTrue(downloadFile("三国群英传").delete());
        // With the file gone, the tap downloads again instead of opening the installer for the old
        // file.
        button(list, "三国群英传").performClick();
        installer();
        waitFor(() -> server.counter("102", "down_num") == downs + 2);
    }

    @Test
    public void rowShowsThePercentPausesOnATapAndContinuesWhereItStopped() throws Exception {
        HeldFile held = new HeldFile();
        RecyclerView list = home();
        Map<String, Object> game = new HashMap<>();
        game.put("gamename", "慢速游戏");
        game.put("downpath", held.url());
        ((HomeRecyclerAdapter) list.getAdapter()).setmListMap(new ArrayList<>(Collections.singletonList(game)));
        button(list, "慢速游戏").performClick();
        // A percentage such as 12.34%, between 1 and 99 with two decimals; the hold keeps it below
        // 100.
        waitFor(() -> label(button(list, "慢速游戏")).matches("[1-9]\\d?\\.\\d\\d%"));
        button(list, "慢速游戏").performClick();
        // Pause first, then release the gate so the first request's thread can end.
        held.release();
        waitFor(() -> label(button(list, "慢速游戏")).equals("继续"));
        // The table keeps the paused status under the file's URL.
        assertEquals("stoped", DbDownloadDao.getInstance(app).searchDownloadStatus(held.url()));
        long kept = downloadFile("慢速游戏").length();
        // Part of the file stays on disk, less than the 40 KB total.
        assertTrue(kept > 0 && kept < held.size);
        // The resume continues from the kept length; the full size and two requests show the
        // second asked only for the rest.
        button(list, "慢速游戏").performClick();
        assertEquals("/external/Kindling/慢速游戏.apk", installer().getData().getPath());
        assertEquals(held.size, downloadFile("慢速游戏").length());
        assertEquals("the second request asked for the rest only", 2, held.requests);
        held.stop();
    }

    @Test
    public void onMobileDataTheAppAsksFirstAndRemembersTheYes() {
        // Mobile data is made active before the screen is built.
        network(ConnectivityManager.TYPE_MOBILE);
        RecyclerView list = home();
        button(list, "龙城霸业").performClick();
        // Cancelling the question leaves the button at 下载 and starts no download.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_cancelView).performClick();
        assertEquals("下载", label(button(list, "龙城霸业")));
        button(list, "龙城霸业").performClick();
        assertEquals("当前为流量是否继续下载？", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.id_dialogContentView)).getText().toString());
        // Saying yes starts the download; the app keeps the answer for later taps.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_sureView).performClick();
        installer();
        // Clears the recorded dialogs, so a null latest dialog below means no new question was
        // shown.
        ShadowDialog.reset();
        button(list, "仙侠奇缘").performClick();
        installer();
        assertNull("no second question", ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFileUnder1KbIsThrownAwayWithThePackingMessage() {
        // Read before the page opens; the two taps below are expected to add two clicks.
        int clicks = server.counter("111", "click_num");
        View button = detail("11", "打包中测试游戏(APK小于1KB)");
        button.performClick();
        // A file under 1 KB is refused with the packing message, and no installer intent follows.
        waitFor(() -> "游戏打包中，请稍候".equals(latestToast()));
        assertNull(started(main, Intent.ACTION_VIEW));
        // No record is left for its URL, no file stays on disk and the button is back to 下载.
        assertEquals("", DbDownloadDao.getInstance(app).searchValue(url("/files/apk/g11.apk?appid=111")));
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "Kindling/打包中测试游戏(APK小于1KB).apk").exists());
        assertEquals("下载", label(button));
        button.performClick();
        // Both taps count as clicks even though neither gave a usable file.
        waitFor(() -> server.counter("111", "click_num") == clicks + 2);
    }

    @Test
    public void anInstalledGameShowsOpenAndOpensIt() {
        RecyclerView list = home();
        button(list, "星际指挥官").performClick();
        installer();
        // the system installs the archive: its package, with a launcher screen
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.starcommand";
        game.applicationInfo = new ApplicationInfo();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setPackageArchiveInfo(downloadFile("星际指挥官").getPath(), game);
        pm.installPackage(game);
        ComponentName launcher = new ComponentName(game.packageName, game.packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(launcher);
        pm.addIntentFilterForActivity(launcher, filter);

        // A new home screen reads the installed state afresh, so the button shows 打开.
        RecyclerView again = home();
        assertEquals("打开", label(button(again, "星际指挥官")));
        button(again, "星际指挥官").performClick();
        // The open tap starts the package's launcher activity, found by its MAIN action.
        assertEquals(launcher, started(main, Intent.ACTION_MAIN).getComponent());
    }

    @Test
    public void theDetailPageAndTheRecommendedGameDownloadToo() {
        RecyclerView list = home();
        // The header is found by the recommended game's name, which its nested name view holds.
        View recommended = row(list, "赛车狂飙").findViewById(R.id.id_recommendView);
        recommended.findViewById(R.id.id_downloadView).performClick();
        installer();
        // The recommended game's label reaches 100% after the installer intent.
        waitFor(() -> label(recommended).equals("100%"));

        // detail() first drains the home screen's earlier view intents, so the next installer
        // intent belongs to the detail page.
        View detail = detail("5", "萌宠大作战");
        detail.performClick();
        assertEquals("/external/Kindling/萌宠大作战.apk", installer().getData().getPath());
        // The detail button ends at 安装 once the file is saved.
        waitFor(() -> label(detail).equals("安装"));
    }
}
