/*
 * Tests the debit-card screen and its add-card form under Robolectric. Static helpers, also used
 * from other tests, fill FillEditView fields, read the bank a card number resolves to, and click
 * past the half-second double-click guard by first advancing the main looper. cardAndCode chains
 * them in the order the form needs: card number, wait for the bank lookup, phone, send code, then
 * type the code the test server last sent to that phone. One test binds a card from the action
 * bar, checks the masked number and name after a resume, and unbinds it; the other checks the
 * form's refusals.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.widget.FillEditView;
import com.dorvonix.datacubeper.widget.FillTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OurCardActivityTest {

    /** Clicks after the double-click guard's half second has passed. */
    public static void click(View view) {
        // 600 ms clears the 500 ms guard with room to spare, so back-to-back helper clicks aren't
        // taken for a double click.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    public static void fill(Activity activity, int id, String text) {
        ((FillEditView) activity.findViewById(id)).setMess(text);
    }

    /**
     * Reads the bank field, which stays empty until a lookup for the typed card number succeeds.
     */
    static String bank(Activity activity) {
        return ((FillTextView) activity.findViewById(R.id.show_bank)).getMess();
    }

    /** Types the card number, waits for its bank, sends the bind code to the phone and types it. */
    public static void cardAndCode(Activity activity, String num, String tel) throws Exception {
        fill(activity, R.id.show_card, num);
        // The bank arrives asynchronously from the card number, so the phone and send steps wait
        // for it.
        TestServer.await(() -> !bank(activity).isEmpty());
        fill(activity, R.id.show_tel, tel);
        click(activity.findViewById(R.id.show_send_code));
        // The send button disables itself once a code has been sent; only after that does
        // lastCode(tel) hold the new code.
        TestServer.await(() -> !activity.findViewById(R.id.show_send_code).isEnabled());
        fill(activity, R.id.show_code, TestServer.server().lastCode(tel));
    }

    @Test
    public void bindsShowsAndUnbindsTheDebitCard() throws Exception {
        User user = TestServer.loggedIn("13800050001");
        // The real name set here is what the screen later shows next to the masked card number.
        user.trueName = "张三";
        ActivityController<OurCardActivity> controller = Robolectric.buildActivity(OurCardActivity.class).setup();
        OurCardActivity activity = controller.get();
        // Waits out the first load; with no card yet the card layout stays hidden.
        TestServer.await(() -> activity.findViewById(R.id.show_load).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.show_layout).getVisibility());

        // The add item of the action bar shows when a load finds no debit card (a load that
        // ends before the menu exists leaves it hidden until the next, here on resume).
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        controller.pause().resume();
        // The menu sits on the appcompat action bar Toolbar, so the add item's visibility is read
        // from there.
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        TestServer.await(() -> bar.getMenu().findItem(1).isVisible());
        shadowOf(activity).clickMenuItem(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        AddCreditActivity add = Robolectric.buildActivity(AddCreditActivity.class, next).setup().get();
        cardAndCode(add, "6217001234567890", "13900050001");
        // On the test server this card number resolves to 建设银行.
        assertEquals("建设银行", bank(add));
        click(add.findViewById(R.id.show_submit));
        TestServer.await(add::isFinishing);

        controller.pause().resume();
        TestServer.await(() -> activity.findViewById(R.id.show_layout).getVisibility() == View.VISIBLE);
        // Only the last four digits show, after a space and in brackets: 6217001234567890 gives "
        // [7890]".
        assertEquals(" [7890]", ((TextView) activity.findViewById(R.id.show_mess)).getText().toString());
        assertEquals("张三", ((TextView) activity.findViewById(R.id.show_money)).getText().toString());

        // Clicking the card asks to unbind; confirming hides the layout and removes the user's
        // debit entry.
        activity.findViewById(R.id.show_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.show_sure).performClick();
        TestServer.await(() -> activity.findViewById(R.id.show_layout).getVisibility() == View.GONE);
        assertFalse(user.data.containsKey("debit"));
    }

    @Test
    public void refusesAWrongCodeAndAnUnknownCard() throws Exception {
        TestServer.loggedIn("13800050002");
        AddCreditActivity add = Robolectric.buildActivity(AddCreditActivity.class).setup().get();
        click(add.findViewById(R.id.show_submit));
        // Submitting the empty form is refused at once with a toast.
        assertEquals("数据没有填写完成", ShadowToast.getTextOfLatestToast());

        cardAndCode(add, "6222021234567890", "13900050002");
        // Picks a code sure to differ from the one sent: 000000, or 111111 when 000000 was the
        // code sent.
        fill(add, R.id.show_code, "000000".equals(TestServer.server().lastCode("13900050002")) ? "111111" : "000000");
        click(add.findViewById(R.id.show_submit));
        TestServer.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code is reported by toast and the form stays open.
        assertFalse(add.isFinishing());

        // The server does not recognise this card number, so the send attempt reports it by toast
        // and the bank field stays empty.
        fill(add, R.id.show_card, "9999991234567890");
        fill(add, R.id.show_tel, "13900050003");
        click(add.findViewById(R.id.show_send_code));
        TestServer.await(() -> "无法识别该卡号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", bank(add));
    }
}
