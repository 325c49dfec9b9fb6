/*
 * Checks the home tab of the main screen: a grid whose head shows the user's balance and fenruns,
 * then eight tiles, then a banner foot. The helper opens taps a row, or a view inside it, and
 * reports the short class name of the screen that started, so one assertion covers each tile. The
 * second test detaches and reattaches the fragment to show that the new view is filled once. It
 * then lets the banner request fail after its screen is destroyed.
 */
package com.dorvonix.datacubeper.ui.fragment;

import static com.dorvonix.datacubeper.ui.fragment.OldHomeScreensTest.row;
import static com.dorvonix.datacubeper.ui.fragment.OldHomeScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.PosRoutes;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.ui.activity.BaseActivity;
import com.dorvonix.datacubeper.ui.activity.VertifiedActivityTest;
import com.dorvonix.datacubeper.ui.activity.WebUrlActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class Home1FragmentTest {

    /** The screen a tap on the row at the position (or on its view of the id) opened, by class name; with a view, once opened. */
    static String opens(final Activity activity, RecyclerView list, int position, int... view) throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);    // taps apart, not a double tap
        (view.length == 0 || view[0] == View.NO_ID ? row(list, position) : row(list, position).findViewById(view[0])).performClick();
        // With a view id the start may be asynchronous, so the test waits until an intent is
        // queued; a bare row tap is checked at once and may give null.
        if (view.length > 0) TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // replaceAll strips everything up to the last dot, so a class name ending in
        // .ui.activity.InformationActivity becomes InformationActivity; null means no screen was
        // started.
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void homeTabShowsTheMoneyAndBannerAndOpensItsTiles() throws Exception {
        // Balance 123.4 and fenruns 5 should come back formatted with two decimals, as 123.40 and
        // 5.00.
        User user = TestServer.loggedIn("13800000404");
        user.balance = new BigDecimal("123.4");
        user.fenruns = new BigDecimal("5");
        user.vip = true;
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The home fragment is expected to be the first of the activity's fragments.
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        assertEquals(Home1Fragment.class, home.getClass());
        final RecyclerView grid = (RecyclerView) home.getView().findViewById(R.id.show_recycler);
        // head (money), 8 tiles, foot (banner)
        TestServer.await(() -> text(row(grid, 0), R.id.show_money).equals("123.40"));
        assertEquals("5.00", text(row(grid, 0), R.id.show_sub));
        // Row 9 is the banner. Its first child is the ViewPager, whose adapter count reaches 3
        // only once the banner answer has arrived.
        final ViewPager pictures = (ViewPager) ((Banner) row(grid, 9)).getChildAt(0);
        TestServer.await(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 3);

        assertEquals("最新资讯", text(row(grid, 5), R.id.show_title));
        assertEquals("InformationActivity", opens(main, grid, 5));
        // Tile 6 starts nothing and shows a toast instead, so opens returns null.
        assertEquals(null, opens(main, grid, 6));
        assertEquals("未开放", ShadowToast.getTextOfLatestToast());
        // Tile 7 opens the generic web screen with a title extra, so its intent is inspected
        // directly rather than through opens.
        row(grid, 7).performClick();
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals("一键办卡", card.getStringExtra("title"));
        assertEquals(WebUrlActivity.class.getName(), card.getComponent().getClassName());

        assertEquals("FullActivity", opens(main, grid, 8));
        // These two taps hit views inside the head row, space3 and show_add, and each opens its
        // own screen.
        assertEquals("TransRecordActivity", opens(main, grid, 0, R.id.space3));
        assertEquals("AddCardActivity", opens(main, grid, 0, R.id.show_add));

        // the POS tile's router, as in 全部: a failed application shows its page (type 7)
        PosRoutes.record(user).put("tua_status", 3);
        // Passing View.NO_ID makes opens wait for the asynchronous routing while still clicking
        // the row itself.
        assertEquals("SimpleShowActivity", opens(main, grid, 3, View.NO_ID));
    }

    @Test
    public void aViewCreatedAgainShowsItsTilesAndBannerOnce() throws Exception {
        TestServer.loggedIn("13800000406");
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        RecyclerView first = (RecyclerView) home.getView().findViewById(R.id.show_recycler);
        // The first view's banner is awaited so that its request is done before the view is
        // destroyed.
        TestServer.await(() -> ((ViewPager) ((Banner) row(first, 9)).getChildAt(0)).getAdapter().getCount() == 3);
        // As a pager does with a page it keeps: the view goes and is created anew.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        RecyclerView grid = (RecyclerView) home.getView().findViewById(R.id.show_recycler);
        final ViewPager pictures = (ViewPager) ((Banner) row(grid, 9)).getChildAt(0);
        // Holds the new banner's adapter as it was before any answer; the wait below ends only
        // when a different, non-null adapter is set.
        final Object shown = pictures.getAdapter();
        // the banner answer of the new view
        TestServer.await(() -> pictures.getAdapter() != null && pictures.getAdapter() != shown);
        assertEquals(3, pictures.getAdapter().getCount());
        // 10 items are the head, eight tiles and the foot; filling the same grid twice would give
        // more.
        assertEquals(10, grid.getAdapter().getItemCount());

        // The banner request fails once the screen is gone: its message shows on the application.
        CountDownLatch gone = new CountDownLatch(1);
        // The latch is handed to failingServer and counted down only after the new main screen has
        // been destroyed, so the failure arrives with no screen left.
        VertifiedActivityTest.failingServer(gone);
        Robolectric.buildActivity(BaseActivity.class).setup().pause().stop().destroy();
        gone.countDown();
        TestServer.await(() -> ShadowToast.showedToast("HTTP 500 Internal Server Error"));
        // Calls TestServer.server() again, as these tests do after each failingServer use.
        TestServer.server();
    }
}
