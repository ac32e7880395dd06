package com.obdetec.kindling.mine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norrono.library.adapters.FragmentAdapter;
import com.norrono.library.util.JsonConvertor;
import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.JobTestSupport;
import com.obdetec.kindling.R;
import com.obdetec.kindling.widgets.EditTextWidget;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Mine tab's tests: fresh users, and the server's state as the app reads it back. */
public abstract class MineTestSupport extends JobTestSupport {

    /** Each Robolectric sandbox (one per graphics mode) holds its own server: point the app at this one. */
    @BeforeClass
    public static void server() {
        startServer(0);
    }


    /** Registers a new phone user (password 123456) and logs in as them through the login screen. */
    static String newUser() {
        String phone = newPhone();
        call("index/sendsms", "type", "reg", "phone", phone);
        call("index/regphone", "phone", phone, "passwd", "123456", "vcode", server.smsCode(phone, "reg"));
        login(phone, "123456");
        return phone;
    }

    /** The logged-in user as index/checklogin returns them. */
    static Map<String, Object> me() {
        String token = SharePreUtil.getString(RuntimeEnvironment.getApplication(), "TOKEN_KEY");
        String data = call("index/checklogin", "token", token);
        return JsonConvertor.getMap((String) JsonConvertor.getMap(data).get("info"));
    }

    /** A finger drags the view by dy pixels (positive: pull down to refresh, negative: pull up for more). */
    static void pull(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The texts of the rows a RecyclerView shows, one string a row. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" ", shownTexts(list.getChildAt(i))));
        }
        return rows;
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Types into a plain field or into the app's EditTextWidget. */
    static void type(View root, int id, String value) {
        View field = root.findViewById(id);
        (field instanceof EditTextWidget ? ((EditTextWidget) field).getEditText() : (EditText) field).setText(value);
    }

    static void type(Activity a, int id, String value) {
        type(a.getWindow().getDecorView(), id, value);
    }

    /** Taps tab i of the screen's tab strip; returns that page's view. */
    static View tab(Activity a, int i) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.id_slidingTabStrip)).getChildAt(0)).getChildAt(i).performClick();
        ViewPager pager = a.findViewById(R.id.id_viewPager);
        assertEquals(i, pager.getCurrentItem());
        return ((FragmentAdapter) pager.getAdapter()).getItem(i).getView();
    }
}
