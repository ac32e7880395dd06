/*
 * Drives a stored download across network changes: the row is started from the download list
 * screen, the network type is switched, and the test checks how the main screen reacts. On mobile
 * data a question dialog appears, and on Wi-Fi the download resumes by itself. networkChangesTo
 * pairs each type change with the connectivity broadcast. The main screen must be set up before
 * that broadcast for any reaction to appear.
 */
package com.obdetec.kindling.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.DownloadUpdateActivity;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.databases.DbDownloadDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job: the main screen's network receiver resumes stopped downloads on Wi-Fi and asks on mobile data. */
@RunWith(RobolectricTestRunner.class)
public class NetResumeJobTest extends DownloadJobSupport {

    /**
     * Setting the type alone shows nothing; the CONNECTIVITY_ACTION broadcast is what reaches
     * receivers registered by the main screen.
     */
    private void networkChangesTo(int type) {
        network(type);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
    }

    @Test
    public void onMobileDataTheAppAsksAndPausesOnNoThenWifiResumes() throws Exception {
        HeldFile held = new HeldFile();
        DbDownloadDao.getInstance(app).insertValue(held.url(), "", "慢速游戏");
        // The main screen is built before any broadcast so that it can react, even though its
        // reference is not kept.
        Robolectric.buildActivity(KindlingMainActivity.class).setup();
        DownloadUpdateActivity manager = Robolectric.buildActivity(DownloadUpdateActivity.class).setup().get();
        View button = row(manager.findViewById(R.id.id_recycleView), "慢速游戏").findViewById(R.id.id_downloadView);
        button.performClick();
        // The button label switching to the pause text marks the download as running.
        waitFor(() -> "暂停".equals(label(button)));

        networkChangesTo(ConnectivityManager.TYPE_MOBILE);
        TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.id_dialogContentView);
        assertEquals("当前为流量是否继续下载？", question.getText().toString());
        // Pressing cancel on the mobile-data question must leave the download paused, which the
        // resume label below shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_cancelView).performClick();
        held.release();
        waitFor(() -> "继续".equals(label(button)));

        networkChangesTo(ConnectivityManager.TYPE_WIFI);
        waitFor(() -> started(manager, Intent.ACTION_VIEW) != null);
        // Full length on disk together with the two-request count below shows the file was
        // finished by resuming, not by restarting.
        assertEquals(held.size, downloadFile("慢速游戏").length());
        assertEquals("the rest was asked for, not the whole file again", 2, held.requests);
        held.stop();
    }

    @Test
    public void aClosedMainScreenNoLongerAsks() {
        DbDownloadDao.getInstance(app).insertValue(url("/games/1.apk"), "", "龙城霸业");
        // The screen is taken through pause, stop and destroy before the broadcast, so it can no
        // longer react.
        Robolectric.buildActivity(KindlingMainActivity.class).setup().pause().stop().destroy();
        networkChangesTo(ConnectivityManager.TYPE_MOBILE);
        // Passes when no dialog was shown at all, or when none of them carries the question view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.id_dialogContentView));
        }
    }
}
