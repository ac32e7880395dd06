/*
 * Exercises the update dialog that the main screen opens when the cached server config names a
 * newer version. Some tests let the launcher fetch and cache that config first; others write the
 * config themselves and open the main screen directly. updateDialog finds the live update dialog,
 * and each test taps its upgrade button and checks the outcome. The outcomes are an in-app
 * download followed by an installer intent, one download for repeated taps, no dialog for an equal
 * version, and a browser intent for another update type.
 */
package com.obdetec.kindling.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.StartActivity;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.tools.DbCacheTools;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** Job: update the app from the version check the main screen runs after its popup request. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppJobTest extends DownloadJobSupport {

    private KindlingMainActivity main;

    /** The launcher caches the server's config, then the main screen opens. */
    private void start() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Waits for the cached config so that the main screen built next has it to read.
        waitFor(() -> !TextUtils.isEmpty(DbCacheTools.getInstance().getInfoValue(app, "CONFIG_KEY")));
        // The main screen is built from the intent the launcher actually started, so it opens with
        // whatever that intent carries.
        main = Robolectric.buildActivity(KindlingMainActivity.class, shadowOf(start).getNextStartedActivity())
                .setup().get();
    }

    /**
     * Returns the first dialog that is still showing and holds the upgrade button, or null.
     * Dismissed dialogs stay in the shown list, hence the isShowing check.
     */
    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.id_upgradeButton) != null) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void aNewerVersionShowsItsNotesAndDownloadsInTheAppWithProgressThenInstalls() {
        start();
        waitFor(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals("1. 修复已知问题\n2. 优化下载体验",
                ((TextView) dialog.findViewById(R.id.id_contentView)).getText().toString());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.id_upgradeButton).performClick();
        // A one-element array lets the lambda store the intent it found, since captured locals
        // must be effectively final.
        Intent[] installer = new Intent[1];
        waitFor(() -> (installer[0] = started(main, Intent.ACTION_VIEW)) != null);
        assertEquals("/external/kindling/kindling.apk", installer[0].getData().getPath());
        // The saved file must be exactly 128 × 1024 = 131,072 bytes.
        assertEquals(128 * 1024, new File(Environment.getExternalStorageDirectory(), "kindling/kindling.apk").length());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aSecondTapDownloadsOnceAndAFileOver21MbShowsItsProgressToTheEnd() throws Exception {
        int size = 21 * 1024 * 1024; // its byte count times 100 is past the int range
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back below when the download link
        // is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            requests.incrementAndGet();
            // A fixed content length is declared, so the client has a total to compute a
            // percentage from.
            ex.sendResponseHeaders(200, size);
            try (OutputStream out = ex.getResponseBody()) {
                // 21 MiB is exactly 336 chunks of 64 KiB, so the bytes written match the declared
                // length.
                for (int i = 0; i < size; i += 64 * 1024) {
                    out.write(new byte[64 * 1024]);
                }
            }
        });
        http.start();
        // Type "1" here, versus "2" in the browser test, selects the in-app download.
        JSONObject update = new JSONObject().put("vercode", "5").put("vernote", "新版").put("updatetype", "1")
                .put("verdown", "http://127.0.0.1:" + http.getAddress().getPort() + "/kindling.apk");
        DbCacheTools.getInstance().saveInfoValue(app, "CONFIG_KEY",
                new JSONObject().put("update", update.toString()).toString());
        main = Robolectric.buildActivity(KindlingMainActivity.class).setup().get();
        waitFor(() -> updateDialog() != null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View button = updateDialog().findViewById(R.id.id_upgradeButton);
        button.performClick();
        // A second tap on the same button while the first download runs; the request count below
        // must stay at one.
        button.performClick();
        waitFor(() -> started(main, Intent.ACTION_VIEW) != null);
        http.stop(0);
        assertEquals(1, requests.get());
        assertEquals(size, new File(Environment.getExternalStorageDirectory(), "kindling/kindling.apk").length());
        // Reaching exactly 100 shows the percentage stayed right to the end, even though
        // 22,020,096 bytes × 100 = 2,202,009,600 exceeds Integer.MAX_VALUE, 2,147,483,647.
        assertEquals(100, ((ProgressBar) button.findViewById(R.id.id_downloadBar)).getProgress());
    }

    @Test
    public void theSameVersionShowsNoDialogAndTheMineRowSaysItIsTheLatestElseOffersTheUpdate() {
        // The installed versionCode is set before the launcher runs, so the startup check compares
        // the server's version against 1.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
        start();
        popupImage(); // the popup's reply has come, and with it the version check
        assertNull(updateDialog());
        login("demo", "123456");
        main.findViewById(R.id.id_mineView).performClick();
        main.findViewById(R.id.id_versionUpdateView).performClick();
        assertEquals("已是最新版本", latestToast());
        assertNull(updateDialog());
        // installed older than the server's version: the row opens the update dialog
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        main.findViewById(R.id.id_versionUpdateView).performClick();
        assertNotNull(updateDialog());
    }

    @Test
    public void anUpdateOfAnotherTypeOpensItsPageInTheBrowser() throws Exception {
        // Update type "2" makes the upgrade button open verdown as a page instead of downloading
        // it, so no storage permission is granted on this path.
        JSONObject update = new JSONObject().put("vercode", "5").put("verdown", "https://dl.example/kindling.apk")
                .put("vernote", "新版").put("updatetype", "2");
        DbCacheTools.getInstance().saveInfoValue(app, "CONFIG_KEY",
                new JSONObject().put("update", update.toString()).toString());
        main = Robolectric.buildActivity(KindlingMainActivity.class).setup().get();
        waitFor(() -> updateDialog() != null);
        updateDialog().findViewById(R.id.id_upgradeButton).performClick();
        assertEquals("https://dl.example/kindling.apk", started(main, Intent.ACTION_VIEW).getDataString());
    }
}
