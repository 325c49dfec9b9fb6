/*
 * Tests the membership upgrade screen, reached the way a user reaches it through ApplyActivity,
 * and the order API behind it. The public helpers are shared with other tests. next waits for a
 * screen to start and builds it; tap idles the main looper for a second before clicking;
 * toastAfter clears earlier toasts, taps, and returns the first toast that appears. The tests
 * cover a failed Alipay payment, an order that upgrades the user only once it is marked paid, a
 * refused activation code, and an option that was selected and then deselected.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestApi;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.PayUtil;
import com.dorvonix.datacubeper.standin.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MemUpgradeActivityTest {

    /** Waits until {@code from} starts a screen, then builds that screen. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // Peeking leaves the intent queued, so the get on the next line takes the same one.
        TestServer.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if a different screen was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap, after a pause longer than NoDoubleClickListener's. */
    public static void tap(View v) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        v.performClick();
    }

    public static String toastAfter(View click) throws Exception {
        // Toasts are cleared first, or a toast left from an earlier step would end the wait at
        // once.
        ShadowToast.reset();
        tap(click);
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** As a user reaches it: 升级加盟, then the VIP item's "我要升级". */
    private MemUpgradeActivity open() throws Exception {
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ApplyActivity.actionStart(host);
        ApplyActivity apply = next(host, ApplyActivity.class);
        apply.findViewById(R.id.upgrade_join_item_view1).findViewById(R.id.text_view_submit).performClick();
        return next(apply, MemUpgradeActivity.class);
    }

    @Test
    public void alipayThatFailsLeavesTheUserUnpaid() throws Exception {
        User user = TestServer.loggedIn("13800000801");
        MemUpgradeActivity a = open();
        assertEquals("198.00", ((TextView) a.findViewById(R.id.show_money)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.textView5).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.textView4).getVisibility());

        // Choosing this option and then submitting takes the payment path; its failure must leave
        // user.vip false.
        a.findViewById(R.id.show_card).performClick();
        assertEquals("支付失败", toastAfter(a.findViewById(R.id.show_submit)));
        assertFalse(user.vip);
    }

    /** The order and notify calls of PayUtil and MemUpgradeActivity, around the Alipay app. */
    @Test
    public void onlyAPaidOrderUpgrades() throws Exception {
        User user = TestServer.loggedIn("13800000802");
        // Calls the API directly, without the screen, using a single-value converter;
        // toBlocking().single() blocks until the one response arrives.
        RequestApi api = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single)).getRequestApi();
        JSONObject order = api.requestCreateOrder("alipay", PayUtil.pay_upgrade, "19800.0").toBlocking().single()
                .getResponse().optJSONObject("respData");
        String no = order.optString("out_trade_no");
        // The trade number is passed for both of the first two arguments; because billing has not
        // marked the order paid, the server refuses and the user stays non-VIP.
        TopBean unpaid = api.requestOrderNotify(no, no, "19800.0", "1").toBlocking().single();
        assertEquals("订单未支付", unpaid.getMessage());
        assertFalse(user.vip);

        // Marks the order paid on the server side; the same notify call then returns code 1 and
        // sets vip.
        TestServer.server().billing().markPaid(no);
        assertEquals(1, api.requestOrderNotify(no, no, "19800.0", "1").toBlocking().single().getCode());
        assertTrue(user.vip);

        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowToast.reset();
        // For a user who is already VIP, actionStart opens no screen and only shows a toast.
        MemUpgradeActivity.actionStart(host);
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已经是VIP会员", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void activationCodeIsRefused() throws Exception {
        User user = TestServer.loggedIn("13800000803");
        MemUpgradeActivity a = open();
        ((EditText) a.findViewById(R.id.show_code)).setText("U100001123456");
        assertEquals("激活码无效", toastAfter(a.findViewById(R.id.show_submit)));
        assertFalse(user.vip);
        assertFalse(a.isFinishing());
    }

    @Test
    public void anOptionShownUnselectedIsNotUsed() throws Exception {
        TestServer.loggedIn("13800000804");
        MemUpgradeActivity a = open();
        View ap = a.findViewById(R.id.show_card), submit = a.findViewById(R.id.show_submit);
        // The first tap selects the option and the second deselects it; the pause built into tap
        // keeps the second tap from being ignored.
        tap(ap);
        tap(ap);
        assertEquals("尚未选择升级方式", toastAfter(submit));

        EditText code = a.findViewById(R.id.show_code);
        // Typing a code and then clearing it must not leave any option selected either.
        code.setText("x");
        code.setText("");
        assertFalse(ap.isSelected());
        assertEquals("尚未选择升级方式", toastAfter(submit));
    }
}
