/*
 * Drives the Mine tab's money screens in Robolectric against the test server: BillDetailActivity's
 * income records, DepositActivity's two withdrawal tabs and BindAlipayActivity. Each test logs in
 * (a fresh user from newUser, or the shared demo or vip account), opens a screen, picks a page
 * with tab() and uses waitFor for every asynchronous load before checking texts and toasts. It
 * then checks the server's own record of the user through me(). The demo balance is read first and
 * checked only as differences from that reading, because other tests withdraw from the same
 * account.
 */
package com.obdetec.kindling.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.cash.BindAlipayActivity;
import com.obdetec.kindling.activity.cash.DepositActivity;
import com.obdetec.kindling.activity.mine.BillDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/**
 * Income records (tab 0 trial money, tab 1 promotion money, paged) and withdrawals
 * (DepositActivity: tab 0 index/playapply, tab 1 index/apply), or binding Alipay first.
 * Withdrawals from the shared demo account are checked as changes only.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest extends MineTestSupport {

    /**
     * The TYPE extra picks the opening tab: "2" opens on tab 0 (checked in the trial test) and "1"
     * on tab 1 (checked in the paging test).
     */
    private static BillDetailActivity bills(String type) {
        return Robolectric.buildActivity(BillDetailActivity.class, new Intent().putExtra("TYPE", type)).setup().get();
    }

    @Test
    public void trialIncomeOpensOnTheTrialTabAndAnEmptyTabShowsNoData() {
        newUser();
        // The new-user gift is the only trial record a fresh user has, so the trial list should
        // settle at exactly one row.
        call("index/getbiggift");
        BillDetailActivity bills = bills("2");
        assertEquals(0, ((ViewPager) bills.findViewById(R.id.id_viewPager)).getCurrentItem());
        RecyclerView trial = tab(bills, 0).findViewById(R.id.swipe_target);
        waitFor(() -> trial.getChildCount() == 1);
        String row = rows(trial).get(0);
        // rows() joins a row's shown texts with spaces, so only the first text and the last two
        // (the +5.00 change and the ￥5.00 figure) are pinned here.
        assertTrue(row, row.startsWith("新人红包 ") && row.endsWith(" +5.00 ￥5.00"));
        View promotion = tab(bills, 1);
        // A fresh user has no promotion records, so the page swaps the list layout for the no-data
        // widget.
        waitFor(() -> promotion.findViewById(R.id.id_noDataWidget).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, promotion.findViewById(R.id.id_swipeToLoadLayout).getVisibility());
    }

    @Test
    public void pullUpLoadsTheNextPageUntilTheLastAndPullDownStartsAgain() {
        login("vip", "123456");
        BillDetailActivity bills = bills("1");
        assertEquals(1, ((ViewPager) bills.findViewById(R.id.id_viewPager)).getCurrentItem());
        View page = tab(bills, 1);
        RecyclerView list = page.findViewById(R.id.swipe_target);
        View swipe = page.findViewById(R.id.id_swipeToLoadLayout);
        // The first page holds 10 records.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The first pull-up brings the count from 10 to 12; the second finds nothing more and
        // leaves it at 12, which leads to the end-of-list toast checked below.
        for (int count : new int[]{12, 12}) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // The scroll settles asynchronously, so the drag waits until the list can go no
            // further down.
            waitFor(() -> !list.canScrollVertically(1));
            pull(swipe, -600);
            waitFor(() -> list.getAdapter().getItemCount() == count);
        }
        waitFor(() -> "已经到底部了".equals(latestToast()));
        list.scrollToPosition(0);
        waitFor(() -> !list.canScrollVertically(-1));
        pull(swipe, 600);
        // Pulling down reloads from the first page, so the count drops back to 10.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    /**
     * performClick runs the listener without checking isEnabled, so the assert keeps tests from
     * pressing a button a user could not.
     */
    private static void tap(View view) {
        assertTrue("a person can tap it", view.isEnabled());
        view.performClick();
    }

    private static void withdraw(View page, String amount) {
        type(page, R.id.id_moneyEditView, amount);
        tap(page.findViewById(R.id.id_sureButton));
    }

    private static BigDecimal promotionMoney() {
        // The server sends the balance as a string; BigDecimal keeps it exact for the subtraction
        // checks.
        return new BigDecimal((String) me().get("money"));
    }

    private static boolean shows(View page, BigDecimal money) {
        // compareTo ignores scale, so a field showing "90" matches 90.00, where BigDecimal.equals
        // would not.
        return money.compareTo(new BigDecimal(text(page, R.id.id_depositMoneyView))) == 0;
    }

    @Test
    public void withdrawingLowersThePromotionBalanceEachTime() {
        login("demo", "123456");
        BigDecimal before = promotionMoney();
        DepositActivity deposit = open(DepositActivity.class);
        View page = tab(deposit, 1);
        assertTrue(shows(page, before));
        assertEquals("立即提现", text(page, R.id.id_sureButton));
        tap(page.findViewById(R.id.id_allMoneyView));
        assertEquals(text(page, R.id.id_depositMoneyView), text(page, R.id.id_moneyEditView));

        withdraw(page, "10");
        // Each withdrawal of 10 lowers the shown balance, e.g. 100.00 to 90.00 here and to 80.00
        // after the second.
        waitFor(() -> shows(page, before.subtract(BigDecimal.TEN)));
        assertEquals(deposit.getString(R.string.deposit_apply_success), latestToast());
        assertEquals(before.subtract(BigDecimal.TEN), promotionMoney());
        withdraw(page, "10");
        waitFor(() -> shows(page, before.subtract(new BigDecimal(20))));
        assertEquals(before.subtract(new BigDecimal(20)), promotionMoney());
    }

    @Test
    public void amountsUnderTheMinimumAreBlockedAndOverTheBalanceRefused() {
        login("demo", "123456");
        BigDecimal before = promotionMoney();
        DepositActivity deposit = open(DepositActivity.class);
        View promotion = tab(deposit, 1);
        assertEquals("最低提现金额 10.00 元", text(promotion, R.id.id_minimumMoney));
        type(promotion, R.id.id_moneyEditView, "5");
        // At 5, below the 10.00 minimum, the button is disabled, so withdraw() is not used because
        // its tap would fail the enabled check.
        assertFalse(promotion.findViewById(R.id.id_sureButton).isEnabled());
        // One more than the balance (e.g. 101 for 100.00) keeps the button enabled, so the refusal
        // must come back as a toast naming the balance.
        withdraw(promotion, before.add(BigDecimal.ONE).toPlainString());
        waitFor(() -> ("余额不足，当前可提现" + before.toPlainString() + "元").equals(latestToast()));

        View trial = tab(deposit, 0);
        String trialMoney = (String) me().get("play_money");
        assertEquals(trialMoney, text(trial, R.id.id_depositMoneyView));
        withdraw(trial, "1000");
        waitFor(() -> ("余额不足，当前可提现" + trialMoney + "元").equals(latestToast()));
        // Neither refused request changed the promotion balance.
        assertEquals(before, promotionMoney());
    }

    @Test
    public void withoutAlipayTheUserBindsOneAndBelowTheTrialMinimumIsToldToEarn() {
        newUser();
        BindAlipayActivity bind = open(BindAlipayActivity.class);
        // Tapping with both fields empty only shows the prompt toast.
        tap(bind.findViewById(R.id.id_sureButton));
        assertEquals(bind.getString(R.string.please_put_alipay), latestToast());
        type(bind, R.id.id_aliAccountEditView, "me@example.com");
        type(bind, R.id.id_aliNameEditView, "李四");
        tap(bind.findViewById(R.id.id_sureButton));
        waitFor(bind::isFinishing);
        assertEquals(bind.getString(R.string.bind_success), latestToast());
        assertEquals(DepositActivity.class.getName(), nextStarted(bind));
        assertEquals("me@example.com", me().get("ali_account"));

        // The gift gives 5.00 of trial money, below the 20.00 trial minimum, so the trial button
        // offers earning instead of withdrawing.
        call("index/getbiggift");
        DepositActivity deposit = open(DepositActivity.class);
        View trial = tab(deposit, 0);
        assertEquals("最低提现金额 20.00 元", text(trial, R.id.id_minimumMoney));
        assertEquals("立即赚钱", text(trial, R.id.id_sureButton));
        // the tap opens the way to earn (the ad wall first asks for the device id), not a withdrawal
        tap(trial.findViewById(R.id.id_sureButton));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shownTexts(dialog.getWindow().getDecorView()).contains("获取安全联盟ID"));
        // The trial money is still the gift's 5.00, so the tap withdrew nothing.
        assertEquals("5.00", me().get("play_money"));
    }
}
