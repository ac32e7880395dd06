/*
 * Shared base for the download tests: it calls startServer(0) once per class, puts the app on
 * Wi-Fi before each test and offers helpers to find a game's row, read a download button's label,
 * name the saved file and pick started intents by action. HeldFile is a separate local HTTP server
 * that sends a 40 KB file slowly and holds it halfway until the test releases it, so a test can
 * pause mid-download. Its Range handling and request count let tests check that a resume asks only
 * for the rest with one more request.
 */
package com.obdetec.kindling.downloads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdetec.kindling.JobTestSupport;
import com.obdetec.kindling.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Download jobs: each test starts as a fresh app process on Wi-Fi, against the backend stand-in.
 * UMeng's analytics classes carry no stack map frames, so the JVM only loads them once Robolectric
 * has rewritten them.
 */
public abstract class DownloadJobSupport extends JobTestSupport {

    /**
     * JUnit makes a new instance for each test, so the application is fetched again for every
     * test.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // Runs once before any test of the class, so all tests of a subclass share the started
        // server.
        startServer(0);
    }

    @Before
    public void onWifi() {
        // The connection is set back to Wi-Fi before each test, so a test that switches to mobile
        // data does not carry it into the next.
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** The connected network: TYPE_WIFI or TYPE_MOBILE. */
    protected void network(int type) {
        // Both the active network and the per-type entries are set: the chosen type's entry gets
        // the info and the other gets null, so code asking either way sees the same single
        // connection.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? info : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, type == ConnectivityManager.TYPE_MOBILE ? info : null);
    }

    protected static File downloadFile(String gameName) {
        // The path the tests expect a game to be saved under, for example Kindling/三国群英传.apk in
        // external storage.
        return new File(Environment.getExternalStorageDirectory(), "Kindling/" + gameName + ".apk");
    }

    protected static String url(String path) {
        return "http://127.0.0.1:" + server.port() + path;
    }

    /** The label of a MineProgressBar download button. */
    protected static String label(View button) {
        return ((TextView) button.findViewById(R.id.id_mineProgressBarView)).getText().toString();
    }

    /** The shown row of a list with the game's name; the list scrolls it to the top only when it is not shown. */
    protected static View row(RecyclerView list, String gameName) {
        // i starts at -1, so the first pass searches the list as it is without scrolling; each
        // later pass scrolls position i to the top until the name is found.
        for (int i = -1; i < list.getAdapter().getItemCount(); i++) {
            if (i >= 0) {
                ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(i, 0);
            }
            // Idling the main looper lets the scroll and any posted updates run before the list is
            // measured and laid out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Measuring and laying out with the list's own size creates the children for the new
            // position before they are searched.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            for (int c = 0; c < list.getChildCount(); c++) {
                // A child without a name view gives null and is skipped; the header still matches
                // through the name view nested in its recommended game.
                TextView name = list.getChildAt(c).findViewById(R.id.id_gameNameView);
                if (name != null && gameName.equals(name.getText().toString())) {
                    return list.getChildAt(c);
                }
            }
        }
        // null when no position shows the name, which tests use to check that a row is gone.
        return null;
    }

    /** The next activity intent the activity started with this action, skipping others. */
    protected static Intent started(Activity activity, String action) {
        Intent i;
        // Each call to getNextStartedActivity takes the intent off the queue, so intents with
        // other actions skipped here are gone for later calls.
        while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /** A slow host: a whole-file request trickles half the file, then holds until release(); a range request gets the rest. */
    protected static final class HeldFile {
        /**
         * 40 KB, so the hold comes after the chunk at 20480 bytes, the half.
         */
        final int size = 40 * 1024;
        private final CountDownLatch gate = new CountDownLatch(1);
        private final HttpServer http;
        /**
         * volatile so the test thread sees counts made on the server's threads.
         */
        volatile int requests;

        HeldFile() throws IOException {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", this::serve);
            // A cached pool lets a held request wait on the gate while a resume request is served
            // on another thread.
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        }

        String url() {
            return "http://127.0.0.1:" + http.getAddress().getPort() + "/held.apk?appid=900";
        }

        void release() {
            gate.countDown();
        }

        void stop() {
            // Releasing first lets any held request finish before the server stops.
            release();
            http.stop(0);
        }

        private void serve(HttpExchange ex) throws IOException {
            requests++;
            String range = ex.getRequestHeaders().getFirst("Range");
            // The pattern keeps the first number of the header, so bytes=20480- gives 20480;
            // without a Range header the file starts at 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            if (range != null) {
                // For example a start of 20480 gives bytes 20480-40959/40960, sent with status
                // 206.
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
            }
            // The length sent is what remains from the start offset, the whole 40960 bytes when
            // there is no range.
            ex.sendResponseHeaders(range == null ? 200 : 206, size - from);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = from; i < size; i += 1024) {
                    // Each chunk is zero bytes, 1024 long except the last, which is cut to what is
                    // left.
                    out.write(new byte[Math.min(1024, size - i)]);
                    out.flush();
                    // Only whole-file requests are slowed: 40 ms after each chunk below the
                    // middle, then after the chunk at 20480 is flushed, 21 KB in all, the request
                    // waits up to 15 s on the gate; range requests run straight through.
                    if (from == 0 && i < size / 2) {
                        Thread.sleep(40);
                    } else if (from == 0 && i == size / 2) {
                        gate.await(15, TimeUnit.SECONDS);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the app stopped reading
            }
        }
    }
}
