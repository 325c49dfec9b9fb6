/*
 * Checks the transaction record screen. Records seeded on the server come back in pages of twenty,
 * grouped under month headers that sum that month's spending and income, and load-more appends the
 * next page. The second test narrows the list to a date range posted on EventBus. It then shows
 * that a page whose request failed is fetched again, in order. open and loadMoreOffline are shared
 * with other screens' tests.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.standin.WalletRoutes;
import com.dorvonix.datacubeper.utils.TimeUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TransRecordActivityTest {

    /** The screen that a caller's actionStart(context, type) opens, created from its intent. */
    static <T extends AppCompatActivity> T open(Class<T> screen, Runnable start, AppCompatActivity from) throws Exception {
        // Runs the caller's start action and waits for it to start an activity. It then checks the
        // target class and builds that screen from the same intent.
        start.run();
        TestServer.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void walletRecordsComeInMonthSectionsPageByPage() throws Exception {
        User user = TestServer.loggedIn("13800000721");
        // Record times are in seconds.
        long now = System.currentTimeMillis() / 1000;
        WalletRoutes.record(user, "wallet", "yundous", new BigDecimal("50"), now - 1, "账户充值");
        WalletRoutes.record(user, "wallet", "pos_fee", new BigDecimal("-20"), now - 2, "POS申请费");
        WalletRoutes.record(user, "wallet", "card_evaluate", new BigDecimal("-5.5"), now - 3, "卡·测评");
        // A commission-account record, which the wallet list (type 0) leaves out; the totals below
        // count only the wallet records.
        WalletRoutes.record(user, "commission", "commission", new BigDecimal("8"), now, "激活奖励");
        Calendar old = Calendar.getInstance();
        old.add(Calendar.MONTH, -2);
        // Day 15 of the month two months back, so twenty records a few seconds apart all stay
        // within that month.
        old.set(Calendar.DAY_OF_MONTH, 15);
        for (int i = 0; i < 20; i++) {
            WalletRoutes.record(user, "wallet", "card_evaluate", new BigDecimal("-1"), old.getTimeInMillis() / 1000 - i, "卡·测评");
        }
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TransRecordActivity screen = open(TransRecordActivity.class, () -> TransRecordActivity.actionStart(from, 0), from);
        assertEquals("交易详情", screen.getTitle());
        RecyclerView list = screen.findViewById(R.id.show_recycler);
        // The first page holds 20 records, 3 from this month and 17 from the old month, plus two
        // month headers: 22 items.
        TestServer.await(() -> list.getAdapter().getItemCount() == 22);

        String month = TimeUtil.format("yyyy年MM月", System.currentTimeMillis()), oldMonth = TimeUtil.format("yyyy年MM月", old.getTimeInMillis());
        List<String> mess = PlanScreens.texts(list, R.id.show_mess);
        // The current header sums -20 and -5.5 as -25.50 spent, against 50.00 received. The old
        // header so far covers only the 17 loaded rows: -17.00.
        assertEquals(Arrays.asList("支出：-25.50 收入：50.00", "账户充值", "POS申请费", "卡·测评", "支出：-17.00 收入：0.00"), mess.subList(0, 5));
        assertEquals(month, PlanScreens.texts(list, R.id.show_time).get(0));
        assertEquals(oldMonth, PlanScreens.texts(list, R.id.show_time).get(4));
        assertEquals("+50.00", PlanScreens.texts(list, R.id.show_money).get(0));

        ((RefreshLayout) screen.findViewById(R.id.show_refresh)).autoLoadmore();
        // The next page brings the remaining 3 old rows, making 25 items, and the old header is
        // recomputed to -20.00.
        TestServer.await(() -> list.getAdapter().getItemCount() == 25);
        assertEquals("支出：-20.00 收入：0.00", PlanScreens.texts(list, R.id.show_mess).get(4));
    }

    /** Asks for the next page while the server can't be reached; the toast tells of it. */
    public static void loadMoreOffline(RefreshLayout refresh) throws Exception {
        ShadowToast.reset();
        // Points requests at port 1 on the loopback address, where they cannot connect, so
        // load-more ends in the timeout toast.
        System.setProperty(RequestHelper.BASE_URI_PROPERTY, "http://127.0.0.1:1/");
        refresh.autoLoadmore();
        TestServer.await(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
        // Points requests back at the test server, as every test here does after redirecting the
        // base URI.
        TestServer.server();
        // Runs main-thread work due in the next three seconds, so the failed load has settled
        // before the caller asks for a page again.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void aDateRangeReplacesTheListAndItsPagesLoadInOrderAfterAFailure() throws Exception {
        User user = TestServer.loggedIn("13800000722");
        // day is forty days back, in seconds, which keeps the range's records apart from the three
        // recent ones.
        long now = System.currentTimeMillis() / 1000, day = now - 86400 * 40;
        for (int i = 0; i < 3; i++) WalletRoutes.record(user, "wallet", "yundous", new BigDecimal("1"), now - i, "充值" + i);
        for (int i = 0; i < 22; i++) WalletRoutes.record(user, "wallet", "card_evaluate", new BigDecimal("-1"), day - i, "测评" + i);
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TransRecordActivity screen = open(TransRecordActivity.class, () -> TransRecordActivity.actionStart(from, 0), from);
        RecyclerView list = screen.findViewById(R.id.show_recycler);
        TestServer.await(() -> list.getAdapter().getItemCount() == 22);

        Map<String, String> range = new HashMap<>();
        // The range runs from day-21 through day, which is exactly the 22 older records. The first
        // page shows a header and 20 of them, 21 texts, newest first.
        range.put("start", String.valueOf(day - 21));
        range.put("end", String.valueOf(day));
        EventBus.getDefault().post(new EventBusBean<>(TransRecordActivity.class.getName(), 0, range));
        TestServer.await(() -> PlanScreens.texts(list, R.id.show_mess).size() == 21);
        assertEquals("测评0", PlanScreens.texts(list, R.id.show_mess).get(1));

        RefreshLayout refresh = screen.findViewById(R.id.show_refresh);
        loadMoreOffline(refresh);
        refresh.autoLoadmore();
        // After the failed load-more, a second one adds the last two records, making 23 items.
        // Rows 20 to 22 are then 19, 20 and 21 in order, with none skipped or repeated.
        TestServer.await(() -> list.getAdapter().getItemCount() == 23);
        List<String> mess = PlanScreens.texts(list, R.id.show_mess);
        assertEquals(Arrays.asList("测评19", "测评20", "测评21"), mess.subList(20, 23));
    }
}
