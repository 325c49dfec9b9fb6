/*
 * Robolectric checks of the report history screen. The order helper places a report order through
 * the app's own request API, and the test marks that order paid on the server's billing before it
 * opens the screen and reads its rows. open waits for the loading view to hide, and row forces a
 * layout so that a row's view holder exists. The first test follows a paid report into the result
 * screen. The second opens the screen for one card and checks its header, a failed row and a
 * success row.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.bean.QueryBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.widget.FillTextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TestHistoryActivityTest {

    /**
     * The second test reuses these values and varies one of them, so the card view can be shown to
     * list only matching orders.
     */
    private static final String CARD = "6222000011112222", ID = "110101199001011234";

    /** Orders a report as the evaluation form does, and returns the order number. */
    private String order(String card, String id) {
        // Fills the fields the evaluation form sends, posts them to the report URL taken from
        // resources, and blocks until the first answer arrives. The order number is read from
        // respData, so an answer without it throws and fails the calling test.
        Map<String, String> param = new HashMap<>();
        param.put("bankcard_num", card);
        param.put("cardholder", "张三");
        param.put("identify_ID", id);
        param.put("bankcard_tel", "13800000000");
        param.put("paymentCode", "alipay");
        TopBean top = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi().requestCommon(RuntimeEnvironment.getApplication().getString(R.string.slink_data_comsuption_report), param)
                .toBlocking().first();
        return top.getResponse().optJSONObject("respData").optString("out_trade_no");
    }

    private TestHistoryActivity open(QueryBean bean) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestHistoryActivity.class).putExtra("bean", bean);
        final TestHistoryActivity activity = Robolectric.buildActivity(TestHistoryActivity.class, intent).setup().get();
        // Returns only once the loading view is gone, so the list reflects the finished request
        // and not an empty adapter.
        TestServer.await(() -> activity.findViewById(R.id.show_load).getVisibility() == View.GONE);
        return activity;
    }

    private static View row(TestHistoryActivity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.show_recycler);
        // A fixed 480 by 800 measure and layout makes the RecyclerView bind its rows, so
        // findViewHolderForAdapterPosition can find a holder. A position outside the laid-out rows
        // gives null, and the itemView access then throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidOrderGivesNoReportAndAPaidOneOpensItsResult() throws Exception {
        TestServer.loggedIn("13900000101");
        String no = order(CARD, ID);
        // An unpaid order yields an empty list, not a row in some pending state.
        assertEquals(0, ((RecyclerView) open(null).findViewById(R.id.show_recycler)).getAdapter().getItemCount());

        TestServer.server().billing().markPaid(no);
        TestHistoryActivity history = open(null);
        View row = row(history, 0);
        assertEquals("测评成功", text(row, R.id.show_state));
        // The report number is the row's number text with its label prefix removed; it is compared
        // later with the result screen.
        String aprId = text(row, R.id.show_num).replace("编号：", "");
        row.performClick();
        // The row's click starts the result screen asynchronously, so the test waits for a started
        // intent before taking it.
        TestServer.await(() -> shadowOf(history).peekNextStartedActivity() != null);

        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(TestResultActivity.class.getName(), next.getComponent().getClassName());
        TestResultActivity result = Robolectric.buildActivity(TestResultActivity.class, next).setup().get();
        assertEquals(aprId, ((FillTextView) result.findViewById(R.id.show_num)).getMess());
        assertEquals("测评成功", ((FillTextView) result.findViewById(R.id.show_state)).getMess());
        assertEquals("张三", ((FillTextView) result.findViewById(R.id.show_name)).getMess());
        assertEquals(CARD, ((FillTextView) result.findViewById(R.id.show_card)).getMess());
        // The result screen shows a longer timestamp whose first ten characters are the date shown
        // in the history row.
        assertEquals(text(row, R.id.show_time), ((FillTextView) result.findViewById(R.id.show_time)).getMess().substring(0, 10));
    }

    @Test
    public void cardHeaderListsOnlyThatCardsReportsAndAFailedOneOpensNothing() throws Exception {
        TestServer.loggedIn("13900000102");
        TestServer.server().billing().markPaid(order(CARD, ID));
        TestServer.server().billing().markPaid(order(CARD, "1101"));
        TestServer.server().billing().markPaid(order("6222000033334444", ID));
        // A card bean built from the JSON shape the app receives. Passing it to open makes the
        // screen list only this card's reports, under a header row at position 0.
        QueryBean bean = (QueryBean) new QueryBean().trans(new JSONObject().put("apr_send_datas", new JSONObject()
                .put("bankcard_num", CARD).put("cardholder", "张三").put("bank_name", "招商银行")
                .put("card_crowd_sign", "2").put("card_active", "9").put("card_high_end", "1")));

        TestHistoryActivity history = open(bean);
        View head = row(history, 0);
        // The header masks the card number, keeping its first and last four digits with three
        // groups of stars between them.
        assertEquals("6222 **** **** 2222", text(head, R.id.show_num));
        // The count is 2, from the two orders on CARD; the order on the other card is left out.
        assertEquals("（2）", text(head, R.id.show_history));
        assertEquals("中消费人群", text(head, R.id.show_genre1));
        // The three labels come from the three card flags, and with the flag values given here the
        // second label is hidden.
        assertEquals(View.GONE, head.findViewById(R.id.show_genre2).getVisibility());
        assertEquals("高端客户", text(head, R.id.show_genre3));

        View failed = row(history, 1);
        assertEquals("测评失败", text(failed, R.id.show_state));
        // A failed row draws its state in red, which Color.parseColor gives as an ARGB int.
        assertEquals(Color.parseColor("#FF3B30"), ((TextView) failed.findViewById(R.id.show_state)).getCurrentTextColor());
        failed.performClick();
        TestServer.await(() -> true);
        // Tapping a failed report starts no activity.
        assertNull(shadowOf(history).getNextStartedActivity());
        assertEquals("测评成功", text(row(history, 2), R.id.show_state));
    }
}
