/*
 * Checks OkHttpUtil.postHttp against the in-process backend. A successful request delivers data to
 * onRequestSuccess, and a rejected login delivers the server's message with code 0 to
 * onRequestFail. An unknown path fails without data. The callback writes success data into the
 * first slot of a two-slot array and message plus code into the second, and each test waits on the
 * main looper until either slot is set.
 */
package com.norrono.library.network;

import static org.junit.Assert.assertEquals;

import com.norrono.library.entity.HttpParamsEntity;
import com.norrono.library.interfaces.HttpRequestCallback;
import com.obdetec.kindling.JobTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The app's request path: form fields to the server, the envelope unwrapped for the callers. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilTest extends JobTestSupport {

    /**
     * JUnit creates a new test instance for each method, so both slots start as null in every
     * test.
     */
    private final String[] result = new String[2];

    private final HttpRequestCallback callback = new HttpRequestCallback() {
        @Override
        public void onRequestSuccess(String data) {
            result[0] = data;
        }

        @Override
        public void onRequestFail(String msg, int code) {
            result[1] = msg + "|" + code;
        }
    };

    @BeforeClass
    public static void server() {
        // Port 0 lets the server take a free port; startServer reuses one server for the whole JVM
        // and points the app at its base URL.
        startServer(0);
    }

    @Test
    public void successGivesDataAndFailureGivesInfo() {
        HttpParamsEntity entity = new HttpParamsEntity();
        entity.setId("1");
        OkHttpUtil.getInstance().postHttp("index/downqrcode", entity, callback);
        waitFor(() -> result[0] != null || result[1] != null);
        assertEquals(null, result[1]);
        assertEquals(true, result[0].contains("gamename"));

        // Only the success slot is cleared, because the failure slot is still null after the first
        // request, so the wait below ends on this request's answer.
        result[0] = null;
        Map<String, String> params = new HashMap<>();
        params.put("username", "demo");
        params.put("passwd", "wrong-password");
        OkHttpUtil.getInstance().postHttp("index/login", params, callback);
        waitFor(() -> result[0] != null || result[1] != null);
        assertEquals(null, result[0]);
        // The failure string is message, a bar, then the code: ending in "|0" with a length over 2
        // means code 0 with a non-empty message.
        assertEquals(true, result[1].endsWith("|0") && result[1].length() > 2);
    }

    @Test
    public void httpErrorGivesLocalMessage() {
        OkHttpUtil.getInstance().postHttp("index/no_such_path", new HashMap<>(), callback);
        waitFor(() -> result[0] != null || result[1] != null);
        // Only the absence of data is asserted; the wording of the local failure message is not
        // checked.
        assertEquals(null, result[0]);
    }
}
