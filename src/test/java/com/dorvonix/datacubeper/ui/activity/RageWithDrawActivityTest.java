/*
 * Robolectric tests for withdrawing commission to a bound Alipay account and profit share to a
 * debit card. Both are reached from TransRecordActivity's menu item 2, opened through
 * TransRecordActivityTest.open. The amount is typed, submit shows a confirm dialog with the fee
 * and the net sum, and only its sure button moves money on the server. For example, 30 gives a fee
 * of 2.00 and 28.00 paid out. Missing accounts, amounts above the balance and an expired session
 * are refused before any withdrawal. member and dialogWith are shared with
 * RechargeBalActivityTest.
 */
package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.ui.activity.TransRecordActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.standin.CardRoutes;
import com.dorvonix.datacubeper.standin.Json;
import com.dorvonix.datacubeper.standin.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class RageWithDrawActivityTest {

    /**
     * A logged-in user made VIP and verified, so the screens' membership gates pass.
     */
    static User member(String phone) {
        User user = TestServer.loggedIn(phone);
        user.vip = true;
        user.verified = true;
        return user;
    }

    /** Opens the commission records (as the share tab does) and taps "提现". */
    static RageWithDrawActivity withdrawScreen(AppCompatActivity from) throws Exception {
        // actionStart with 1 opens the commission records; the profit-share test passes 2 and gets
        // the "分润提现" screen.
        TransRecordActivity records = open(TransRecordActivity.class, () -> TransRecordActivity.actionStart(from, 1), from);
        // Menu item 2 is the records screen's "提现" action, which opens the withdrawal screen when
        // an account is bound.
        return open(RageWithDrawActivity.class, () -> shadowOf(records).clickMenuItem(2), records);
    }

    /**
     * Dialogs appear after server replies, so this waits until the latest one is showing and
     * contains the id. A dialog from another layout is not matched, such as the confirm
     * (show_title) against the bind prompt (show_mess).
     */
    static Dialog dialogWith(int id) throws Exception {
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void commissionIsWithdrawnToTheAlipayAccountAfterItsFee() throws Exception {
        User user = member("13800000731");
        user.commission = new BigDecimal("100");
        // The bound Alipay account is stored as JSON and shown as "account(realName)".
        user.data.put("wallet.alipay", Json.obj("account", "pay@example.com", "realName", "张三"));
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RageWithDrawActivity screen = withdrawScreen(from);
        assertEquals("分佣提现", screen.getTitle());
        assertEquals("pay@example.com(张三)", ((TextView) screen.findViewById(R.id.show_num)).getText().toString());

        EditText amount = screen.findViewById(R.id.show_recharge);
        amount.setText("30");
        screen.findViewById(R.id.show_submit).performClick();
        Dialog confirm = dialogWith(R.id.show_title);
        assertEquals("30.00", text(confirm, R.id.show_money));
        // The confirm text carries the arithmetic: 30.00 requested, 2.00 fee, 28.00 paid out.
        assertEquals("提现30.00元至支付宝pay@example.com，手续费2.00元，实际到账28.00元", text(confirm, R.id.show_mess));
        // Opening the confirm dialog does not touch the balance; only sure does.
        assertEquals(0, new BigDecimal("100").compareTo(user.commission));

        confirm.findViewById(R.id.show_sure).performClick();
        // After sure the commission drops by the full 30, from 100 to 70, the amount field is
        // cleared, and the shown balance is reloaded as 70.00.
        TestServer.await(() -> "提现申请已提交，实际到账28.00元".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new BigDecimal("70").compareTo(user.commission));
        assertEquals("", amount.getText().toString());
        TextView balance = screen.findViewById(R.id.show_money);
        TestServer.await(() -> "70.00".equals(balance.getText().toString()));
    }

    @Test
    public void profitShareIsWithdrawnToTheDebitCard() throws Exception {
        User user = member("13800000733");
        user.fenruns = new BigDecimal("50");
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TransRecordActivity records = open(TransRecordActivity.class, () -> TransRecordActivity.actionStart(from, 2), from);
        // With no debit card stored, item 2 shows a prompt whose sure opens AddCreditActivity
        // instead of the withdrawal screen.
        shadowOf(records).clickMenuItem(2);
        dialogWith(R.id.show_mess).findViewById(R.id.show_sure).performClick();
        assertEquals(AddCreditActivity.class.getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());

        // Storing a card under "debit" lets the next tap open the screen, showing that card's
        // number.
        CardRoutes.Card debit = new CardRoutes.Card();
        debit.num = "6217001234567890";
        user.data.put("debit", debit);
        RageWithDrawActivity screen = open(RageWithDrawActivity.class, () -> shadowOf(records).clickMenuItem(2), records);
        assertEquals("分润提现", screen.getTitle());
        assertEquals("6217001234567890", ((TextView) screen.findViewById(R.id.show_num)).getText().toString());
        ((EditText) screen.findViewById(R.id.show_recharge)).setText("20");
        screen.findViewById(R.id.show_submit).performClick();
        Dialog confirm = dialogWith(R.id.show_title);
        assertEquals("分润提现", text(confirm, R.id.show_title));
        confirm.findViewById(R.id.show_sure).performClick();
        // Twenty requested pays out 18.00, and fenruns falls by the full 20, from 50 to 30.
        TestServer.await(() -> "提现申请已提交，实际到账18.00元".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new BigDecimal("30").compareTo(user.fenruns));
    }

    @Test
    public void withoutAnAccountOrBeyondTheCommissionNothingIsWithdrawn() throws Exception {
        User user = member("13800000732");
        user.commission = new BigDecimal("100");
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TransRecordActivity records = open(TransRecordActivity.class, () -> TransRecordActivity.actionStart(from, 1), from);
        shadowOf(records).clickMenuItem(2);
        // Without "wallet.alipay" the commission side asks to bind Alipay, and sure opens
        // BindAlipayActivity.
        Dialog bind = dialogWith(R.id.show_mess);
        assertEquals("亲！绑定支付宝才可以使用分佣提现功能噢。", text(bind, R.id.show_mess));
        bind.findViewById(R.id.show_sure).performClick();
        assertEquals(BindAlipayActivity.class.getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());

        user.data.put("wallet.alipay", Json.obj("account", "pay@example.com", "realName", "张三"));
        RageWithDrawActivity screen = open(RageWithDrawActivity.class, () -> shadowOf(records).clickMenuItem(2), records);
        ((EditText) screen.findViewById(R.id.show_recharge)).setText("100.01");
        screen.findViewById(R.id.show_submit).performClick();
        TestServer.await(() -> "提现金额超出可提现余额100.00元".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new BigDecimal("100").compareTo(user.commission));

        // Replacing the session key with "expired" makes the next tap end in the login toast.
        BaseApplication.setKey("expired");
        shadowOf(records).clickMenuItem(2);
        TestServer.await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
