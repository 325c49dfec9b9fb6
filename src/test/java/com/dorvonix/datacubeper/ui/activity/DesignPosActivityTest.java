/*
 * Exercises the POS side of planning. DesignPickerActivity opens DesignPosActivity, whose first
 * fragment holds a TabLayout and child page fragments told apart by their index_type argument: 0
 * lists the automatic plan and 1 the POS plan. From a POS row the tests mark a swipe as done
 * through a dialog, open AdjustActivity to change the amount and merchant, and pick a merchant in
 * FilterActivity, whose result is handed back by hand. They also swipe a row away. Results are
 * checked on screen and in the server's records through PlanRoutes, and failed pages are produced
 * by pointing RequestHelper's base URI elsewhere, then retried.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.standin.PlanRoutes;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.widget.FillEditView;
import com.dorvonix.datacubeper.widget.FillTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DesignPosActivityTest {

    /**
     * Searches depth-first from view for the first TextView whose text equals text exactly. It
     * returns null when nothing matches, so a caller that chains performClick fails with a
     * NullPointerException.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * PlanScreens.texts is called only for its effect on the list before the holder lookup, and
     * its result is dropped. findViewHolderForAdapterPosition returns null for a position with no
     * bound holder, which would fail on itemView.
     */
    private static View row(RecyclerView list, int position) {
        PlanScreens.texts(list, R.id.show_money);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Scans the child fragments of sub for the one whose index_type argument equals index and
     * returns its RecyclerView, or null if none has that index. Every child fragment must carry
     * arguments, since getInt is called on them unchecked.
     */
    private static RecyclerView page(Fragment sub, int index) {
        for (Fragment f : sub.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("index_type") == index) return f.getView().findViewById(R.id.show_recycler);
        }
        return null;
    }

    private static void waitForToast(String text) throws Exception {
        // String.valueOf turns a missing toast (null) into "null", so the comparison never throws
        // while waiting.
        TestServer.await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void posRowsAreMarkedAdjustedAndDeleted() throws Exception {
        User user = TestServer.loggedIn("13800006021");
        CardBean card = PlanScreens.card(user, System.currentTimeMillis() + 20 * PlanScreens.DAY);
        long tomorrow = System.currentTimeMillis() + PlanScreens.DAY;
        // Both POS operations fall tomorrow, a minute apart, so the POS page lists the repayment
        // at row 0 and the consumption at row 1. The AUTO one at tomorrow + 2 minutes appears only
        // on the automatic page.
        PlanRoutes.Op repay = PlanScreens.op(user, card.getId(), "huankuan", "200.00", tomorrow, "0", PlanRoutes.POS);
        PlanRoutes.Op spend = PlanScreens.op(user, card.getId(), "xiaofei", "100.00", tomorrow + 60_000, "0", PlanRoutes.POS);
        // business is set on the server's record after it is created, and the POS page shows it as
        // the store of row 1.
        spend.business = "旧商户";
        PlanScreens.op(user, card.getId(), "xiaofei", "50.00", tomorrow + 120_000, "0", PlanRoutes.AUTO);

        // 选择规划方式 -> POS规划（手动刷卡）: the plan's POS page.
        Intent pickerIntent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DesignPickerActivity.class)
                .putExtra("card", card);
        DesignPickerActivity picker = Robolectric.buildActivity(DesignPickerActivity.class, pickerIntent).setup().get();
        // The tap on picker row 0 only records the next intent; the test then builds
        // DesignPosActivity from that intent itself.
        row(picker.findViewById(R.id.show_recycler), 0).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(DesignPosActivity.class.getName(), next.getComponent().getClassName());
        DesignPosActivity pos = Robolectric.buildActivity(DesignPosActivity.class, next).setup().get();
        assertEquals("POS规划（手动刷卡）", pos.getTitle().toString());
        Fragment sub = pos.getSupportFragmentManager().getFragments().get(0);
        // index_type 1 is the POS page.
        RecyclerView list = page(sub, 1);
        TestServer.await(() -> PlanScreens.texts(list, R.id.show_money).size() == 2);
        // Both rows still carry operation code "0", and each offers 调整 >.
        assertEquals(Arrays.asList("调整 >", "调整 >"), PlanScreens.texts(list, R.id.show_state));
        assertEquals(Arrays.asList("POS", "POS"), PlanScreens.texts(list, R.id.show_type));
        assertEquals("旧商户", PlanScreens.texts(list, R.id.show_store).get(1));

        // Mark the repayment swiped on the POS terminal.
        row(list, 0).findViewById(R.id.text_view_tag).performClick();
        // The latest dialog is the confirmation opened by the tag tap, and its title is read from
        // appcompat's alertTitle view.
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("标记交易成功", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("标记成功");
        assertEquals("已操作", PlanScreens.texts(list, R.id.show_state).get(0));
        // repay is the server's own record, so the mark reaches it: operation changes from "0" to
        // "1", the code shown as 已操作.
        assertEquals("1", repay.operation);

        // Adjust the consumption: new amount and a merchant picked in FilterActivity.
        row(list, 1).findViewById(R.id.show_state).performClick();
        Intent adjustIntent = shadowOf(pos).getNextStartedActivity();
        // The adjust intent carries the operation type, here xiaofei for the consumption, and
        // AdjustActivity opens prefilled with its amount and store.
        assertEquals("xiaofei", adjustIntent.getStringExtra("type"));
        AdjustActivity adjust = Robolectric.buildActivity(AdjustActivity.class, adjustIntent).setup().get();
        FillEditView money = adjust.findViewById(R.id.show_money);
        assertEquals("100.00", money.getText());
        assertEquals("旧商户", ((FillTextView) adjust.findViewById(R.id.show_store)).getMess());
        money.setMess("120.00");
        adjust.findViewById(R.id.show_store).performClick();
        Intent filterIntent = shadowOf(adjust).getNextStartedActivity();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, filterIntent).setup().get();
        assertEquals("广东省广州市", ((TextView) filter.findViewById(R.id.show_location)).getText().toString());
        RecyclerView merchants = filter.findViewById(R.id.show_recycler);
        TestServer.await(() -> merchants.getAdapter().getItemCount() > 0);
        filter.findViewById(R.id.show_sure).performClick();
        // Tapping show_sure before any merchant is chosen is refused with a toast and leaves the
        // filter open.
        assertEquals("尚未选择任何商户", ShadowToast.getTextOfLatestToast());
        String name = PlanScreens.texts(merchants, R.id.show_title).get(2);
        assertEquals("广州市一般3号店", name);
        row(merchants, 2).performClick();
        // Lets a second pass on the main looper between the refused tap on show_sure and the next
        // one.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        filter.findViewById(R.id.show_sure).performClick();
        assertTrue(filter.isFinishing());
        // Robolectric does not deliver activity results on its own, so the filter's result intent
        // is passed to adjust with RESULT_OK.
        shadowOf(adjust).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        assertEquals(name, ((FillTextView) adjust.findViewById(R.id.show_store)).getMess());
        adjust.findViewById(R.id.show_sure).performClick();
        assertTrue(adjust.isFinishing());
        // The POS list shows the new amount and merchant straight after adjust finishes, with no
        // further await.
        assertEquals("120.00", PlanScreens.texts(list, R.id.show_money).get(1));
        assertEquals(name, PlanScreens.texts(list, R.id.show_store).get(1));

        // Swipe the consumption away.
        withText(row(list, 1), "删除").performClick();
        waitForToast("删除成功");
        assertEquals(Arrays.asList("200.00"), PlanScreens.texts(list, R.id.show_money));
        // Of the three operations created above, only the repayment and the AUTO consumption
        // remain on the server.
        assertEquals(2, PlanRoutes.ops(user).size());

        // The POS tab is the selected one, so 自动 lists its plan on the first tap.
        TabLayout tabs = sub.getView().findViewById(R.id.show_tabLayout);
        assertEquals(1, tabs.getSelectedTabPosition());
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
        RecyclerView auto = page(sub, 0);
        TestServer.await(() -> PlanScreens.texts(auto, R.id.show_money).equals(Arrays.asList("50.00")));
    }

    @Test
    public void merchantsRetryAFailedPageAndANewListDropsTheChoice() throws Exception {
        // Only the login is needed here; FilterActivity is built without an intent.
        TestServer.loggedIn("13800006022");
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        RecyclerView merchants = filter.findViewById(R.id.show_recycler);
        // 30 rows is one full page, leaving 37 - 30 = 7 merchants for page 2.
        TestServer.await(() -> merchants.getAdapter().getItemCount() == 30);
        // 广州 has 37 merchants of the first type: page 2 fails once, then comes on the next try.
        SmartRefreshLayout refresh = filter.findViewById(R.id.show_refresh);
        // Points requests at an address that cannot answer, so the page 2 request ends in the 连接超时
        // toast.
        System.setProperty(RequestHelper.BASE_URI_PROPERTY, "http://127.0.0.1:1/");
        refresh.autoLoadmore();
        waitForToast("连接超时");
        // TestServer.server() is called again before the retry, after which the next load-more
        // reaches all 37 rows.
        TestServer.server();
        // Three seconds pass on the main looper before the second load-more is asked for.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        refresh.autoLoadmore();
        TestServer.await(() -> merchants.getAdapter().getItemCount() == 37);

        // Chooses merchant row 2. The spinner change below reloads the list, and the later tap on
        // show_sure is refused, so the choice does not survive the new list.
        row(merchants, 2).performClick();
        ((Spinner) filter.findViewById(R.id.show_store)).setSelection(1, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The reloaded list is recognised by its first title containing 民生.
        TestServer.await(() -> PlanScreens.texts(merchants, R.id.show_title).get(0).contains("民生"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        filter.findViewById(R.id.show_sure).performClick();
        assertEquals("尚未选择任何商户", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());
    }

    @Test
    public void aPageCreatedAgainRetriesAFailedPageAndAdjustsAStoreLessSpending() throws Exception {
        User user = TestServer.loggedIn("13800006023");
        CardBean card = PlanScreens.card(user, System.currentTimeMillis() + 20 * PlanScreens.DAY);
        long tomorrow = System.currentTimeMillis() + PlanScreens.DAY;
        // 31 POS consumptions a minute apart: one more than a 30-row page.
        for (int i = 0; i < 31; i++) {
            PlanScreens.op(user, card.getId(), "xiaofei", "10.00", tomorrow + i * 60_000, "0", PlanRoutes.POS);
        }
        DesignPosActivity pos = Robolectric.buildActivity(DesignPosActivity.class).setup().get();
        Fragment sub = pos.getSupportFragmentManager().getFragments().get(0);
        // 30 rows and the load-more footer
        TestServer.await(() -> page(sub, 1).getAdapter().getItemCount() == 31);
        // As a pager does with a page it keeps: the view goes and is created anew.
        for (Fragment f : sub.getChildFragmentManager().getFragments()) {
            // Only the POS page (index_type 1) is detached and attached again. commitNow runs both
            // steps at once, so page() below already finds the new view.
            if (f.getArguments().getInt("index_type") == 1) {
                sub.getChildFragmentManager().beginTransaction().detach(f).commitNow();
                sub.getChildFragmentManager().beginTransaction().attach(f).commitNow();
            }
        }
        // Looked up after the reattach, so list is the recreated RecyclerView, not the one that
        // loaded the first page.
        RecyclerView list = page(sub, 1);

        // The next page fails (no network); a tap on the footer asks for it again.
        System.setProperty(RequestHelper.BASE_URI_PROPERTY, "http://127.0.0.1:1/");
        // Reading the rows is the only step that sets off the page 2 request here, and that
        // request fails against the address set above.
        PlanScreens.texts(list, R.id.show_money);
        waitForToast("连接超时");
        TestServer.server();
        // Position 30 is the footer after the 30 rows. Tapping it asks for the failed page again,
        // after which 31 amounts show.
        row(list, 30).performClick();
        TestServer.await(() -> PlanScreens.texts(list, R.id.show_money).size() == 31);

        // A POS spending without a store takes its adjusted amount.
        row(list, 0).findViewById(R.id.show_state).performClick();
        AdjustActivity adjust = Robolectric.buildActivity(AdjustActivity.class, shadowOf(pos).getNextStartedActivity()).setup().get();
        ((FillEditView) adjust.findViewById(R.id.show_money)).setMess("60.00");
        adjust.findViewById(R.id.show_sure).performClick();
        // The adjusted amount shows at once even though the operation has no store.
        assertEquals("60.00", PlanScreens.texts(list, R.id.show_money).get(0));
    }
}
