/*
 * Exercises phone binding and unbinding for users who registered with an account name rather than
 * a phone. FindPasswordActivity serves as the bind screen when started with TYPE set to bindPhone.
 * bindScreen builds it that way directly, and bindWithCode drives it with an SMS code of type
 * "bind" read from the test server. The tests cover three paths: account registration flowing into
 * binding and then the invite step; unbinding from the profile through a confirm screen and an
 * "unbind" code; and whether the bind screen offers its right-hand skip label.
 */
package com.obdetec.kindling.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.activity.login.FillInInviteCodeActivity;
import com.obdetec.kindling.activity.login.FindPasswordActivity;
import com.obdetec.kindling.activity.login.RegisterActivity;
import com.obdetec.kindling.activity.mine.BindPhoneSureActivity;
import com.obdetec.kindling.activity.mine.InTieBindActivity;
import com.obdetec.kindling.activity.mine.PersonDatumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: bind a phone after an account registration, and unbind it from the profile. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindJobTest extends AccountSupport {

    private static FindPasswordActivity bindScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class);
        // The bindPhone extra gives the bind title and a "bind" code; FindPasswordJobTest opens
        // the same class without this extra for a password reset.
        return Robolectric.buildActivity(FindPasswordActivity.class, intent.putExtra("TYPE", "bindPhone")).setup().get();
    }

    private static void bindWithCode(FindPasswordActivity bind, String phone) {
        type(bind, R.id.id_accountWidget, phone);
        tapRight(bind, R.id.id_obtainAuthWidget);
        waitFor(() -> server.smsCode(phone, "bind") != null);
        type(bind, R.id.id_obtainAuthWidget, server.smsCode(phone, "bind"));
        tap(bind, R.id.id_sureButton);
        waitFor(() -> "绑定成功".equals(latestToast()));
    }

    @Test
    public void accountRegistrationBindsAPhoneThenGoesToTheInviteStep() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        tap(register, R.id.id_registerView);
        assertEquals("账号注册", text(register, R.id.id_registerWayView));
        // The account name is u plus the new phone number without its first three characters, the
        // same form that registerAccount builds.
        type(register, R.id.id_accountWidget, "u" + newPhone().substring(3));
        type(register, R.id.id_putPasswordWidget, "secret1");
        type(register, R.id.id_confirmPasswordWidget, "secret1");
        tap(register, R.id.id_userAgreementBox);
        tap(register, R.id.id_registerButton);
        FindPasswordActivity bind = follow(register, FindPasswordActivity.class);
        assertEquals("绑定手机", text(bind, R.id.id_titleWayView));
        String phone = newPhone();
        bindWithCode(bind, phone);
        follow(bind, FillInInviteCodeActivity.class);
        assertEquals(phone, serverUser("phone"));
    }

    @Test
    public void profilePhoneRowLeadsToUnbindingThePhone() {
        String account = registerAccount("secret1");
        String phone = newPhone();
        login(account, "secret1");
        bindWithCode(bindScreen(), phone);
        // The second login comes after the bind, so the session the profile screen reads was made
        // once the phone was bound.
        login(account, "secret1");

        PersonDatumActivity profile = Robolectric.buildActivity(PersonDatumActivity.class).setup().get();
        tap(profile, R.id.id_bindPhoneView);
        BindPhoneSureActivity sure = follow(profile, BindPhoneSureActivity.class);
        assertEquals("已绑定手机号：" + phone, text(sure, R.id.id_phoneView));
        tap(sure, R.id.id_confirmButton);
        InTieBindActivity unbind = follow(sure, InTieBindActivity.class);
        assertEquals("为了您的账号安全，验证码将发送到手机 " + phone, text(unbind, R.id.id_identityToastView));
        assertFalse(unbind.findViewById(R.id.id_confirmButton).isEnabled());
        tapRight(unbind, R.id.id_obtainAuthWidget);
        waitFor(() -> server.smsCode(phone, "unbind") != null);
        type(unbind, R.id.id_obtainAuthWidget, server.smsCode(phone, "unbind"));
        tap(unbind, R.id.id_confirmButton);
        FindPasswordActivity rebind = follow(unbind, FindPasswordActivity.class);
        // Once unbinding succeeds, the server reports the phone as an empty string rather than
        // leaving the field out.
        assertEquals("", serverUser("phone"));
        assertEquals("", text(rebind, R.id.id_right_text)); // a new phone, no skip
    }

    @Test
    public void skipIsOfferedAfterRegistrationButNotFromThePopup() {
        login(registerAccount("secret1"), "secret1");
        KindlingMainActivity main = Robolectric.buildActivity(KindlingMainActivity.class).setup().get();
        tap(popupImage());
        // Reached from the home popup, the bind screen shows an empty right-hand label, while
        // bindScreen below, built the way registration opens it, shows the skip label.
        assertEquals("", text(follow(main, FindPasswordActivity.class), R.id.id_right_text));

        FindPasswordActivity afterRegister = bindScreen();
        assertEquals("跳过", text(afterRegister, R.id.id_right_text));
        tap(afterRegister, R.id.id_right);
        follow(afterRegister, FillInInviteCodeActivity.class);
    }
}
