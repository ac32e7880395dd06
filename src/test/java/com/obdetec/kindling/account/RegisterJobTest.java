/*
 * Tests registration from the login screen's quick-register link, the rule that enables the
 * register button, and the SMS code countdown. On this screen the confirm-password row holds the
 * verification code. That is why CODE points at that widget, and its right-hand label sends the
 * code. seconds parses that label to tell whether a countdown is running, so the tests wait on it
 * instead of on a fixed delay. A wrong code, here one made stale by a newer send, is refused and
 * no session is saved.
 */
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
import com.obdetec.kindling.activity.login.FillInInviteCodeActivity;
import com.obdetec.kindling.activity.login.LoginActivity;
import com.obdetec.kindling.activity.login.RegisterActivity;
import com.obdetec.kindling.widgets.EditTextWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Job: register from the login screen's quick-register link. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest extends AccountSupport {

    private static final int CODE = R.id.id_confirmPasswordWidget;

    /** The seconds the "get code" label counts down, or 0 when it offers a code. */
    private static int seconds(RegisterActivity register) {
        String label = rightText(register, CODE);
        // While counting, the label matches the pattern with a number in it, and stripping every
        // non-digit leaves that number: a label holding 59 gives 59. Any other text, including the
        // plain prompt, gives 0.
        return label.matches("获取验证码 \\d+ 秒") ? Integer.parseInt(label.replaceAll("\\D", "")) : 0;
    }

    @Test
    public void registerByPhoneFromLoginGoesOnToTheInviteStep() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.id_celerityRegister);
        RegisterActivity register = follow(login, RegisterActivity.class);
        String phone = newPhone();
        type(register, R.id.id_accountWidget, phone);
        type(register, R.id.id_putPasswordWidget, "secret1");
        tapRight(register, CODE);
        // A positive count confirms that the send succeeded before the toast is read.
        waitFor(() -> seconds(register) > 0);
        assertEquals("验证码已发送", latestToast());
        type(register, CODE, server.smsCode(phone, "reg"));
        tap(register, R.id.id_userAgreementBox);
        tap(register, R.id.id_registerButton);
        FillInInviteCodeActivity invite = follow(register, FillInInviteCodeActivity.class);
        assertFalse(SharePreUtil.getString(register, "TOKEN_KEY").isEmpty());
        assertEquals(phone, cachedUser("phone"));
        // 跳过 leaves the invite step for the main screen
        tap(invite, R.id.id_right);
        assertEquals(KindlingMainActivity.class.getName(), nextStarted(invite));
    }

    @Test
    public void theButtonWaitsForAllFieldsAndTheTickedAgreement() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Button button = register.findViewById(R.id.id_registerButton);
        assertFalse(button.isEnabled());
        tap(register, R.id.id_userAgreementBox);
        assertFalse(button.isEnabled());
        type(register, R.id.id_accountWidget, newPhone());
        type(register, R.id.id_putPasswordWidget, "secret1");
        type(register, CODE, "123456");
        assertTrue(button.isEnabled());
        tap(register, R.id.id_userAgreementBox);
        // Unticking the agreement disables the button again even with every field filled, and its
        // alpha must be exactly 0.5, since the delta of 0 allows no slack.
        assertFalse(button.isEnabled());
        assertEquals(0.5f, button.getAlpha(), 0f);
        tap(register, R.id.id_userAgreementBox);
        // Clearing one field after re-ticking shows the rule is also checked again when text
        // changes, not only when the box is ticked.
        type(register, R.id.id_putPasswordWidget, "");
        assertFalse(button.isEnabled());
    }

    @Test
    public void smsCodeCountsDownOnceSentAndAWrongCodeIsRefused() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        tapRight(register, CODE);
        assertEquals("请输入手机号", latestToast());
        type(register, R.id.id_accountWidget, "13800000000");
        tapRight(register, CODE);
        waitFor(() -> "该手机号已注册".equals(latestToast()));
        // A refused send leaves the label as the plain prompt, so no countdown started for an
        // already registered number.
        assertEquals("获取验证码", rightText(register, CODE));

        String phone = newPhone();
        type(register, R.id.id_accountWidget, phone);
        tapRight(register, CODE);
        waitFor(() -> seconds(register) > 0);
        int first = seconds(register);
        // Waiting for a smaller count shows that the countdown actually ticks, not only that it
        // was set.
        waitFor(() -> seconds(register) < first);
        String code = server.smsCode(phone, "reg");
        tapRight(register, CODE); // while counting: no new code
        // skip to the last second; then the label offers a new code again
        Field count = EditTextWidget.class.getDeclaredField("mCount");
        count.setAccessible(true);
        count.setInt(widget(register, CODE), 1);
        waitFor(() -> rightText(register, CODE).equals("获取验证码"));
        // The tap made while counting did not replace the code on the server.
        assertEquals(code, server.smsCode(phone, "reg"));
        tapRight(register, CODE);
        waitFor(() -> !code.equals(server.smsCode(phone, "reg")));

        type(register, R.id.id_putPasswordWidget, "secret1");
        // The send after the countdown replaced this code, so the server answers with the
        // wrong-code toast.
        type(register, CODE, code); // the replaced code
        tap(register, R.id.id_userAgreementBox);
        tap(register, R.id.id_registerButton);
        waitFor(() -> "验证码错误".equals(latestToast()));
        assertTrue(SharePreUtil.getString(register, "TOKEN_KEY").isEmpty());
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
