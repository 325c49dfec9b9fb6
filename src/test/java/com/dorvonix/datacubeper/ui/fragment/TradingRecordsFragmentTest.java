/*
 * Covers FYFragment's withdrawal list, TradingRecordsFragment with TradeDetailActivity, and
 * TradingRecordSecondFragment, all under Robolectric against TestServer. Withdrawals are made
 * through the app's own request API in withdraw, so the lists show records the server created
 * rather than rows built by hand. host hosts any fragment in a bare screen and waits for its list
 * to fill; it and text are shared with other tests. The three tests check listing and detail,
 * leaving a screen while its requests are held back, and paging after a failed page and after the
 * view is created again.
 */
package com.dorvonix.datacubeper.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.standin.CardRoutes;
import com.dorvonix.datacubeper.standin.Json;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.ui.activity.TradeDetailActivity;
import com.dorvonix.datacubeper.ui.activity.TransRecordActivityTest;
import com.dorvonix.datacubeper.ui.activity.VertifiedActivityTest;
import com.dorvonix.datacubeper.utils.TimeUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** The record screens of another version: withdrawals (FYFragment) and trading records with their detail. */
@RunWith(RobolectricTestRunner.class)
public class TradingRecordsFragmentTest {

    /** Hosts the fragment in a plain screen and returns the screen once the fragment's list has rows. */
    public static AppCompatActivity host(Fragment fragment, int listId) throws Exception {
        // setup() brings the screen to resumed before the fragment is added.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view and list can be found on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = activity.findViewById(listId);
        // Waits until at least one row is laid out. A listId that the fragment does not contain
        // gives a null list, and the wait then throws a NullPointerException.
        TestServer.await(() -> list.getChildCount() > 0);
        return activity;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void withdraw(String card, String type, String amount) {
        // Uses the single-object converter and blocks the test thread on toBlocking().first()
        // until the first answer comes back.
        TopBean answer = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi().requestWithdrawMerchant(card, type, amount, "00").toBlocking().first();
        // The server's message is the failure text, so a rejected withdrawal shows why in the test
        // report.
        assertEquals(answer.getMessage(), 1, answer.getCode());
    }

    @Test
    public void withdrawalsAreListedAndOpenTheirDetail() throws Exception {
        User user = TestServer.loggedIn("13800000711");
        user.commission = new BigDecimal("100");
        user.fenruns = new BigDecimal("50");
        user.data.put("wallet.alipay", Json.obj("account", "pay@example.com", "realName", "张三"));
        // The first withdrawal uses type "00" for 30 with an empty card id and pays the Alipay
        // account set above. The second, below, uses type "01" for 20.5 to the debit card.
        withdraw("", "00", "30");
        CardRoutes.Card debit = new CardRoutes.Card();
        debit.num = "6217001234567890";
        user.data.put("debit", debit);
        withdraw(debit.id, "01", "20.5");

        AppCompatActivity fy = host(new FYFragment(), R.id.show_recycler);
        RecyclerView list = fy.findViewById(R.id.show_recycler);
        // Row 0 is a month header. Both withdrawals were just made, so it shows the current month.
        assertEquals(TimeUtil.format("yyyy年MM月", System.currentTimeMillis()), text(list.getChildAt(0), R.id.show_time));
        assertEquals("收款人：张三", text(list.getChildAt(1), R.id.show_mess));
        assertEquals("30.00", text(list.getChildAt(1), R.id.show_money));
        assertEquals("审核中", text(list.getChildAt(1), R.id.show_state));
        // Two items means the header plus the single 30.00 withdrawal; the 20.5 withdrawal of type
        // "01" is not listed here.
        assertEquals(2, list.getAdapter().getItemCount());

        TradingRecordsFragment records = new TradingRecordsFragment();
        Bundle args = new Bundle();
        args.putString("type", TradingRecordsFragment.ALL);
        records.setArguments(args);
        AppCompatActivity all = host(records, R.id.recycler_view);
        RecyclerView rows = all.findViewById(R.id.recycler_view);
        // Newest first: row 0 is the later 20.5 withdrawal, titled 分润提现, and row 1 is the 30 one,
        // titled 分佣提现.
        assertEquals("分润提现", text(rows.getChildAt(0), R.id.text_view_title));
        assertEquals("分佣提现", text(rows.getChildAt(1), R.id.text_view_title));
        assertEquals("30.00", text(rows.getChildAt(1), R.id.text_view_money));

        rows.getChildAt(1).performClick();
        Intent detail = shadowOf(all).getNextStartedActivity();
        // The detail screen is built from the intent the row click started, so it receives the
        // same extras.
        TradeDetailActivity screen = Robolectric.buildActivity(TradeDetailActivity.class, detail).setup().get();
        // The detail screen has loaded once its "成功" toast shows. The money, poundage and status
        // fields are read only after that.
        TestServer.await(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("¥30.00", text(screen.getWindow().getDecorView(), R.id.text_view_money));
        assertEquals("2.00", text(screen.getWindow().getDecorView(), R.id.text_view_poundage));
        assertEquals("处理中", text(screen.getWindow().getDecorView(), R.id.text_view_status));

        // Clears the detail screen's toast. Otherwise the next wait would pass on the old "成功"
        // without TradingRecordSecondFragment loading anything.
        ShadowToast.reset();
        Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new TradingRecordSecondFragment()).commitNow();
        TestServer.await(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingBeforeTheAnswerIsQuiet() throws Exception {
        TestServer.loggedIn("13800000712");
        CountDownLatch gate = new CountDownLatch(1);
        // Requests reaching this server are counted in hits and held until gate is counted down.
        AtomicInteger hits = VertifiedActivityTest.failingServer(gate);
        TradingRecordsFragment records = new TradingRecordsFragment();
        Bundle args = new Bundle();
        args.putString("type", TradingRecordsFragment.ALL);
        records.setArguments(args);
        assertNull(VertifiedActivityTest.crashIn(() -> {
            ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
            // Both fragments go into the same screen. The wait below expects two requests, one
            // from each.
            screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, records)
                    .add(android.R.id.content, new TradingRecordSecondFragment()).commitNow();
            TestServer.await(() -> hits.get() == 2);
            // The screen is destroyed while both requests are still held. Releasing the gate only
            // afterwards makes the answers arrive late.
            screen.pause().stop().destroy();
            gate.countDown();
            // Runs the main looper 30 times with 20 ms pauses, about 600 ms in all, so late
            // callbacks are delivered on the main thread and a crash from them is caught by
            // crashIn.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            return null;
        }));
        TestServer.server();
    }

    @Test
    public void withdrawalsPageOnInOrderAfterAFailedPageAndAViewCreatedAgain() throws Exception {
        User user = TestServer.loggedIn("13800000713");
        user.commission = new BigDecimal("1000");
        user.data.put("wallet.alipay", Json.obj("account", "pay@example.com", "realName", "张三"));
        // Creates 21 withdrawals of 10.00 to 30.00. The last one, 30.00, is the newest.
        for (int amount = 10; amount <= 30; amount++) {
            withdraw("", "00", String.valueOf(amount));
        }
        FYFragment fragment = new FYFragment();
        AppCompatActivity fy = host(fragment, R.id.show_recycler);
        RecyclerView list = fy.findViewById(R.id.show_recycler);
        // one month's head and the newest 20 of 21
        TestServer.await(() -> list.getAdapter().getItemCount() == 21);
        RefreshLayout refresh = fy.findViewById(R.id.show_refresh);
        // The next load-more goes through loadMoreOffline first. The autoLoadmore call that
        // follows must still append the missing page.
        TransRecordActivityTest.loadMoreOffline(refresh);
        refresh.autoLoadmore();
        // 22 items means the header plus all 21 withdrawals. Row 1 is the newest at 30.00 and row
        // 21 the oldest at 10.00.
        TestServer.await(() -> list.getAdapter().getItemCount() == 22);
        assertEquals("30.00", text(OldHomeScreensTest.row(list, 1), R.id.show_money));
        assertEquals("10.00", text(OldHomeScreensTest.row(list, 21), R.id.show_money));

        // As a pager does with a page it keeps: the view goes and is created anew, from page 1.
        fy.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        fy.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // The list must be looked up again, because list belongs to the view that was destroyed.
        RecyclerView again = fy.findViewById(R.id.show_recycler);
        TestServer.await(() -> again.getAdapter().getItemCount() == 21);
        // Page 1 holds the newest 20, 30.00 down to 11.00, so row 20 is 11.00 and 10.00 is not
        // shown again.
        assertEquals("11.00", text(OldHomeScreensTest.row(again, 20), R.id.show_money));
    }
}
