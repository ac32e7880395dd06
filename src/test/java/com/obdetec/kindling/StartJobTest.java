/*
 * Drives the app from the launcher activity into the main screen and checks four things: the
 * three-tab pager, the login gate on the third tab, the type extra that picks a tab, and the
 * double back press to exit. openMain builds the launcher, takes the intent it started, asserts
 * that the intent targets KindlingMainActivity and that the launcher is finishing, then builds the
 * main activity from that intent. The backend is started once per class, and the inherited hooks
 * reset singletons before each test and let pending calls settle after it.
 */
package com.obdetec.kindling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.activity.StartActivity;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.activity.login.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Start the app: the launcher opens the main screen, whose three tabs switch as a person uses them. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest extends JobTestSupport {

    @BeforeClass
    public static void server() {
        startServer(0);
    }

    private KindlingMainActivity openMain(String type) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(KindlingMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // With a null type the key is still put, holding a null value.
        next.putExtra("type", type);
        ActivityController<KindlingMainActivity> main = Robolectric.buildActivity(KindlingMainActivity.class, next).setup();
        // A non-null type is also delivered through newIntent, so the tab choice passes through
        // both the creating intent and onNewIntent.
        if (type != null) {
            main.newIntent(next);
        }
        return main.get();
    }

    @Test
    public void startOpensMainScreenWhoseTabsSwitchByBarAndSwipe() {
        KindlingMainActivity main = openMain(null);
        ViewPager pager = main.getViewPager();
        assertEquals(3, pager.getAdapter().getCount());
        // Clicking the second bar item is expected to select pager page 1.
        main.findViewById(R.id.id_promotionView).performClick();
        assertEquals(1, pager.getCurrentItem());
        // setCurrentItem plays the swipe; the home item's text view then being selected shows that
        // the bar follows the pager.
        pager.setCurrentItem(0);
        assertTrue(main.findViewById(R.id.id_homePageView).findViewById(R.id.id_textView).isSelected());
        // the mine tab needs a login: without a token the login screen opens instead
        main.findViewById(R.id.id_mineView).performClick();
        // Without a token the pager stays on page 0 and the next started activity is the login
        // screen.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Any non-empty token counts as logged in for this check; its value is not validated here.
        SharePreUtil.saveString(main, "TOKEN_KEY", "some-token");
        main.findViewById(R.id.id_mineView).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void typeExtraPicksTheTab() {
        assertEquals(1, openMain("1").getViewPager().getCurrentItem());
    }

    @Test
    public void backOnceWarnsAndTwiceExits() {
        KindlingMainActivity main = openMain(null);
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The toast is waited for on the main looper before its text is compared with the exit
        // warning string.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.click_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        // A second back press straight after the first finishes the activity.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
