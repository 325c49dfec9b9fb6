package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.ui.activity.OurCardActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.bean.BillBean;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.standin.CardRoutes;
import com.dorvonix.datacubeper.standin.Json;
import com.dorvonix.datacubeper.standin.SpiderRoutes;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.ui.fragment.AccountFragment;
import com.dorvonix.datacubeper.ui.fragment.AccountFragmentTest;
import com.dorvonix.datacubeper.ui.fragment.BillDetailFragment;
import com.dorvonix.datacubeper.ui.fragment.BillFragment;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BillActivityTest {

    private static final long DAY = 86400;

    /** Opens the bill screen of the user's only card from the account tab. */
    private static BillActivity openBill() throws Exception {
        ActivityController<BaseActivity> main = Robolectric.buildActivity(BaseActivity.class).setup();
        AccountFragment fragment = AccountFragmentTest.openAccount(main, 1);
        AccountFragmentTest.row(fragment, 1).performClick();
        // The row click only records an intent on the shadow; building BillActivity from that
        // intent is what opens the screen, carrying whatever extras the account tab put on it.
        return Robolectric.buildActivity(BillActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the recycler of the first fragment of the given class held by the activity's
     * fragment manager, or null if there is none; a matching fragment with no view would throw.
     */
    private static RecyclerView list(BillActivity bill, Class<? extends Fragment> type) {
        for (Fragment f : bill.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView().findViewById(R.id.show_recycler);
        return null;
    }

    private static String text(BillActivity bill, int id) {
        return ((TextView) bill.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheHeaderFoldedStatementsAndTheRepaidMark() throws Exception {
        User user = TestServer.loggedIn("13800050201");
        CardRoutes.Card card = CardRoutes.addCard(user, "6216611234560201", "中国银行", "赵六", "13900050201", 10, 28, "111", 1900000000L);
        // Trades are placed 40 and 80 days back: 40 days is more than a month, so neither falls in
        // the unissued period, and being 40 days apart they fall in two different issued months.
        long now = System.currentTimeMillis() / 1000;
        card.records.add(Json.obj("trade_date", now - 40 * DAY, "trade_type", 1, "trade_money", "120.00", "summary", "超市"));
        card.records.add(Json.obj("trade_date", now - 80 * DAY, "trade_type", 2, "trade_money", "50.00", "summary", ""));
        BillActivity bill = openBill();
        // The header shows the bill day once the card has loaded, so waiting on it orders the
        // later reads after the load.
        TestServer.await(() -> text(bill, R.id.show_account).equals("账单日：10"));
        assertEquals("标记已还清", text(bill, R.id.show_sign));

        // The unissued period and two issued months, all folded; a tapped head unfolds its month.
        RecyclerView bills = list(bill, BillFragment.class);
        TestServer.await(() -> bills.getAdapter().getItemCount() == 3);
        assertEquals("未出账单", AccountFragmentTest.text(bills, 0, R.id.show_mess));
        // Tapping the head at position 1, the month holding the 40-day trade, inserts its single
        // trade row after it, so the count goes from 3 to 4.
        bills.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(4, bills.getAdapter().getItemCount());
        // A type-1 trade reads as 消费 followed by its summary, and the money keeps the two decimals
        // stored in the record.
        assertEquals("消费 - 超市", AccountFragmentTest.text(bills, 2, R.id.show_mess));
        assertEquals("120.00", AccountFragmentTest.text(bills, 2, R.id.show_money));

        click(bill.findViewById(R.id.space2));
        TestServer.await(() -> text(bill, R.id.show_sign).equals("标记未还清"));
        assertTrue(card.repaid);
    }

    @Test
    public void aTradeBeforeBillDay31InAprilFallsUnderTheLast31stOfMarch() throws Exception {
        CardBean card = new CardBean();
        // Worked case: the bill day is the 31st, April has no 31st, so a trade on 10 April belongs
        // to the period that began on 31 March, the last 31st before it.
        card.setBill_day_date(time(2025, Calendar.OCTOBER, 31));
        // The bill day reaches BillBean through the card held in DataUtil, not through the bean,
        // so it is set first.
        DataUtil.setCardBean(card);
        // trade_date goes in as seconds, hence the division by 1000, while getCurrentListDate is
        // compared with a millisecond time.
        BillBean trade = new BillBean(new JSONObject().put("trade_date", time(2026, Calendar.APRIL, 10) / 1000));
        assertEquals(time(2026, Calendar.MARCH, 31), (long) trade.getCurrentListDate());
    }

    private static long time(int year, int month, int day) {
        // set changes only the date, keeping the time of day evaClearTime(0) left, so both sides
        // of the comparison carry the same time of day.
        Calendar calendar = TimeUtil.evaClearTime(0);
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    @Test
    public void listsInstalmentsAddsARecordAndEditsTheCard() throws Exception {
        User user = TestServer.loggedIn("13800050202");
        CardRoutes.Card card = CardRoutes.addCard(user, "6225881234560202", "招商银行", "钱七", "13900050202", 3, 20, "222", 1900000000L);
        card.fenqi.add(Json.obj("id", "9", "terms_money_total", "1200.00", "terms_money", "100.00", "terms_ed", "3",
                "terms_total", "12", "handlingfee", "7.20", "isOnepay", "1", "isfinished", "1", "remarks", "", "created_at", 1700000000L));
        BillActivity bill = openBill();
        ((TabLayout) bill.findViewById(R.id.show_tabLayout)).getTabAt(1).select();
        // Robolectric draws no frames: the pager's scroll is stepped as a frame would.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        bill.findViewById(R.id.viewpager).computeScroll();
        RecyclerView stages = list(bill, BillDetailFragment.class);
        // This one instalment record fills three rows, with the record's own line at position 1.
        TestServer.await(() -> stages.getAdapter().getItemCount() == 3);
        // The 9 in 9/12期 matches terms_total 12 less terms_ed 3.
        assertEquals("9/12期", AccountFragmentTest.text(stages, 1, R.id.show_mess));

        click(bill.findViewById(R.id.show_share));
        // On this screen show_share starts AddBillActivity, which is built from the recorded
        // intent like the other screens.
        AddBillActivity add = Robolectric.buildActivity(AddBillActivity.class, shadowOf(bill).getNextStartedActivity()).setup().get();
        click(add.findViewById(R.id.show_type));
        // pickItem(1) takes the second entry of the type list, which is stored as trade_type 2, as
        // asserted below.
        AccountFragmentTest.pickItem(1);
        click(add.findViewById(R.id.show_time));
        AccountFragmentTest.dialogButton("确定");
        OurCardActivityTest.fill(add, R.id.show_money, "88.5");
        click(add.findViewById(R.id.show_submit));
        TestServer.await(add::isFinishing);
        // The card had no records before, so the new one is at index 0, and 88.5 is stored with
        // two decimals.
        assertEquals("88.50", card.records.get(0).get("trade_money"));
        assertEquals(2, card.records.get(0).get("trade_type"));

        click(bill.findViewById(R.id.show_edit));
        // A repay date in February: day 30 there is its last day, still in February.
        Calendar date = Calendar.getInstance();
        date.set(2027, Calendar.FEBRUARY, 20);
        // Setting the repay date after the click but before building still takes effect, because
        // the edit screen is only created at setup.
        DataUtil.getCardBean().setRepay_day_date(date.getTimeInMillis());
        EditCardActivity edit = Robolectric.buildActivity(EditCardActivity.class, shadowOf(bill).getNextStartedActivity()).setup().get();
        click(edit.findViewById(R.id.show_account));
        // The day lists start at day 1: index 11 picks bill day 12, and index 29 picks repay day
        // 30.
        AccountFragmentTest.pickItem(11);
        click(edit.findViewById(R.id.show_repay));
        AccountFragmentTest.pickItem(29);
        click(edit.findViewById(R.id.show_submit));
        TestServer.await(edit::isFinishing);
        assertEquals(12, card.billDay);
        assertEquals(30, card.repayDay);
        date.setTimeInMillis(DataUtil.getCardBean().getRepay_day_date());
        assertEquals(Calendar.FEBRUARY, date.get(Calendar.MONTH));
        // Day 30 is past February 2027's 28 days, so the stored repay date is held at the 28th and
        // stays in February instead of rolling into March.
        assertEquals(28, date.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void pagesOutliveTheirViewAndLeavingWhileTheInstalmentsLoad() throws Exception {
        User user = TestServer.loggedIn("13800050205");
        CardRoutes.addCard(user, "6225881234560205", "招商银行", "周九", "13900050205", 3, 20, "444", 1900000000L);
        ActivityController<BaseActivity> main = Robolectric.buildActivity(BaseActivity.class).setup();
        AccountFragmentTest.row(AccountFragmentTest.openAccount(main, 1), 1).performClick();
        ActivityController<BillActivity> controller = Robolectric.buildActivity(BillActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        BillActivity bill = controller.get();
        // As a pager does with the pages it keeps: their views go and are created anew.
        for (Fragment page : new ArrayList<>(bill.getSupportFragmentManager().getFragments())) {
            // commitNow applies each detach and attach at once, so every page has its view torn
            // down and rebuilt before the tab is selected.
            bill.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
            bill.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        }
        // The instalments' answer comes after the screen is gone; a crash in it would end the app.
        ((TabLayout) bill.findViewById(R.id.show_tabLayout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        bill.findViewById(R.id.viewpager).computeScroll();
        controller.pause().stop().destroy();
        assertNull(VertifiedActivityTest.crashIn(() -> {
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper();
            return null;
        }));
    }

    @Test
    public void importsTheBillThroughTheBankLoginOrRefusesTheBank() throws Exception {
        User user = TestServer.loggedIn("13800050203");
        CardRoutes.Card card = CardRoutes.addCard(user, "6222021234560203", "工商银行", "孙八", "13900050203", 3, 20, "333", 1900000000L);
        BillActivity bill = openBill();
        click(bill.findViewById(R.id.space1));
        // This bank is refused on the spot: the toast is there without waiting on the server.
        assertEquals("当前不支持此银行", ShadowToast.getTextOfLatestToast());

        card.bank = "中国银行";
        bill = openBill();
        click(bill.findViewById(R.id.space1));
        ExportEachActivity export = Robolectric.buildActivity(ExportEachActivity.class, shadowOf(bill).getNextStartedActivity()).setup().get();
        assertEquals("中国银行", export.getTitle().toString());
        ((TextView) export.findViewById(R.id.show_card_pass)).setText("123456");
        ((TextView) export.findViewById(R.id.show_card)).setText("6216610000000000");
        click(export.findViewById(R.id.show_submit));
        // A card number other than the card's own is refused by the bank login with this toast.
        TestServer.await(() -> "登录失败：卡号与该卡不符".equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) export.findViewById(R.id.show_card)).setText(card.num);
        click(export.findViewById(R.id.show_submit));
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        answer(TestServer.server().lastCode(card.tel));
        TestServer.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.show_img) != null);
        answer(SpiderRoutes.imageCode(user));
        TestServer.await(export::isFinishing);
        assertEquals("获取银行账单成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeDialogsKeepAnEmptyCodeSayWhenACodeCannotBeSentAndStopWithTheScreen() throws Exception {
        User user = TestServer.loggedIn("13800050204");
        CardRoutes.Card card = CardRoutes.addCard(user, "6216611234560204", "中国银行", "周九", "13900050204", 3, 20, "444", 1900000000L);
        BillActivity bill = openBill();
        click(bill.findViewById(R.id.space1));
        ActivityController<ExportEachActivity> controller = Robolectric.buildActivity(ExportEachActivity.class, shadowOf(bill).getNextStartedActivity()).setup();
        ExportEachActivity export = controller.get();
        ((TextView) export.findViewById(R.id.show_card_pass)).setText("123456");
        ((TextView) export.findViewById(R.id.show_card)).setText(card.num);
        click(export.findViewById(R.id.show_submit));
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // An empty code keeps the dialog open and puts an error on the input layout instead of
        // submitting.
        answer("");
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("请填写", ((TextInputLayout) ShadowDialog.getLatestDialog().findViewById(R.id.layout2)).getError().toString());
        // The right code is then sent while the server is unreachable, which ends in the timeout
        // toast.
        answerOffline(TestServer.server().lastCode(card.tel));

        // A new import gets to the image code, whose send fails the same way.
        click(export.findViewById(R.id.show_submit));
        TestServer.await(() -> ShadowDialog.getLatestDialog().isShowing());
        answer(TestServer.server().lastCode(card.tel));
        TestServer.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.show_img) != null && ShadowDialog.getLatestDialog().isShowing());
        answerOffline(SpiderRoutes.imageCode(user));

        // Leaving while an import starts cancels it: its status is never polled, so no code is sent.
        String sent = TestServer.server().lastCode(card.tel);
        click(export.findViewById(R.id.show_submit));
        controller.pause().stop().destroy();
        // Idling for 1.5 seconds after the screen is destroyed gives any status poll that still
        // ran time to trigger a new code.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(10))
            ShadowLooper.idleMainLooper();
        assertEquals(sent, TestServer.server().lastCode(card.tel));
    }

    /** Answers the showing code dialog with the server out of reach, then reaches it again. */
    private static void answerOffline(String code) throws Exception {
        // Points the base address where no server answers, so the submit ends in the timeout
        // toast; the toast reset makes sure the wait sees the new toast, not an earlier one.
        System.setProperty(RequestHelper.BASE_URI_PROPERTY, "http://127.0.0.1:1/");
        ShadowToast.reset();
        answer(code);
        TestServer.await(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.server();
    }

    /** Types the code into the showing code dialog and submits it. */
    private static void answer(String code) {
        // The latest dialog is taken to be an AlertDialog whose layout2 holds the code field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.layout2)).getEditText().setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
