/*
 * Robolectric tests for the balance recharge screen and the gate in front of it. The first test
 * walks the submit checks in the order the screen applies them: amount present, card chosen,
 * amount parseable, and at least 0.50. A recharge paid by credit card only creates an order, so
 * the balance stays as it was. The second test walks the gate: login, then VIP, then real-name
 * verification, with no screen started by any refusal.
 */
package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.ui.activity.RageWithDrawActivityTest.dialogWith;
import static com.dorvonix.datacubeper.ui.activity.RageWithDrawActivityTest.member;
import static com.dorvonix.datacubeper.ui.activity.TransRecordActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.standin.CardRoutes;
import com.dorvonix.datacubeper.standin.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class RechargeBalActivityTest {

    /**
     * The toast is not reset, so the wait relies on each expected text differing from the previous
     * one, which holds for the sequence below.
     */
    private static void submit(RechargeBalActivity screen, String amount, String toast) throws Exception {
        ((EditText) screen.findViewById(R.id.show_recharge)).setText(amount);
        screen.findViewById(R.id.show_submit).performClick();
        TestServer.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCreditCardRechargeIsOrderedAndLeftUnpaid() throws Exception {
        User user = member("13800000741");
        user.balance = new BigDecimal("12.3");
        // A credit card is registered for the user so the card picker has one entry to offer.
        CardRoutes.addCard(user, "6222021234567890", "工商银行", "测试用户", "13800000741", 5, 20, "123", 0);
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RechargeBalActivity screen = open(RechargeBalActivity.class, () -> RechargeBalActivity.actionStart(from), from);
        assertEquals("余额充值", screen.getTitle());
        TextView balance = screen.findViewById(R.id.show_money);
        // The balance of 12.3 is loaded from the server and shown with two decimals.
        TestServer.await(() -> "12.30".equals(balance.getText().toString()));

        // An empty amount is refused before the card is even checked.
        submit(screen, "", "请填写充值金额");
        submit(screen, "100", "尚未选择信用卡");
        screen.findViewById(R.id.show_card).performClick();
        // Sure on the picker dialog takes the offered card, and its number then shows on the
        // screen.
        dialogWith(R.id.show_sure).findViewById(R.id.show_sure).performClick();
        assertEquals("6222021234567890", ((TextView) screen.findViewById(R.id.show_num)).getText().toString());
        // A lone "." is refused as not a valid amount.
        submit(screen, ".", "请填写正确的充值金额");
        // 0.49 is below the 0.50 minimum; 0.50 itself is accepted.
        submit(screen, "0.49", "充值金额不能少于0.50元");
        submit(screen, "0.50", "充值订单已提交，待支付");
        assertEquals("", ((EditText) screen.findViewById(R.id.show_recharge)).getText().toString());
        // The order is left unpaid, so the balance is still 12.3.
        assertEquals(0, new BigDecimal("12.3").compareTo(user.balance));
    }

    @Test
    public void onlyVerifiedMembersGetIn() throws Exception {
        // A plain logged-in user, neither VIP nor verified, to meet each gate in turn.
        User user = TestServer.loggedIn("13800000742");
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BaseApplication.setKey("expired");
        RechargeBalActivity.actionStart(from);
        TestServer.await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // Restoring the real key gets past login, so the VIP check answers next.
        BaseApplication.setKey(user.key);
        RechargeBalActivity.actionStart(from);
        TestServer.await(() -> "尚未升级VIP，不能进行此操作".equals(ShadowToast.getTextOfLatestToast()));
        user.vip = true;
        RechargeBalActivity.actionStart(from);
        TestServer.await(() -> "尚未进行实名认证，不能进行此操作".equals(ShadowToast.getTextOfLatestToast()));
        // Pending messages are run before checking that none of the three refusals started a
        // screen.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(from).getNextStartedActivity());
    }
}
