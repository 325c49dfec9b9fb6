/*
 * Robolectric tests for the POS application gate, the fee payment screen and what each gate
 * outcome opens. route() starts the gate through PosPayActivity.actionStart and waits for one of
 * three outcomes: a started screen, a toast or a newly shown AlertDialog. The tests change the
 * application record or the user's flags between calls on one host, so each outcome follows the
 * record's current state. The fee is paid by marking the order the server stored under "pos.fee"
 * as paid in its billing. A late server reply must not toast once its screen is destroyed.
 */
package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.ui.activity.PosScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.utils.DataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PosPayActivityTest {

    /**
     * Host with a "money" extra of "99.00"; the fee test reads it back as the amount shown, and
     * the gate tests only use it as the context to start from.
     */
    private static PosPayActivity host() {
        return Robolectric.buildActivity(PosPayActivity.class, new Intent().putExtra("money", "99.00")).setup().get();
    }

    /** Runs the router from the host; returns the screen it opened, or null. */
    private static Intent route(PosPayActivity host) throws Exception {
        // Without this reset a toast left by the previous route would end the wait at once.
        ShadowToast.reset();
        // The dialog shown before this call is remembered so that only a new AlertDialog ends the
        // wait. An earlier route's dialog therefore does not count.
        Dialog before = ShadowDialog.getLatestDialog();
        PosPayActivity.actionStart(host);
        TestServer.await(() -> shadowOf(host).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null
                || ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // getNextStartedActivity consumes the intent, so the next route starts from an empty
        // queue. It is null when the outcome was a toast or a dialog.
        return shadowOf(host).getNextStartedActivity();
    }

    private static String dialogMessage() {
        // An AlertDialog puts its setMessage text in android.R.id.message, so this reads the
        // latest dialog's message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void routerOpensThePageOfEachStatus() throws Exception {
        Map<String, Object> record = applicant("13900000911", "tua_content", "照片模糊");
        PosPayActivity host = host();
        // Pairs of {tua_status, expected "type" extra}. For example, status 62 opens
        // SimpleShowActivity with type 5, while statuses 7 and 61 both open type 6.
        int[][] routes = {{1, 1}, {2, 8}, {3, 7}, {5, 2}, {6, 4}, {7, 6}, {61, 6}, {62, 5}, {9, 3}};
        for (int[] r : routes) {
            record.put("tua_status", r[0]);
            Intent page = route(host);
            assertEquals("status " + r[0], SimpleShowActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("status " + r[0], r[1], page.getIntExtra("type", -1));
            // Only status 62 passes the record's tua_content ("照片模糊") on as the "message" extra.
            assertEquals(r[0] == 62 ? "照片模糊" : null, page.getStringExtra("message"));
        }
        // Status 0 opens the application form instead, and DataUtil.getMess then holds the
        // trueName that applicant gave the user.
        record.put("tua_status", 0);
        assertEquals(PosApplyActivity.class.getName(), route(host).getComponent().getClassName());
        assertEquals("张三", DataUtil.getMess());
        // Status 4 opens nothing; the gate refuses with a toast.
        record.put("tua_status", 4);
        assertNull(route(host));
        assertEquals("审核关闭，不允许申请", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void routerAsksForRealNameThenForTheVipUpgrade() throws Exception {
        applicant("13900000912");
        User u = TestServer.loggedIn("13900000912");
        PosPayActivity host = host();
        // The flags are changed on the server's user after the host is built, and the gate still
        // sees the change on the next route.
        u.verified = false;
        assertNull(route(host));
        assertEquals("请先进行实名认证", dialogMessage());

        u.verified = true;
        // Verified but not VIP: the gate now asks for the upgrade instead.
        u.vip = false;
        assertNull(route(host));
        assertEquals("请先升级VIP会员", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's screen may start asynchronously, so the test waits for it before
        // reading it.
        TestServer.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(MemUpgradeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feeIsPaidOnlyOnceItsOrderIsPaid() throws Exception {
        applicant("13900000913");
        User u = TestServer.loggedIn("13900000913");
        PosPayActivity pay = host();
        assertEquals("99.00", text(pay, R.id.show_money));
        // With the fee order unpaid, submit toasts "余额不足" and shows a dialog titled "POS申请支付".
        assertEquals("余额不足", clickForToast(pay, R.id.show_submit));
        Dialog noMoney = ShadowDialog.getLatestDialog();
        assertEquals("POS申请支付", ((TextView) noMoney.findViewById(R.id.textView1)).getText().toString());
        // "去充值": RechargeBalActivity's own gate (user/info) answers, with its screen or a toast
        ShadowToast.reset();
        // The dialog's submit dismisses it and hands over to RechargeBalActivity's gate. That gate
        // may answer with a screen or a toast, so both are accepted below.
        click(noMoney.findViewById(R.id.show_submit));
        assertFalse(noMoney.isShowing());
        TestServer.await(() -> shadowOf(pay).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        Intent recharge = shadowOf(pay).getNextStartedActivity();
        assertTrue(recharge == null || recharge.getComponent().getClassName().equals(RechargeBalActivity.class.getName()));

        // "pos.fee" holds the fee order the server created on the first submit. Marking it paid
        // makes the next submit succeed.
        TestServer.server().billing().markPaid((String) u.data.get("pos.fee"));
        assertEquals("支付成功", clickForToast(pay, R.id.show_submit));
        // The success page's show_next continues to the application form.
        SimpleShowActivity paid = next(pay, SimpleShowActivity.class);
        click(paid.findViewById(R.id.show_next));
        next(paid, PosApplyActivity.class);
    }

    @Test
    public void aReplyAfterTheScreenIsGoneIsDropped() throws Exception {
        applicant("13900000914");
        User u = TestServer.loggedIn("13900000914");
        // The controller is kept so the activity can be driven through destroy while a request is
        // in flight.
        ActivityController<PosPayActivity> controller = Robolectric.buildActivity(PosPayActivity.class, new Intent().putExtra("money", "99.00")).setup();
        click(controller.get().findViewById(R.id.show_submit));
        Dialog spinner = ShadowDialog.getLatestDialog();
        // The server has the request, and its reply waits on the main looper, unrun.
        for (long end = System.currentTimeMillis() + 10_000; u.data.get("pos.fee") == null && System.currentTimeMillis() < end; ) Thread.sleep(10);
        // The reply is queued on the main looper at this point, and the activity is destroyed
        // before it runs.
        controller.pause().stop().destroy();
        ShadowToast.reset();
        // Idling the main looper fifty times with 10 ms sleeps, about half a second, lets the
        // queued reply run.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The reply must neither toast nor show a dialog after the spinner, since its screen is
        // gone.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(spinner == ShadowDialog.getLatestDialog());
    }
}
