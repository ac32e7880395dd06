package com.obdetec.kindling.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.obdetec.kindling.activity.html.HtmlActivity;
import com.obdetec.kindling.gamepackage.AndroidInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Job: a web page's download bridge downloads a game with FileDownloader in DownFileService, then installs it. */
@RunWith(RobolectricTestRunner.class)
public class WebDownloadBridgeJobTest extends DownloadJobSupport {

    private HtmlActivity page;
    private final List<Integer> progress = new ArrayList<>();

    private AndroidInterface bridge() {
        page = Robolectric.buildActivity(HtmlActivity.class, new Intent(app, HtmlActivity.class)
                .putExtra("URL", url("/files/h5/none.html"))).setup().get();
        return new AndroidInterface(page) {
            @Override
            public void progress(String tag, int percent) {
                progress.add(percent);
                super.progress(tag, percent);
            }
        };
    }

    /** With storage granted and free, the page asks for the file; the system binds FileDownloader's service and runs ours. */
    private void download(AndroidInterface bridge, String url) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.InstallAPP(url);
        Intent download = shadowOf(app).getNextStartedService();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get()
                .onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
        // on a device that service runs in its own process; in this one JVM it took the app side's context and
        // message receiver, which the app's process must set up itself
        ReflectionHelpers.setStaticField(FileDownloadHelper.class, "APP_CONTEXT", null);
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        ShadowStatFs.registerStats(app.getExternalFilesDir(null).getParentFile(), 100000, 100000, 100000);
        Robolectric.buildService(DownFileService.class, download).create().startCommand(0, 1);
    }

    /** The process ends: FileDownloader lets its service go (its singletons outlive a Robolectric test). */
    @After
    public void unbind() {
        FileDownloader.getImpl().unBindService();
    }

    @Test
    public void aPageDownloadAsksForStorageFirstThenDownloadsInTheServiceAndInstalls() {
        AndroidInterface bridge = bridge();
        bridge.InstallAPP(url("/files/apk/g9.apk?appid=109"));
        TextView question = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("你还未获取存储权限，现在获取？", question.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());

        download(bridge, url("/files/apk/g9.apk?appid=109"));
        Intent[] installer = new Intent[1];
        waitWithClock(() -> (installer[0] = started(page, Intent.ACTION_VIEW)) != null);
        assertEquals("/external_files/Download/g9.apk", installer[0].getData().getPath());
        assertEquals(64 * 1024, new File(app.getExternalFilesDir("Download"), "g9.apk").length());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertFalse(progress.isEmpty());
    }

    @Test
    public void aFailedPageDownloadIsReported() {
        download(bridge(), url("/files/apk/missing.apk?appid=999"));
        waitWithClock(() -> "下载失败".equals(latestToast()));
    }

    /** FileDownloader posts its callbacks with a delay: let the main looper's clock run while waiting. */
    private static void waitWithClock(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }
}
