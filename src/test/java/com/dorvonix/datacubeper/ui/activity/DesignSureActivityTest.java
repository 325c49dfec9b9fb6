package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.PlanRoutes;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.utils.TimeUtil;
import com.dorvonix.datacubeper.widget.FillEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DesignSureActivityTest {

    /** The day cells PickTimeActivity offers (padding cells have no text). */
    private static List<Integer> dayRows(RecyclerView list) {
        List<Integer> rows = new ArrayList<>();
        List<String> texts = PlanScreens.texts(list, R.id.show_time);
        for (int i = 0; i < texts.size(); i++) {
            if (!texts.get(i).isEmpty() && !texts.get(i).contains("年")) rows.add(i);
        }
        return rows;
    }

    private static PickTimeActivity pickTime(DesignSureActivity design) {
        design.findViewById(R.id.show_date).performClick();
        Intent next = shadowOf(design).getNextStartedActivity();
        assertEquals(PickTimeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PickTimeActivity.class, next).setup().get();
    }

    private static void tapRow(RecyclerView list, int position) {
        PlanScreens.texts(list, R.id.show_time);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void waitForToast(String text) throws Exception {
        TestServer.await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void makeSubmitAndConfirmAPlan() throws Exception {
        User user = TestServer.loggedIn("13800006001");
        PlanScreens.card(user, System.currentTimeMillis() + 10 * PlanScreens.DAY);
        DesignSureActivity design = Robolectric.buildActivity(DesignSureActivity.class).setup().get();

        PickTimeActivity pick = pickTime(design);
        RecyclerView days = pick.findViewById(R.id.show_recycler);
        List<Integer> rows = dayRows(days);
        tapRow(days, rows.get(0));
        tapRow(days, rows.get(1));
        shadowOf(pick).clickMenuItem(1);
        assertTrue(pick.isFinishing());
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DAY_OF_MONTH, 1);
        Calendar second = Calendar.getInstance();
        second.add(Calendar.DAY_OF_MONTH, 2);
        assertEquals(TimeUtil.format("dd", first.getTimeInMillis()) + "," + TimeUtil.format("dd", second.getTimeInMillis()),
                ((TextView) design.findViewById(R.id.show_date).findViewById(R.id.show_mess)).getText().toString());

        ((FillEditView) design.findViewById(R.id.show_back)).setMess("1000.01");
        ((FillEditView) design.findViewById(R.id.show_divider)).setMess("3");
        design.findViewById(R.id.show_refresh).performClick();
        waitForToast("规划成功");
        assertEquals("重新规划", ((TextView) design.findViewById(R.id.show_refresh)).getText().toString());
        RecyclerView list = design.findViewById(R.id.show_recycler);
        List<String> titles = PlanScreens.texts(list, R.id.show_mess);
        List<String> money = PlanScreens.texts(list, R.id.show_money);
        // Three repayments over the two days, each followed by the two consumptions bringing it back.
        assertEquals(9, titles.size());
        assertEquals("还款 - 工商银行 [***7890]", titles.get(0));
        assertEquals("消费 - 工商银行 [***7890]", titles.get(1));
        BigDecimal repaid = BigDecimal.ZERO;
        for (int i = 0; i < 9; i += 3) {
            repaid = repaid.add(new BigDecimal(money.get(i)));
            assertEquals(new BigDecimal(money.get(i)), new BigDecimal(money.get(i + 1)).add(new BigDecimal(money.get(i + 2))));
        }
        assertEquals(new BigDecimal("1000.01"), repaid);

        // Submit: the recharge dialog asks for the largest repayment; the recharge is a payment.
        shadowOf(design).clickMenuItem(1);
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("333.34", ((TextView) dialog.findViewById(R.id.show_money)).getText().toString());
        dialog.findViewById(R.id.show_sure).performClick();
        waitForToast("充值未完成，请先完成充值");
        assertFalse(design.isFinishing());
        assertTrue(PlanRoutes.ops(user).isEmpty());

        PlanRoutes.Plan plan = PlanRoutes.plans(user).values().iterator().next();
        TestServer.server().billing().markPaid(plan.orderNo);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(design).clickMenuItem(1);
        TestServer.await(() -> ShadowDialog.getLatestDialog() != dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.show_sure).performClick();
        waitForToast("规划已执行");
        assertTrue(design.isFinishing());
        assertEquals(9, PlanRoutes.ops(user).size());
    }

    @Test
    public void checksBeforeAskingTheServer() throws Exception {
        User user = TestServer.loggedIn("13800006002");
        PlanScreens.card(user, System.currentTimeMillis() + 10 * PlanScreens.DAY);
        DesignSureActivity design = Robolectric.buildActivity(DesignSureActivity.class).setup().get();
        ((FillEditView) design.findViewById(R.id.show_back)).setMess("500");
        design.findViewById(R.id.show_refresh).performClick();
        assertEquals("有信息没有填写", ShadowToast.getTextOfLatestToast());
        shadowOf(design).clickMenuItem(1);
        assertEquals("请先进行规划", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServerRefusesDaysAndCountsThatDoNotFit() throws Exception {
        User user = TestServer.loggedIn("13800006003");
        PlanScreens.card(user, System.currentTimeMillis() + 3 * PlanScreens.DAY);
        DesignSureActivity design = Robolectric.buildActivity(DesignSureActivity.class).setup().get();
        PickTimeActivity pick = pickTime(design);
        RecyclerView days = pick.findViewById(R.id.show_recycler);
        for (int row : dayRows(days)) tapRow(days, row);
        shadowOf(pick).clickMenuItem(1);
        ((FillEditView) design.findViewById(R.id.show_back)).setMess("300");
        ((FillEditView) design.findViewById(R.id.show_divider)).setMess("2");
        design.findViewById(R.id.show_refresh).performClick();
        waitForToast("还款笔数不能少于还款天数");
        assertEquals(0, ((RecyclerView) design.findViewById(R.id.show_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void pickTimeOffersTheDaysUpToTheRepayDate() throws Exception {
        User user = TestServer.loggedIn("13800006004");
        long repay = System.currentTimeMillis() + 5 * PlanScreens.DAY;
        PlanScreens.card(user, repay);
        PickTimeActivity pick = pickTime(Robolectric.buildActivity(DesignSureActivity.class).setup().get());
        RecyclerView days = pick.findViewById(R.id.show_recycler);
        List<String> texts = PlanScreens.texts(days, R.id.show_time);
        List<Integer> rows = dayRows(days);
        assertEquals(5, rows.size());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH)), texts.get(rows.get(0)));
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(repay);
        assertEquals(last.get(Calendar.DAY_OF_MONTH) + "(还)", texts.get(rows.get(4)));
    }
}
