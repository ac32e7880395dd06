package com.obdetec.kindling.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdetec.kindling.JobTestSupport;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;


/** What the web-page job tests share: the page a web view shows, the share sheet, dialogs, users. */
abstract class WebJobSupport extends JobTestSupport {

    @BeforeClass
    public static void server() {
        startServer(0);
    }

    /** The page a web view (the system one, or the X5 one wrapping it) shows. */
    static ShadowWebView page(View webView) {
        View view = webView instanceof com.tencent.smtt.sdk.WebView ? ((com.tencent.smtt.sdk.WebView) webView).getView() : webView;
        return shadowOf((android.webkit.WebView) view);
    }

    /** The text handed to the system share sheet by the last started activity, or null. */
    static String sharedText() {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return chooser == null || !Intent.ACTION_CHOOSER.equals(chooser.getAction()) ? null
                : ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The last started activity's class (or the intent's action and data) and the given extras, space-separated; or null. */
    static String started(String... extras) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        StringBuilder text = new StringBuilder(intent.getComponent() == null ? intent.getAction() + " " + intent.getDataString()
                : intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        for (String key : extras) {
            text.append(' ').append(intent.getStringExtra(key));
        }
        return text.toString();
    }

    /** The showing dialog that holds a view with this id, or null. */
    static Dialog shownDialog(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    /** The first TextView below root showing this text, or null. */
    static View textView(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = textView(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The home list row of the game with this name, once the list shows it. */
    static View row(Activity main, String game) {
        waitFor(() -> textView(main.getWindow().getDecorView(), game) != null);
        View row = textView(main.getWindow().getDecorView(), game);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }


    /** Logs in through the login screen, then forgets the main screen it opened. */
    static void signIn(String user, String password) {
        login(user, password);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Registers a fresh user with a phone and signs in as them. */
    static void newUserWithPhone() {
        String phone = newPhone();
        call("index/sendsms", "type", "reg", "phone", phone);
        call("index/regphone", "phone", phone, "passwd", "123456", "vcode", server.smsCode(phone, "reg"));
        signIn(phone, "123456");
    }
}
