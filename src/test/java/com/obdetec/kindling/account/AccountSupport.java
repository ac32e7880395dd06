package com.obdetec.kindling.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norrono.library.interfaces.HttpRequestCallback;
import com.norrono.library.network.OkHttpUtil;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.JobTestSupport;
import com.obdetec.kindling.R;
import com.obdetec.kindling.tools.DbCacheTools;
import com.obdetec.kindling.widgets.EditTextWidget;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;


/** Shared by the account job tests: typing into the app's input rows and fresh users on the stand-in. */
abstract class AccountSupport extends JobTestSupport {

    @BeforeClass
    public static void server() {
        startServer(0);
    }

    static EditTextWidget widget(Activity activity, int id) {
        return (EditTextWidget) activity.findViewById(id);
    }

    static void type(Activity activity, int id, String text) {
        widget(activity, id).getEditText().setText(text);
    }

    /** Taps as a person can: the view must be shown and enabled. Only what this tap opens is followed. */
    static void tap(View view) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what earlier steps opened
        }
        ShadowView.clickOn(view);
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Taps the row's right-hand label ("get code", "find password"). */
    static void tapRight(Activity activity, int id) {
        tap(widget(activity, id).findViewById(R.id.id_findBackPs));
    }

    static String rightText(Activity activity, int id) {
        return text(widget(activity, id), R.id.id_findBackPs);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the given activity to open one of the class, then builds it from the very intent used. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        try {
            waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                    && cls.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        } catch (AssertionError e) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to open, got " + shadowOf(from).peekNextStartedActivity());
        }
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** A server reply through the app's own client: [data, failure message]. */
    static String[] post(String path, Map<String, String> params) {
        AtomicReference<String[]> out = new AtomicReference<>();
        OkHttpUtil.getInstance().postHttp(path, params, new HttpRequestCallback() {
            @Override
            public void onRequestSuccess(String data) {
                out.set(new String[]{data, null});
            }

            @Override
            public void onRequestFail(String msg, int code) {
                out.set(new String[]{null, msg});
            }
        });
        waitFor(() -> out.get() != null);
        return out.get();
    }

    static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Registers a fresh phone user with the SMS code the gateway stand-in sent. */
    static void registerPhone(String phone, String passwd) {
        post("index/sendsms", params("type", "reg", "phone", phone));
        String[] r = post("index/regphone", params("phone", phone, "passwd", passwd,
                "vcode", server.smsCode(phone, "reg")));
        if (r[0] == null) {
            throw new AssertionError(r[1]);
        }
    }

    /** Registers a fresh account user (no phone); returns its account name. */
    static String registerAccount(String passwd) {
        String account = "u" + newPhone().substring(3);
        post("index/regaccount", params("account", account, "passwd", passwd, "reply_passwd", passwd));
        return account;
    }

    /** A field of the user as the server reports it for the saved session (checklogin). */
    static String serverUser(String key) {
        String token = SharePreUtil.getString(RuntimeEnvironment.getApplication(), "TOKEN_KEY");
        String[] r = post("index/checklogin", params("token", token));
        return String.valueOf(JsonConvertor.getMap(String.valueOf(JsonConvertor.getMap(r[0]).get("info"))).get(key));
    }

    /** A field of the user info the app has cached, or null without one. */
    static String cachedUser(String key) {
        String info = DbCacheTools.getInstance().getUserInfo(RuntimeEnvironment.getApplication());
        return info == null ? null : String.valueOf(JsonConvertor.getMap(info).get(key));
    }
}
