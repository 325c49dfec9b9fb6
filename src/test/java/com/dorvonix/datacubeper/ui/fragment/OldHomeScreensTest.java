/*
 * Tests the discover, test, home and recharge fragments outside the main screen, each added by
 * host to a bare AppCompatActivity. The static row and text helpers lay a RecyclerView out at 480
 * by 800 and read a TextView; Home1FragmentTest imports them. Several tests detach and reattach a
 * fragment, through recreateView or inline, to check that the new view shows its items once.
 */
package com.dorvonix.datacubeper.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.ui.activity.BankingActivity;
import com.dorvonix.datacubeper.ui.activity.MyCaptureActivity;
import com.dorvonix.datacubeper.ui.activity.RechargeActivity;
import com.zaaach.citypicker.CityPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** The home screens of earlier versions, started as screens: no route leads to them. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeScreensTest {

    static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment to the content frame before host returns, so its view and
        // list are already in place.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Destroys the fragment's view and makes it again on the same instance, as a back stack or pager does. */
    public static void recreateView(AppCompatActivity activity, Fragment fragment) {
        // Both commits run at once, so the detach destroys the view before the attach creates a
        // new one, and later lookups find only the new list.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    /** The row at the adapter position, laid out and bound. */
    public static View row(RecyclerView list, int position) {
        // Scrolling first and laying out after makes the adapter bind the row at that position;
        // measure(0, 0) passes UNSPECIFIED specs of size 0 in both directions.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void discoverOpensRechargeOnItsTypeAndPicksACity() {
        AppCompatActivity activity = host(new DiscoverFragment());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.show_recycler);
        // head 常用功能, its 9 tiles, head 生活服务, then 话费充值 and 流量充值
        View flow = row(grid, 12);
        assertEquals("流量充值", text(flow, R.id.show_title));
        flow.performClick();
        Intent recharge = shadowOf(activity).getNextStartedActivity();
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class, recharge).setup().get();
        assertEquals("充值", screen.getTitle());
        // The recharge screen opens on page 1, the page of the tapped tile.
        assertEquals(1, ((android.support.v4.view.ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        Fragment page = null;
        // Keeps the page whose type argument is 1; a fragment without arguments would throw
        // NullPointerException here.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == 1) page = f;
        }
        RecyclerView amounts = (RecyclerView) page.getView().findViewById(R.id.show_recycler);
        assertEquals("100M", text(row(amounts, 1), R.id.show_title));

        activity.findViewById(R.id.show_select).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(CityPickerActivity.class.getName(), pick.getComponent().getClassName());
        // receiveResult hands a picked city back as the picker would; the discover screen is
        // expected to show it in a toast.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("picked_city", "杭州"));
        assertEquals("杭州", ShadowToast.getTextOfLatestToast());

        // As a pager does with a page it keeps: the view goes and is created anew, its groups once.
        Fragment discover = activity.getSupportFragmentManager().getFragments().get(0);
        activity.getSupportFragmentManager().beginTransaction().detach(discover).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(discover).commitNow();
        // 17 is the count of a single fill; the attach must not add the groups a second time.
        assertEquals(17, ((RecyclerView) activity.findViewById(R.id.show_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void testTabSearchOnlyToasts() {
        AppCompatActivity activity = host(new TestFragment());
        assertEquals("测评", ((TextView) activity.findViewById(R.id.show_title)).getText().toString());
        activity.findViewById(R.id.show_search).performClick();
        assertEquals("程序猿正在努力代码中", ShadowToast.getTextOfLatestToast());
        // A null intent shows the search click queued no screen start.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void oldHomeShowsTheMoneyScansAndListsBanks() throws Exception {
        User user = TestServer.loggedIn("13800000405");
        user.balance = new BigDecimal("8");
        AppCompatActivity activity = host(new HomeFragment());
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.show_recycler);
        // 扫一扫 二维码 收款, 账户余额 本月分润, a spacer head, then 实名认证 ... 保险服务
        TestServer.await(() -> text(row(grid, 3), R.id.show_money).equals("8.00"));
        assertEquals("账户余额", text(row(grid, 3), R.id.show_title));

        row(grid, 0).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // A cancelled scan with no data should only show a toast.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("取消了扫描", ShadowToast.getTextOfLatestToast());

        // 本月分润 is at 4 and the spacer head at 5, so the services start at 6 and 一键办卡 at 10 is the
        // fifth of them.
        assertEquals("一键办卡", text(row(grid, 10), R.id.show_title));
        row(grid, 10).performClick();
        BankingActivity banks = Robolectric.buildActivity(BankingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("一键办卡", banks.getTitle());
        RecyclerView list = (RecyclerView) banks.findViewById(R.id.show_recycler);
        assertEquals("招商银行", text(row(list, 0), R.id.show_title));
        row(list, 0).performClick();
        // The bank row passes its title and url on to the next screen as intent extras.
        Intent web = shadowOf(banks).getNextStartedActivity();
        assertEquals("招商银行", web.getStringExtra("title"));
        assertEquals("http://www.cmbchina.com", web.getStringExtra("url"));
    }

    @Test
    public void aRecreatedViewShowsItsGridOnce() throws Exception {
        TestServer.loggedIn("13800000406");
        HomeFragment home = new HomeFragment();
        AppCompatActivity activity = host(home);
        // The item count of the first view is kept to compare after the view is made again; cells
        // - 2 is the item just before the last one.
        int cells = ((RecyclerView) activity.findViewById(R.id.show_recycler)).getAdapter().getItemCount();
        recreateView(activity, home);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.show_recycler);
        assertEquals(cells, grid.getAdapter().getItemCount());
        assertEquals("保险服务", text(row(grid, cells - 2), R.id.show_title));

        RechargeFragment recharge = new RechargeFragment();
        recharge.setArguments(new Bundle());
        AppCompatActivity bills = host(recharge);
        // 8 is one fill: the phone head, six amounts from 10元 to 300元, and the foot.
        recreateView(bills, recharge);
        // the phone head, 10元 … 300元, the foot
        assertEquals(8, ((RecyclerView) bills.findViewById(R.id.show_recycler)).getAdapter().getItemCount());
    }
}
