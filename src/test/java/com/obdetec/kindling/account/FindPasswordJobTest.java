/*
 * Drives the forgotten-password job from start to end. A phone user is registered on the server
 * with an old password. The right-hand label of the login screen's password row then opens the
 * reset screen. An SMS code of type "update", read back from the test server, is typed in along
 * with the new password. After the success toast and the move to the main screen, a new login
 * screen shows that the old password is refused, and only then does the test log in with the new
 * one.
 */
package com.obdetec.kindling.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.activity.login.FindPasswordActivity;
import com.obdetec.kindling.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: reset a forgotten password from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordJobTest extends AccountSupport {

    @Test
    public void findPasswordSetsANewPasswordThatLogsInInsteadOfTheOldOne() {
        String phone = newPhone();
        registerPhone(phone, "oldpass1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapRight(login, R.id.id_putPasswordWidget);
        FindPasswordActivity find = follow(login, FindPasswordActivity.class);
        assertEquals("找回密码", text(find, R.id.id_titleWayView));
        type(find, R.id.id_accountWidget, phone);
        tapRight(find, R.id.id_obtainAuthWidget);
        // The code exists only after the tap has reached the server, so the test polls for it
        // instead of reading it at once.
        waitFor(() -> server.smsCode(phone, "update") != null);
        type(find, R.id.id_obtainAuthWidget, server.smsCode(phone, "update"));
        assertFalse(find.findViewById(R.id.id_sureButton).isEnabled()); // the new password is still missing
        type(find, R.id.id_putPasswordWidget, "newpass1");
        tap(find, R.id.id_sureButton);
        waitFor(() -> "密码修改成功".equals(latestToast()));
        follow(find, KindlingMainActivity.class);

        // A new LoginActivity is built rather than reusing the first one, so nothing typed into
        // the first screen carries over into the old-password attempt.
        LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(old, R.id.id_accountWidget, phone);
        type(old, R.id.id_putPasswordWidget, "oldpass1");
        tap(old, R.id.id_loginButton);
        waitFor(() -> "账号或密码错误".equals(latestToast()));
        login(phone, "newpass1");
        assertEquals(phone, cachedUser("phone"));
    }
}
