/*
 * Drives DesignActivity under Robolectric against the test server. Each test logs a user in, gives
 * them a card and plan operations through PlanScreens, then builds the activity and reads its two
 * pager pages. Page 0 lists only today's operations and loads together with the activity. Page 1
 * lists the whole plan, loads only once the pager turns to it, and pages on through the
 * SmartRefresh load-more. Each check on a loaded list first waits in TestServer.await, and rows
 * are read by view id through PlanScreens.texts.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.utils.TimeUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DesignActivityTest {

    /**
     * Picks the fragment by its position in the support fragment manager's list, with index 0
     * taken as today's page and 1 as the plan page. Any change in the order the fragments are
     * added breaks every lookup here.
     */
    private static View page(DesignActivity activity, int index) {
        return activity.getSupportFragmentManager().getFragments().get(index).getView();
    }

    private static RecyclerView list(DesignActivity activity, int index) {
        return page(activity, index).findViewById(R.id.show_recycler);
    }

    @Test
    public void todayAndAllOperationsArePagedLists() throws Exception {
        User user = TestServer.loggedIn("13800006011");
        // The card's repay date lies 20 days ahead, and its id ties every following operation to
        // this card.
        String card = PlanScreens.card(user, System.currentTimeMillis() + 20 * PlanScreens.DAY).getId();
        Calendar today = Calendar.getInstance();
        // Today at 00:30. The today page shows this time as "00:30", and the plan page shows it as
        // the full date and time of its first row.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 30);
        // The sixth argument is the operation code; "1" shows as 已操作, as the label test below
        // traces for codes 0 to 7.
        PlanScreens.op(user, card, "huankuan", "300.00", today.getTimeInMillis(), "1", "10");
        // Adds 24 later operations, one per day. i % 3 == 1 gives huankuan for i = 1, 4, …, 22 (8
        // repayments) and xiaofei for the other 16. None falls on today, so the today page keeps
        // exactly one row.
        for (int i = 1; i <= 24; i++) {
            PlanScreens.op(user, card, i % 3 == 1 ? "huankuan" : "xiaofei", "100.00",
                    today.getTimeInMillis() + i * PlanScreens.DAY, "0", "10");
        }
        DesignActivity activity = Robolectric.buildActivity(DesignActivity.class).setup().get();
        assertEquals("今日操作", activity.getTitle().toString());
        TestServer.await(() -> list(activity, 0).getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("还款 - 工商银行 [***7890]"), PlanScreens.texts(list(activity, 0), R.id.show_mess));
        assertEquals(Arrays.asList("00:30"), PlanScreens.texts(list(activity, 0), R.id.show_time));
        assertEquals(Arrays.asList("已操作"), PlanScreens.texts(list(activity, 0), R.id.show_state));

        // The plan page loads when the user turns to it: 20 rows, then the rest on load-more.
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // The first plan page holds 20 of the 25 rows. Today's operation comes first, then i = 1
        // (huankuan), then i = 2 (xiaofei), which is why row 2 reads 消费.
        TestServer.await(() -> list(activity, 1).getAdapter().getItemCount() == 20);
        List<String> times = PlanScreens.texts(list(activity, 1), R.id.show_time);
        assertEquals(TimeUtil.format("yyyy-MM-dd HH:mm", today.getTimeInMillis()), times.get(0));
        assertEquals("消费 - 工商银行 [***7890]", PlanScreens.texts(list(activity, 1), R.id.show_mess).get(2));
        ((RefreshLayout) page(activity, 1).findViewById(R.id.show_refresh)).autoLoadmore();
        // 25 = the 1 operation today + 24 later ones, all reached after a single load-more.
        TestServer.await(() -> list(activity, 1).getAdapter().getItemCount() == 25);
    }

    @Test
    public void aPlanPageCreatedAgainPagesOnAfterAFailedPage() throws Exception {
        User user = TestServer.loggedIn("13800006013");
        // With the repay date 40 days out, all 21 daily operations fall before it. 21 is one more
        // than a 20-row page, leaving exactly one row for page 2.
        String card = PlanScreens.card(user, System.currentTimeMillis() + 40 * PlanScreens.DAY).getId();
        for (int i = 1; i <= 21; i++) {
            PlanScreens.op(user, card, "xiaofei", "100.00", System.currentTimeMillis() + i * PlanScreens.DAY, "0", "10");
        }
        DesignActivity activity = Robolectric.buildActivity(DesignActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        TestServer.await(() -> list(activity, 1).getAdapter().getItemCount() == 20);
        // As a pager does with a page it keeps: the view goes and is created anew.
        Fragment plan = activity.getSupportFragmentManager().getFragments().get(1);
        // commitNow on both steps runs the detach and the attach at once, so getView below already
        // returns the newly created view.
        activity.getSupportFragmentManager().beginTransaction().detach(plan).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(plan).commitNow();
        RefreshLayout refresh = plan.getView().findViewById(R.id.show_refresh);

        // TransRecordActivityTest.loadMoreOffline is run first on the recreated view's refresh
        // layout. The autoLoadmore after it must still fetch the 21st row, so an earlier failed
        // page must not stop the new view from paging on.
        TransRecordActivityTest.loadMoreOffline(refresh);
        refresh.autoLoadmore();
        TestServer.await(() -> list(activity, 1).getAdapter().getItemCount() == 21);
    }

    @Test
    public void operationCodesHaveTheirLabels() throws Exception {
        User user = TestServer.loggedIn("13800006012");
        String card = PlanScreens.card(user, System.currentTimeMillis() + 20 * PlanScreens.DAY).getId();
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 0);
        // Codes 0 to 7 are each set at minute <code> past midnight today, so the rows come back in
        // code order and line up with the label list. Code 7 gets an empty label.
        for (int code = 0; code <= 7; code++) {
            at.set(Calendar.MINUTE, code);
            PlanScreens.op(user, card, "xiaofei", "10.00", at.getTimeInMillis(), String.valueOf(code), "10");
        }
        DesignActivity activity = Robolectric.buildActivity(DesignActivity.class).setup().get();
        TestServer.await(() -> list(activity, 0).getAdapter().getItemCount() == 8);
        assertEquals(Arrays.asList("未操作", "已操作", "提现成功", "正在受理(代付)", "受理成功(代付)", "受理失败(代付)", "交易失败", ""),
                PlanScreens.texts(list(activity, 0), R.id.show_state));
    }
}
