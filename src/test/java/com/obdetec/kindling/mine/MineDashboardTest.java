/*
 * Tests the Mine tab of the main screen and the screens its cells start. openMineTab switches to
 * that tab and waits until the account data has arrived. It returns the controller so that a test
 * can pause and resume the screen to make it load again. The first test follows a new user through
 * copying the invite code, a 5.00 reward and the withdraw cell. The second logs in as a promoter
 * and checks, cell by cell, which activity each tap starts and with what extra.
 */
package com.obdetec.kindling.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.cash.BindAlipayActivity;
import com.obdetec.kindling.activity.cash.DepositActivity;
import com.obdetec.kindling.activity.home.KindlingMainActivity;
import com.obdetec.kindling.activity.html.HtmlActivity;
import com.obdetec.kindling.activity.mine.BillDetailActivity;
import com.obdetec.kindling.activity.mine.MineGameActivity;
import com.obdetec.kindling.activity.mine.MineQrCodeActivity;
import com.obdetec.kindling.activity.mine.PersonDatumActivity;
import com.obdetec.kindling.activity.mine.SetCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** The Mine tab, filled from index/checklogin on each visit, and the screens its cells open. */
@RunWith(RobolectricTestRunner.class)
public class MineDashboardTest extends MineTestSupport {

    /**
     * Reads the amount view inside a money cell.
     */
    private static String money(Activity a, int cell) {
        return text(a.findViewById(cell), R.id.id_earnMoneyView);
    }

    private static ActivityController<KindlingMainActivity> openMineTab() {
        ActivityController<KindlingMainActivity> controller = Robolectric.buildActivity(KindlingMainActivity.class).setup();
        KindlingMainActivity main = controller.get();
        main.findViewById(R.id.id_mineView).performClick();
        // The Mine tab is page 2 of the main screen's view pager.
        assertEquals(2, main.getViewPager().getCurrentItem());
        // The invite code is filled from the server, so a non-empty value means the data has
        // loaded.
        waitFor(() -> text(main, R.id.id_inviteView).length() > 0);
        return controller;
    }

    @Test
    public void mineTabShowsTheAccountAndRefreshesOnEachVisit() {
        newUser();
        ActivityController<KindlingMainActivity> controller = openMineTab();
        KindlingMainActivity main = controller.get();
        Map<String, Object> me = me();
        assertEquals(me.get("nickname"), text(main, R.id.id_userNameView));
        assertEquals(me.get("in_code"), text(main, R.id.id_inviteView));
        assertEquals("0.00", text(main, R.id.id_moneyView));
        assertEquals("0.00", money(main, R.id.id_trialMoneyView));
        assertEquals("当前版本：1.0.0", text(main, R.id.id_versionView));
        // A new user is not a promoter: no badge is shown, and the promotion layout is visible.
        assertEquals(View.GONE, main.findViewById(R.id.id_vipImg).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_promotionLayout).getVisibility());

        main.findViewById(R.id.id_copyView).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(me.get("in_code"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.copy_success), latestToast());

        // the red-envelope reward credits 5.00 trial money; coming back to the tab shows it
        call("index/getbiggift");
        // Pausing and resuming the screen is the new visit that reloads the balances.
        controller.pause().resume();
        waitFor(() -> "5.00".equals(money(main, R.id.id_trialMoneyView)));
        // The total balance must also read 5.00, equal to the trial reward alone.
        assertEquals("5.00", text(main, R.id.id_moneyView));
        // without an Alipay account the withdraw cell binds one first
        assertEquals("提现", text(main, R.id.id_chargeView));
        main.findViewById(R.id.id_chargeView).performClick();
        // Without a bound Alipay account, the withdraw cell opens the binding screen; for the
        // promoter below, it opens DepositActivity.
        assertEquals(BindAlipayActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void promoterSeesTheBadgeAndEachCellOpensItsScreen() {
        login("vip", "123456");
        KindlingMainActivity main = openMineTab().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_vipImg).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.id_promotionLayout).getVisibility());

        // Each row holds the cell id, the activity its tap must start, and a substring expected in
        // the TYPE extra, or in the URL extra when TYPE is absent. A null substring skips that
        // check.
        Object[][] cells = {
                {R.id.id_userHeadImg, PersonDatumActivity.class, null},
                {R.id.id_setView, SetCenterActivity.class, null},
                {R.id.id_qrCodeView, MineQrCodeActivity.class, null},
                {R.id.id_chargeView, DepositActivity.class, null},
                {R.id.id_promotionMoneyView, BillDetailActivity.class, "1"},
                {R.id.id_trialMoneyView, BillDetailActivity.class, "2"},
                {R.id.id_mineGameView, MineGameActivity.class, null},
                {R.id.id_mineGiftsView, HtmlActivity.class, "/gift?"},
                {R.id.id_expenseRecordView, HtmlActivity.class, "/game?"},
                {R.id.id_messageCenterView, HtmlActivity.class, "/msg?"},
                {R.id.id_discountCouponView, HtmlActivity.class, "/coupon?"},
                {R.id.id_inviteFriendView, HtmlActivity.class, "/yq?"},
                {R.id.id_mineCuntomerView, HtmlActivity.class, "/kefu?"},
        };
        for (Object[] cell : cells) {
            main.findViewById((Integer) cell[0]).performClick();
            // getNextStartedActivity consumes the intent, so each loop pass sees only the one
            // started by its own tap.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) cell[1]).getName(), next.getComponent().getClassName());
            String extra = next.hasExtra("TYPE") ? next.getStringExtra("TYPE") : next.getStringExtra("URL");
            // The extra itself is the failure message, to show what was started instead.
            assertTrue(extra, cell[2] == null || extra.contains((String) cell[2]));
        }
    }
}
