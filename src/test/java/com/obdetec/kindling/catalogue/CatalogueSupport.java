package com.obdetec.kindling.catalogue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norrono.library.interfaces.HttpRequestCallback;
import com.norrono.library.network.OkHttpUtil;
import com.obdetec.kindling.JobTestSupport;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.StartActivity;
import com.obdetec.kindling.activity.home.GameDetailActivity;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.fragments.mainfragment.HomeFragment;
import com.obdetec.kindling.viewholders.home.GameItemHolder;
import com.obdetec.kindling.viewholders.home.HomeHeadHolder;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the catalogue job tests: the main screen, its home lists, gestures, a fresh user.
 * UMeng's analytics classes carry no stack map frames; the JVM loads them once Robolectric rewrites them.
 */
abstract class CatalogueSupport extends JobTestSupport {

    @BeforeClass
    public static void server() {
        startServer(0);
    }

    /** Starts the app from its launcher; extras go on the main screen's intent as a link would put them. */
    static KindlingMainActivity openMain(String... extras) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent intent = next(start, KindlingMainActivity.class);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(KindlingMainActivity.class, intent).setup().get();
    }

    /** The next activity the given one started; it must be of the given class. */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the detail page the intent names and waits for the game's information (or a message). */
    static GameDetailActivity detail(Intent intent) {
        int toasts = ShadowToast.shownToastCount();
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
        waitFor(() -> !text(detail, R.id.id_gameNameView).isEmpty() || ShadowToast.shownToastCount() > toasts);
        return detail;
    }

    static GameDetailActivity detail(String id) {
        return detail(new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class).putExtra("ID", id));
    }

    /** The list of home tab k, or null while that tab has no page yet. */
    static RecyclerView tabList(KindlingMainActivity main, String k) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                for (Fragment sub : f.getChildFragmentManager().getFragments()) {
                    if (sub.getView() != null && k.equals(sub.getArguments().getString("TYPE"))) {
                        return sub.getView().findViewById(R.id.swipe_target);
                    }
                }
            }
        }
        return null;
    }

    /** Waits until home tab k shows its header and n games. */
    static RecyclerView homeList(KindlingMainActivity main, String k, int n) {
        waitFor(() -> tabList(main, k) != null && games(tabList(main, k)).size() == n && (!"0".equals(k)
                || tabList(main, k).getChildViewHolder(tabList(main, k).getChildAt(0)) instanceof HomeHeadHolder));
        return tabList(main, k);
    }

    /** The game names of the shown rows (the header's recommended game is not a row). */
    static List<String> games(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (list.getChildViewHolder(row) instanceof GameItemHolder) {
                names.add(text(row, R.id.id_gameNameView));
            }
        }
        return names;
    }

    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.id_gameNameView))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The home box-ad popups shown so far. */
    static List<Dialog> boxAds() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.id_boxBgImg) != null) {
                found.add(d);
            }
        }
        return found;
    }

    /** A finger drags the view by dy pixels (down when positive) and lets go. */
    static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = dy > 0 ? 100 : 100 - dy;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    /** Registers a new phone user on the server and logs in through the login screen. */
    static void loginNewUser() {
        String phone = newPhone();
        post("index/sendsms", "type", "reg", "phone", phone);
        post("index/regphone", "phone", phone, "passwd", "123456", "vcode", server.smsCode(phone, "reg"));
        login(phone, "123456");
    }

    private static void post(String path, String... params) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        String[] reply = {null};
        OkHttpUtil.getInstance().postHttp(path, map, new HttpRequestCallback() {
            @Override
            public void onRequestSuccess(String data) {
                reply[0] = "ok";
            }

            @Override
            public void onRequestFail(String msg, int code) {
                reply[0] = "fail " + msg;
            }
        });
        waitFor(() -> reply[0] != null);
        assertEquals("ok", reply[0]);
    }
}
