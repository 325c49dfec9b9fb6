/*
 * Follows a card whose planned trade was closed through three screens: the closed-trade list, the
 * reason detail and the reactivation form, then back to the list to plan the failed amount again.
 * The test seeds one card with three operations from yesterday, one of them kept as closed.
 * Afterwards it reads that operation object to confirm the reactivation changed it. Each screen is
 * built from the intent the previous one started, and row texts are gathered with
 * PlanScreens.texts.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.PlanRoutes;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.widget.FillEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TradeCloseActivityTest {

    private static TextView text(android.app.Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void closedTradesAreExplainedReactivatedAndPlannedAgain() throws Exception {
        User user = TestServer.loggedIn("13800006041");
        String card = PlanScreens.card(user, System.currentTimeMillis() + 20 * PlanScreens.DAY).getId();
        long yesterday = System.currentTimeMillis() - PlanScreens.DAY;
        PlanScreens.op(user, card, "huankuan", "300.00", yesterday, "1", PlanRoutes.AUTO);
        // The operation kept as closed has operation code 7, lies one hour after the first one,
        // and is worth 200.00, the unpaid amount the detail screen later reports.
        PlanRoutes.Op closed = PlanScreens.op(user, card, "huankuan", "200.00", yesterday + 3_600_000, "7", PlanRoutes.AUTO);
        PlanScreens.op(user, card, "xiaofei", "200.00", yesterday + 4_800_000, "0", PlanRoutes.AUTO);

        // The number extra is the count of closed cards that the title shows.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TradeCloseActivity.class).putExtra("number", 1);
        TradeCloseActivity list = Robolectric.buildActivity(TradeCloseActivity.class, start).setup().get();
        assertTrue(text(list, R.id.show_title).getText().toString().contains("有1张卡片交易关闭"));
        RecyclerView cards = list.findViewById(R.id.show_recycler);
        // Waits until exactly one card row is bound before reading its number.
        TestServer.await(() -> PlanScreens.texts(cards, R.id.show_bank).size() == 1);
        assertEquals(Arrays.asList("[6222021234567890]"), PlanScreens.texts(cards, R.id.show_num));

        // 关闭原因: the question, the way out and the card's operations.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.show_reason).performClick();
        TradeCloseDetailActivity detail = Robolectric.buildActivity(TradeCloseDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TestServer.await(() -> text(detail, R.id.show_mess).getText().length() > 0);
        assertEquals("有1笔交易被关闭，未还金额200.00元", text(detail, R.id.show_mess).getText().toString());
        // All three of the card's operations are listed, not only the closed one.
        assertEquals(3, PlanScreens.texts(detail.findViewById(R.id.show_recycler), R.id.show_money).size());

        // 激活规划: the unfinished operations move to tomorrow.
        detail.findViewById(R.id.show_activation).performClick();
        ActivatyDesignActivity activate = Robolectric.buildActivity(ActivatyDesignActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The form fills its amount after a request, so the test waits for it before reading.
        TestServer.await(() -> ((FillEditView) activate.findViewById(R.id.show_money)).isFill());
        assertEquals("200.00", ((FillEditView) activate.findViewById(R.id.show_money)).getText());
        activate.findViewById(R.id.show_submit).performClick();
        TestServer.await(() -> "激活成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Intent back = shadowOf(activate).getNextStartedActivity();
        assertEquals(TradeCloseActivity.class.getName(), back.getComponent().getClassName());
        // Reactivation resets the closed operation's code to 0 and moves its time past now. That
        // time is kept in seconds, so it is multiplied by 1000 before being compared with
        // milliseconds.
        assertEquals("0", closed.operation);
        assertTrue(closed.time * 1000 > System.currentTimeMillis());

        // 重新规划 from the list: a plan screen with the failed amount, once the card is loaded.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.show_again).performClick();
        Intent again = shadowOf(list).getNextStartedActivity();
        assertEquals(DesignSureActivity.class.getName(), again.getComponent().getClassName());
        DesignSureActivity design = Robolectric.buildActivity(DesignSureActivity.class, again).setup().get();
        assertEquals("200.00", ((FillEditView) design.findViewById(R.id.show_back)).getText());
        // The plan screen loads the card into DataUtil's shared card bean asynchronously, so the
        // test waits until its number is set.
        TestServer.await(() -> DataUtil.getCardBean().getBankcard_num() != null);
        assertEquals("工商银行", DataUtil.getCardBean().getBankcard_name());
    }
}
