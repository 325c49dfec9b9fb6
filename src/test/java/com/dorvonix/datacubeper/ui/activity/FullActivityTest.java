/*
 * Checks where the tiles of FullActivity's grid lead. tap clicks a tile, waits until an activity
 * start is pending and takes it, so each tapped tile is expected to start a screen; name strips
 * the package from the class. The POS tile is followed through three states of the user on the
 * server: not VIP, VIP with tua_status 3, and tua_status 4. The user record is changed between
 * taps to reach each state.
 */
package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.ui.fragment.OldHomeScreensTest.row;
import static com.dorvonix.datacubeper.ui.fragment.OldHomeScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.PosRoutes;
import com.dorvonix.datacubeper.standin.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FullActivityTest {

    /** Taps the tile and returns the screen it opened, once opened (some screens fetch first). */
    public static Intent tap(final Activity activity, RecyclerView tiles, int position) throws Exception {
        row(tiles, position).performClick();
        // peek leaves the intent in place, so the wait does not consume it. getNextStartedActivity
        // then takes it, leaving the queue empty for the next tap.
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String name(Intent intent) {
        // The greedy .*\. removes everything through the last dot, so
        // com.dorvonix.datacubeper.ui.activity.QrShareActivity becomes QrShareActivity.
        return intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void gridOpensItsScreens() throws Exception {
        TestServer.loggedIn("13800000406");
        FullActivity full = Robolectric.buildActivity(FullActivity.class).setup().get();
        assertEquals("全部", full.getTitle());
        RecyclerView tiles = (RecyclerView) full.findViewById(R.id.show_recycler);
        assertEquals("二维码", text(row(tiles, 2), R.id.show_title));
        assertEquals("QrShareActivity", name(tap(full, tiles, 2)));
        assertEquals("DesignActivity", name(tap(full, tiles, 4)));
        assertEquals("VertifiedActivity", name(tap(full, tiles, 5)));
        assertEquals("ApplyActivity", name(tap(full, tiles, 6)));
        // Tiles 8 and 12 are told apart by their title extra, not by class.
        Intent loans = tap(full, tiles, 8);
        assertEquals("贷款专区", loans.getStringExtra("title"));
        assertEquals("一键办卡", tap(full, tiles, 12).getStringExtra("title"));
        row(tiles, 9).performClick();
        // The earlier taps already took their intents, so null here means tile 9 started nothing
        // and only showed 未开放.
        assertEquals(null, shadowOf(full).getNextStartedActivity());
        assertEquals("未开放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void posTileRoutesByTheApplyStatus() throws Exception {
        User user = TestServer.loggedIn("13800000407");
        final FullActivity full = Robolectric.buildActivity(FullActivity.class).setup().get();
        final RecyclerView tiles = (RecyclerView) full.findViewById(R.id.show_recycler);

        // not a VIP: the dialog sends the user to the upgrade
        row(tiles, 7).performClick();
        TestServer.await(() -> full.getSupportFragmentManager().findFragmentByTag("HomeFragment") != null);
        DialogFragment dialog = (DialogFragment) full.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        // Runs the pending fragment transactions so the dialog fragment's Dialog exists before its
        // views are read.
        full.getSupportFragmentManager().executePendingTransactions();
        assertEquals("请先升级落地POS", ((TextView) dialog.getDialog().findViewById(R.id.text_view_message)).getText().toString());
        dialog.getDialog().findViewById(R.id.text_view_ok).performClick();
        TestServer.await(() -> shadowOf(full).peekNextStartedActivity() != null);
        assertEquals("MemUpgradeActivity", name(shadowOf(full).getNextStartedActivity()));

        // The user and its POS record are changed on the server between taps, so the next tap sees
        // the new state.
        user.vip = true;
        PosRoutes.record(user).put("tua_status", 3);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);     // a later tap, not a double tap
        row(tiles, 7).performClick();
        TestServer.await(() -> shadowOf(full).peekNextStartedActivity() != null);
        Intent fail = shadowOf(full).getNextStartedActivity();
        assertEquals("SimpleShowActivity", name(fail));
        // With tua_status 3 the screen is SimpleShowActivity with type Apply_Data_Fail; -1 is only
        // the fallback if the extra is missing.
        assertEquals(SimpleShowActivity.Apply_Data_Fail, fail.getIntExtra("type", -1));

        PosRoutes.record(user).put("tua_status", 4);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row(tiles, 7).performClick();
        TestServer.await(() -> "审核关闭，不允许申请".equals(ShadowToast.getTextOfLatestToast()));
        // tua_status 4 shows a toast and starts nothing.
        assertEquals(null, shadowOf(full).getNextStartedActivity());
    }
}
