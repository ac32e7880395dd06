/*
 * Robolectric tests of the download manager screen. Records are inserted straight into the
 * download table through DbDownloadDao, as an earlier session would leave them, and the manager is
 * built from an intent; open() keeps the built activity in a field so later steps can click its
 * views and read its started intents. One test starts, pauses and resumes a HeldFile download and
 * checks the finished row and the help link; the other makes a download fail, deletes its record
 * and checks after freshProcess that it stays deleted.
 */
package com.obdetec.kindling.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.DownloadUpdateActivity;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.activity.html.HtmlActivity;
import com.obdetec.kindling.databases.DbDownloadDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: manage downloads in the download manager, opened from the home download icon. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerJobTest extends DownloadJobSupport {

    /**
     * Set by open(); later steps read the manager's views and started intents through it.
     */
    private DownloadUpdateActivity manager;

    private RecyclerView open(Intent intent) {
        manager = Robolectric.buildActivity(DownloadUpdateActivity.class, intent).setup().get();
        return manager.findViewById(R.id.id_recycleView);
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.id_downloadStatusView)).getText().toString();
    }

    @Test
    public void theDownloadIconOpensTheListWhoseRowStartsPausesAndContinues() throws Exception {
        HeldFile held = new HeldFile();
        // a download an earlier session began
        DbDownloadDao.getInstance(app).insertValue(held.url(), "", "慢速游戏");
        KindlingMainActivity main = Robolectric.buildActivity(KindlingMainActivity.class).setup().get();
        main.findViewById(R.id.id_actionBar).findViewById(R.id.id_downloadView).performClick();
        // The icon's click only records an intent, so the manager is built from the intent the
        // main screen started.
        RecyclerView list = open(shadowOf(main).getNextStartedActivity());
        View button = row(list, "慢速游戏").findViewById(R.id.id_downloadView);
        assertEquals("下载", label(button));
        button.performClick();
        // Both the button label and the row status must change, while the held host keeps the
        // first request open.
        waitFor(() -> "暂停".equals(label(button)) && "下载中".equals(status(row(list, "慢速游戏"))));
        button.performClick();
        // The gate is released after the pause click, so the held server thread can finish.
        held.release();
        waitFor(() -> "继续".equals(label(button)));
        assertEquals("已暂停", status(row(list, "慢速游戏")));
        button.performClick();
        // The installer intent is the sign the resumed download finished.
        waitFor(() -> started(manager, Intent.ACTION_VIEW) != null);
        waitFor(() -> "安装".equals(label(button)));
        assertEquals("已下载", status(row(list, "慢速游戏")));
        // Both sides of the size text show the full 40 KB that HeldFile serves.
        assertEquals("40.00KB/40.00KB",
                ((TextView) row(list, "慢速游戏").findViewById(R.id.id_downloadSizeView)).getText().toString());
        // Two requests: the paused first one and a single resume, not a restart from the
        // beginning.
        assertEquals(2, held.requests);
        held.stop();

        // The problem link opens the service help page in an HtmlActivity.
        manager.findViewById(R.id.id_problemView).performClick();
        Intent help = shadowOf(manager).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra("URL").contains("kefu"));
    }

    @Test
    public void aFailedDownloadSaysSoAndADeletedRecordStaysDeletedAfterARestart() {
        // A files address with no file behind it, so the download of this record fails.
        String missing = url("/files/apk/missing.apk?appid=999");
        DbDownloadDao.getInstance(app).insertValue(missing, "", "失效游戏");
        DbDownloadDao.getInstance(app).insertValue(url("/files/apk/g8.apk?appid=108"), "", "武侠江湖");
        RecyclerView list = open(new Intent(app, DownloadUpdateActivity.class));
        row(list, "失效游戏").findViewById(R.id.id_downloadView).performClick();
        waitFor(() -> "下载失败".equals(latestToast()));
        waitFor(() -> "继续".equals(label(row(list, "失效游戏").findViewById(R.id.id_downloadView))));
        assertEquals("已暂停", status(row(list, "失效游戏")));

        // The right action button shows the delete view on each row.
        manager.findViewById(R.id.id_right).performClick();
        View delete = row(list, "失效游戏").findViewById(R.id.id_delView);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // row returns null once no position shows the name.
        waitFor(() -> row(list, "失效游戏") == null);

        // After freshProcess the list is built again from what was stored, so the deletion must
        // have been saved.
        freshProcess();
        RecyclerView again = open(new Intent(app, DownloadUpdateActivity.class));
        assertEquals(null, row(again, "失效游戏"));
        assertEquals("下载", label(row(again, "武侠江湖").findViewById(R.id.id_downloadView)));
        // The failed task keeps state 3 in Aria after the restart, even though its record was
        // deleted from the list.
        assertEquals(3, Aria.download(app).load(missing).getTaskState());
    }
}
