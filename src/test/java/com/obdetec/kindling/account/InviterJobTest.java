/*
 * Checks binding an inviter by invite code for a user who was just registered and logged in. The
 * code is either typed on the invite screen or scanned, from that screen or from the main screen's
 * mine tab. No camera runs during a scan. scan taps the icon with permissions granted and captures
 * the scanner intent that the activity started for a result. scanned then feeds a reply carrying
 * codedContent back into the activity. Each binding test ends by reading the bound code from
 * shared preferences and from the server's checklogin reply.
 */
package com.obdetec.kindling.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.norrono.library.util.SharePreUtil;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.activity.login.FillInInviteCodeActivity;
import com.obdetec.kindling.tools.Constants;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: bind an inviter by typing or scanning their invite code. */
@RunWith(RobolectricTestRunner.class)
public class InviterJobTest extends AccountSupport {

    /**
     * A scanned link whose in_code query parameter carries the code; the second test expects it to
     * resolve to the same inviter that typing DEMO88 shows.
     */
    private static final String LINK = "https://qrcode.example/h5#/pages/index/home?in_code=DEMO88";

    @Before
    public void freshUser() {
        // The shared inviteCode is cleared before each test, so no code set by an earlier test in
        // the same process is still present.
        Constants.getInstance().inviteCode = null;
        String phone = newPhone();
        registerPhone(phone, "secret1");
        login(phone, "secret1");
    }

    /** Taps the scan icon with the camera granted; the scanner stand-in opens for a result. */
    private static Intent scan(Activity activity, View scanIcon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE");
        tap(scanIcon);
        // The scanner is started for a result, so it shows up in the started-for-result queue, not
        // in the plain queue that tap drains.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        assertNotNull(capture.getSerializableExtra("zxingConfig"));
        return capture;
    }

    private static void scanned(Activity activity, Intent capture, String content) {
        // The reply is delivered against the captured request, so the activity receives it as the
        // scanner's result with RESULT_OK.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("codedContent", content));
    }

    @Test
    public void typedCodeShowsTheInviterWhomConfirmBinds() {
        FillInInviteCodeActivity invite = Robolectric.buildActivity(FillInInviteCodeActivity.class).setup().get();
        ImageView avatar = invite.findViewById(R.id.id_userHeadImg);
        // The placeholder is kept so the later wait can tell when the inviter's avatar has
        // replaced it; the check compares by reference.
        Drawable placeholder = avatar.getDrawable();
        type(invite, R.id.id_inviteWidget, "DEMO88");
        waitFor(() -> invite.findViewById(R.id.id_referrerLayout).getVisibility() == View.VISIBLE);
        assertEquals("演示用户", text(invite, R.id.id_referrerView));
        waitFor(() -> avatar.getDrawable() != placeholder);
        tap(invite, R.id.id_sureButton);
        follow(invite, KindlingMainActivity.class);
        assertEquals("DEMO88", SharePreUtil.getString(invite, "invite_parent_code"));
        assertEquals("DEMO88", serverUser("inviter_code"));
    }

    @Test
    public void scannedLinkOrCodeIsLookedUpAndOtherResultsAreRefused() {
        FillInInviteCodeActivity invite = Robolectric.buildActivity(FillInInviteCodeActivity.class).setup().get();
        View icon = invite.findViewById(R.id.id_inviteWidget).findViewById(R.id.id_scanCodeImg);
        scanned(invite, scan(invite, icon), LINK);
        waitFor(() -> "演示用户".equals(text(invite, R.id.id_referrerView)));
        scanned(invite, scan(invite, icon), "ZZZZZ1"); // a code nobody has
        waitFor(() -> "邀请码不存在".equals(latestToast()));
        scanned(invite, scan(invite, icon), "https://other.example/page");
        // The refusal toast is asserted without waitFor, so it must already be showing when
        // receiveResult returns.
        assertEquals("请识别火种邀请二维码", latestToast());

        // confirming before any lookup: the server refuses, the screen stays
        FillInInviteCodeActivity empty = Robolectric.buildActivity(FillInInviteCodeActivity.class).setup().get();
        tap(empty, R.id.id_sureButton);
        waitFor(() -> "推荐人不存在".equals(latestToast()));
        // Null shows that the refused confirm opened no other screen.
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void scanInTheMineTabBindsTheInviterAtOnce() {
        KindlingMainActivity main = Robolectric.buildActivity(KindlingMainActivity.class).setup().get();
        tap(main, R.id.id_mineView);
        // The scan view is looked up by polling, since it may not be in the view hierarchy right
        // after the tap.
        waitFor(() -> main.findViewById(R.id.id_scanCodeView) != null);
        scanned(main, scan(main, main.findViewById(R.id.id_scanCodeView)), "DEMO88");
        waitFor(() -> "DEMO88".equals(SharePreUtil.getString(main, "invite_parent_code")));
        assertEquals("DEMO88", serverUser("inviter_code"));
    }
}
