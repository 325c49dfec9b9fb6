/*
 * Checks the wallet record screen and the record fragments against records seeded on the test
 * server. Three behaviours are covered: filtering by record type from the menu dialog, a failed
 * page being appended later in order, and several record fragments each keeping its own type while
 * pages fail and are asked for again. Fragments are hosted with TradingRecordsFragmentTest.host.
 * Failures come from loadMoreOffline or failingServer, and each is followed by
 * TestServer.server().
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.standin.WalletRoutes;
import com.dorvonix.datacubeper.ui.fragment.TRFragment;
import com.dorvonix.datacubeper.ui.fragment.TradeRecordSecondOldFragment;
import com.dorvonix.datacubeper.ui.fragment.TradingRecordsFragmentTest;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Record screens of another version: the filtered wallet list and the record fragments. */
@RunWith(RobolectricTestRunner.class)
public class WalletRecordActivityTest {

    @Test
    public void recordsAreFilteredByType() throws Exception {
        User user = TestServer.loggedIn("13800000751");
        long now = System.currentTimeMillis() / 1000;
        WalletRoutes.record(user, "wallet", "yundous", new BigDecimal("50"), now - 1, "账户充值");
        WalletRoutes.record(user, "wallet", "card_evaluate", new BigDecimal("-25"), now - 2, "卡·测评");
        WalletRoutes.record(user, "fenruns", "fenruns_pos", new BigDecimal("3.2"), now - 3, "POS分润");
        WalletRecordActivity screen = Robolectric.buildActivity(WalletRecordActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.show_recycler);
        // The profit-share record is not in the wallet list, which holds one month header and two
        // wallet rows: 3 items. The header totals -25.00 spent and 50.00 received.
        TestServer.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("支出：-25.00 收入：50.00", "账户充值", "卡·测评"), PlanScreens.texts(list, R.id.show_mess));

        // Menu item 1 opens the filter dialog, in which option 2 is the recharge type.
        shadowOf(screen).clickMenuItem(1);
        Dialog filter = ShadowDialog.getLatestDialog();
        RecyclerView options = filter.findViewById(R.id.show_recycler);
        assertEquals("账户充值", PlanScreens.texts(options, R.id.show_title).get(2));
        options.findViewHolderForAdapterPosition(2).itemView.performClick();
        TestServer.await(() -> list.getAdapter().getItemCount() == 2);
        // Filtered to recharges, the header is recomputed from the one remaining row: 0.00 spent.
        assertEquals(Arrays.asList("支出：0.00 收入：50.00", "账户充值"), PlanScreens.texts(list, R.id.show_mess));

        // DataUtil's type is shared state, so it is set to 0 before TRFragment is hosted.
        DataUtil.setType(0);
        RecyclerView tr = TradingRecordsFragmentTest.host(new TRFragment(), R.id.show_recycler).findViewById(R.id.show_recycler);
        assertEquals(3, tr.getAdapter().getItemCount());
        TradeRecordSecondOldFragment pos = new TradeRecordSecondOldFragment();
        Bundle args = new Bundle();
        args.putString("type", "3");
        pos.setArguments(args);
        // Type 3 lists the profit-share record alone, under a header showing 3.20 income.
        RecyclerView posList = TradingRecordsFragmentTest.host(pos, R.id.show_recycler).findViewById(R.id.show_recycler);
        assertEquals(Arrays.asList("支出：0.00 收入：3.20", "POS分润"), PlanScreens.texts(posList, R.id.show_mess));
    }

    @Test
    public void aFailedNextPageLoadsLaterAfterTheRowsBeforeIt() throws Exception {
        User user = TestServer.loggedIn("13800000752");
        long day = System.currentTimeMillis() / 1000 - 86400 * 40;
        for (int i = 0; i < 22; i++) WalletRoutes.record(user, "wallet", "card_evaluate", new BigDecimal("-1"), day - i, "测评" + i);
        WalletRecordActivity screen = Robolectric.buildActivity(WalletRecordActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.show_recycler);
        // A month header plus the first 20 of the 22 records.
        TestServer.await(() -> list.getAdapter().getItemCount() == 21);

        RefreshLayout refresh = screen.findViewById(R.id.show_refresh);
        TransRecordActivityTest.loadMoreOffline(refresh);
        refresh.autoLoadmore();
        // After one failed load-more and one good one, the last two records follow in order,
        // making 23 items with none repeated.
        TestServer.await(() -> list.getAdapter().getItemCount() == 23);
        assertEquals(Arrays.asList("测评19", "测评20", "测评21"), PlanScreens.texts(list, R.id.show_mess).subList(20, 23));
    }

    private static View records(android.support.v4.app.Fragment fragment, String type) throws Exception {
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        // Returns the hosted content root, from which both the refresh layout and the list can be
        // found.
        return TradingRecordsFragmentTest.host(fragment, R.id.show_recycler).findViewById(android.R.id.content);
    }

    private static void loadMore(View... screens) {
        // Lets main-thread work due within two seconds run first, so a load that just finished or
        // failed has settled. Called with no screens, it only idles.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        for (View screen : screens) ((RefreshLayout) screen.findViewById(R.id.show_refresh)).autoLoadmore();
    }

    @Test
    public void eachRecordPageKeepsItsTypeAndAFailedPageIsAskedAgain() throws Exception {
        User user = TestServer.loggedIn("13800000753");
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 41; i++) {
            WalletRoutes.record(user, "commission", "commission", new BigDecimal("1"), now - i, "激活奖励");
        }
        for (int i = 0; i < 22; i++) {
            WalletRoutes.record(user, "fenruns", "fenruns", new BigDecimal("2"), now - i, "分润");
        }
        // the commission pages, then the profit-share ones made after them, as a pager makes its pages
        View commission = records(new TradeRecordSecondOldFragment(), "1");
        // Created only so that the fragments are built in a pager's order; its view is not read.
        records(new TradeRecordSecondOldFragment(), "2");
        View fenruns = records(new TRFragment(), "");
        RecyclerView old = commission.findViewById(R.id.show_recycler), tr = fenruns.findViewById(R.id.show_recycler);

        // Both load-mores below reach this server, so the test waits for at least two requests
        // before restoring the test server.
        AtomicInteger hits = VertifiedActivityTest.failingServer();
        loadMore(commission, fenruns);
        TestServer.await(() -> hits.get() >= 2);
        loadMore();
        TestServer.server();
        // a month head and the 41 commission rows; a month head and the 22 profit-share rows
        TestServer.await(() -> {
            loadMore(commission, fenruns);
            return old.getAdapter().getItemCount() == 42 && tr.getAdapter().getItemCount() == 23;
        });
        // No profit-share row leaked into the commission list through the failed and retried
        // pages.
        assertFalse(PlanScreens.texts(old, R.id.show_mess).contains("分润"));
    }
}
