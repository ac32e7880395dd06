package com.obdetec.kindling.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.activity.login.LoginActivity;
import com.obdetec.kindling.activity.mine.SetCenterActivity;
import com.obdetec.kindling.tools.AgreementToJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: log in where the app asks for it, and log out in the settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends AccountSupport {

    @Test
    public void mineTabAsksForLoginWhichOpensMainAndLogoutClearsTheSession() {
        KindlingMainActivity main = Robolectric.buildActivity(KindlingMainActivity.class).setup().get();
        tap(main, R.id.id_mineView);
        LoginActivity login = follow(main, LoginActivity.class);
        type(login, R.id.id_accountWidget, "demo");
        type(login, R.id.id_putPasswordWidget, "123456");
        tap(login, R.id.id_loginButton);
        follow(login, KindlingMainActivity.class);
        // A non-empty TOKEN_KEY is the saved session, the same value that serverUser sends to
        // checklogin.
        assertFalse(SharePreUtil.getString(login, "TOKEN_KEY").isEmpty());
        assertEquals("演示用户", cachedUser("nickname"));

        SetCenterActivity settings = Robolectric.buildActivity(SetCenterActivity.class).setup().get();
        tap(settings, R.id.id_loginExitButton);
        follow(settings, LoginActivity.class);
        assertTrue(SharePreUtil.getString(settings, "TOKEN_KEY").isEmpty());
        // cachedUser returns null only when no user info is cached at all, so this checks that the
        // cache was dropped, not that one field was blanked.
        assertNull(cachedUser("nickname"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndKeepsNoSession() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button button = login.findViewById(R.id.id_loginButton);
        // The button starts disabled and stays disabled with only the account typed; it needs both
        // fields filled before tap can click it.
        assertFalse(button.isEnabled());
        type(login, R.id.id_accountWidget, "13800000000");
        assertFalse(button.isEnabled());
        type(login, R.id.id_putPasswordWidget, "wrong-one");
        tap(button);
        waitFor(() -> "账号或密码错误".equals(latestToast()));
        assertTrue(SharePreUtil.getString(login, "TOKEN_KEY").isEmpty());
        // No activity was started, so the failed login stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginJumpAndTheGatedPopupOpenTheLoginScreen() {
        KindlingMainActivity main = Robolectric.buildActivity(KindlingMainActivity.class).setup().get();
        AgreementToJumpUtil.jump(main, "fire_login://");
        follow(main, LoginActivity.class);
        // the home popup's reward needs a login
        tap(popupImage());
        follow(main, LoginActivity.class);
    }
}
