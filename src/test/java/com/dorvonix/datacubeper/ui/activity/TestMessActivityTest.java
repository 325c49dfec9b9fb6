/*
 * Walks the report order form from its launch to a declined payment. actionStart fetches the price
 * before it starts the screen. The screen opens no pay dialog until the agreement box is ticked.
 * The pay dialog's submit ends in a payment-failure toast because the server holds the order
 * unpaid. Dialogs are told apart by comparing the latest one before and after a tap.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.bean.QueryCardBean;
import com.dorvonix.datacubeper.widget.FillEditView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TestMessActivityTest {

    @Test
    public void formOrdersTheReportAndTheUnpaidOrderShowsThePaymentFailure() throws Exception {
        TestServer.loggedIn("13900000103");
        QueryCardBean bean = new QueryCardBean(new JSONObject().put("bankcard_num", "6222000011112222")
                .put("cardholder", "张三").put("identify_ID", "110101199001011234").put("bankcard_tel", "13800000000"));
        final Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TestMessActivity.actionStart(from, bean);
        TestServer.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // actionStart passes the price as a float extra, and the zero default means a missing
        // extra fails this check.
        assertEquals(25f, intent.getFloatExtra("money", 0), 0);

        final TestMessActivity activity = Robolectric.buildActivity(TestMessActivity.class, intent).setup().get();
        // The price is shown with a currency sign and two decimals.
        assertEquals("¥ 25.00", ((TextView) activity.findViewById(R.id.show_money)).getText().toString());
        assertEquals("6222000011112222", ((FillEditView) activity.findViewById(R.id.show_card)).getText());
        Dialog hud = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.show_test).performClick();
        // Without the box ticked the tap opens no dialog, so the latest dialog is still the one
        // captured before the tap.
        assertEquals("not agreed yet: no pay dialog", hud, ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.space3).performClick();
        // The agreement link opens a page named by its file_name extra.
        assertEquals("test_agreement.html", shadowOf(activity).getNextStartedActivity().getStringExtra("file_name"));

        ((CheckBox) activity.findViewById(R.id.show_check)).setChecked(true);
        // Moves the clock one second on, so this second tap on the same button does not fall
        // within a second of the first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.show_test).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("卡·测评支付", ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        dialog.findViewById(R.id.show_submit).performClick();
        // Submitting closes the pay dialog before the payment answer arrives.
        assertFalse(dialog.isShowing());
        TestServer.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull("no report for an unpaid order", shadowOf(activity).getNextStartedActivity());
    }
}
