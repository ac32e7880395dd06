package com.obdetec.kindling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.arialyy.aria.core.AriaManager;
import com.arialyy.aria.core.download.DownloadTask;
import com.norrono.library.ExitApplication;
import com.norrono.library.interfaces.HttpRequestCallback;
import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.activity.login.LoginActivity;
import com.obdetec.kindling.databases.DbDownloadDao;
import com.obdetec.kindling.databases.DbDownloadHelp;
import com.obdetec.kindling.downloads.DownloadUtils;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.UpdateVersionTools;
import com.obdetec.kindling.widgets.EditTextWidget;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Shared by the job tests and the start host: the backend stand-in runs in-process on a free port
 * and the app is pointed at it through the kindling.base.url setting.
 */
public abstract class JobTestSupport {

    protected static BackendServer server;

    public static BackendServer startServer(int port) {
        if (server == null) {
            server = BackendServer.start(port);
        }
        // each Robolectric sandbox has its own server; the setting is the JVM's
        System.setProperty("kindling.base.url", server.baseUrl());
        return server;
    }

    /**
     * Lets the replies (and the loads they start) of what the screens asked for land while this
     * test's app still lives; a late one would run in the next test's start-up. Then closes the
     * test's windows as its process's end would: a detached view stops its carousel, and a
     * countdown that still ticks asks the next test's main looper for no layout pass.
     */
    @After
    public void settle() throws Exception {
        Field client = OkHttpUtil.class.getDeclaredField("mClient");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(OkHttpUtil.getInstance())).dispatcher();
        long[] quiet = {System.currentTimeMillis()};
        waitFor(() -> {
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) {
                quiet[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quiet[0] > 300;
        });
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (View window : windows.getWindowViews()) {
            windows.removeView(window, true);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts through the app's client; returns the data, or "FAIL:" and the server's message. */
    public static String call(String path, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        String[] result = new String[1];
        OkHttpUtil.getInstance().postHttp(path, params, new HttpRequestCallback() {
            @Override
            public void onRequestSuccess(String data) {
                result[0] = data;
            }

            @Override
            public void onRequestFail(String msg, int code) {
                result[0] = "FAIL:" + msg;
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Runs the main looper until the condition holds, while network threads answer. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Robolectric gives each test a new app and storage, but keeps static singletons: drop them as a new process would. */
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(DownloadUtils.class, "tools", null);
        ReflectionHelpers.setStaticField(DbDownloadDao.class, "dbDao", null);
        ReflectionHelpers.setStaticField(DbDownloadHelp.class, "dbhelp", null);
        ReflectionHelpers.setStaticField(UpdateVersionTools.class, "tools", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(DownloadTask.class, "TASKS")).clear();
        ReflectionHelpers.setStaticField(DownloadTask.class, "sStore", null);
        ReflectionHelpers.setStaticField(AriaManager.class, "sContext", null);
        ((List<?>) ReflectionHelpers.getStaticField(AriaManager.class, "sHosts")).clear();
        AriaManager.setConnectedNet(true);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ReflectionHelpers.setStaticField(Constants.class, "constants", new Constants());
        ReflectionHelpers.setStaticField(ExitApplication.class, "mInstance", null);
    }

    /** Logs in through the login screen as a person would; the token and user are then saved. */
    public static void login(String username, String password) {
        SharePreUtil.saveString(RuntimeEnvironment.getApplication(), "TOKEN_KEY", ""); // wait for this login's token
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditTextWidget) login.findViewById(R.id.id_accountWidget)).getEditText().setText(username);
        ((EditTextWidget) login.findViewById(R.id.id_putPasswordWidget)).getEditText().setText(password);
        login.findViewById(R.id.id_loginButton).performClick();
        waitFor(() -> !TextUtils.isEmpty(SharePreUtil.getString(RuntimeEnvironment.getApplication(), "TOKEN_KEY")));
    }

    /** A phone number no other test uses. */
    public static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The class name of the next activity the given one started, or null. */
    public static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The main screen's popup image (the home tab's box ad may be shown too). */
    public static View popupImage() {
        View[] image = new View[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                image[0] = dialog.isShowing() ? dialog.findViewById(R.id.id_singleImg) : null;
                if (image[0] != null) {
                    return true;
                }
            }
            return false;
        });
        return image[0];
    }

    /** The texts of the shown TextViews below a view, in layout order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
