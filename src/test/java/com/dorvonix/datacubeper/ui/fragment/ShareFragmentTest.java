/*
 * Drives the share tab of the main screen under Robolectric against the in-process TestServer.
 * Each test logs a user in, seeds that user's server-side figures directly on the User object,
 * opens the tab and waits until the fragment's views show them. openShareTab builds BaseActivity,
 * selects the tab titled "分享" and stores the ShareFragment's root view in the shared field share.
 * The text and started helpers read that field, so share must be set first, by openShareTab or
 * directly as the last test does. The tests cover the shown figures, what each tap starts,
 * activation-code creation and a view that is created again.
 */
package com.dorvonix.datacubeper.ui.fragment;

import static com.dorvonix.datacubeper.ui.activity.MemUpgradeActivityTest.tap;
import static com.dorvonix.datacubeper.ui.activity.MemUpgradeActivityTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.ShareRoutes;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.ui.activity.BaseActivity;
import com.dorvonix.datacubeper.ui.activity.MemberActivity;
import com.dorvonix.datacubeper.ui.activity.QrShareActivity;
import com.dorvonix.datacubeper.ui.activity.TransRecordActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.zaaach.citypicker.CityPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {

    /**
     * Set by openShareTab, which the helpers below need. Only selectShareTab and started read it.
     */
    private BaseActivity main;
    /**
     * Root view of the ShareFragment. text and started look up their views here, so a stale value
     * makes them read a view that is no longer shown.
     */
    private View share;

    /** The main screen with the share tab selected. */
    private void openShareTab() {
        // setup() runs the activity through create, start and resume, so its fragments and the tab
        // layout exist before the tab is selected.
        main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        selectShareTab();
        // Picks the fragment by type rather than by tag. If no ShareFragment is attached, share
        // stays null and the first text call throws a NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareFragment) share = f.getView();
        }
    }

    private void selectShareTab() {
        TabLayout tabs = main.findViewById(R.id.show_tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Matches by the visible title, so the tab's position does not matter. String.valueOf
            // turns a null title into "null", so an untitled tab never matches.
            if ("分享".equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
        }
    }

    private String text(int id) {
        // The view must be a TextView. Any other view type throws ClassCastException here.
        return ((TextView) share.findViewById(id)).getText().toString();
    }

    private Intent started(int id) {
        // The intent is taken off the shadow's queue, so each call returns the activity started by
        // this tap. If the tap started nothing, the result is null.
        tap(share.findViewById(id));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void figuresInviteCodeAndEntries() throws Exception {
        User me = TestServer.loggedIn("13800000841");
        me.commission = new BigDecimal("12.50");
        me.fenruns = new BigDecimal("3.20");
        // A second account whose referrer is this user's code and which is marked VIP. The tab
        // should then count it as one VIP and zero common members, as asserted below.
        User vip = TestServer.user("13900000841", "pw");
        vip.referrer = me.uniqueCode;
        vip.vip = true;
        openShareTab();
        // The figures arrive from the server after the tab opens, so the reward text is awaited
        // before the other fields are read.
        TestServer.await(() -> text(R.id.show_reward).equals("12.50"));
        assertEquals("3.20", text(R.id.show_sub_run));
        assertEquals(me.uniqueCode, text(R.id.show_code));
        assertEquals("0", text(R.id.show_common));
        assertEquals("1", text(R.id.show_vip));

        // The commission is raised on the server side only. Switching to the first tab and back
        // must load the figures again, turning the shown reward from 12.50 into 20.00.
        me.commission = new BigDecimal("20.00");
        ((TabLayout) main.findViewById(R.id.show_tabLayout)).getTabAt(0).select();
        selectShareTab();
        TestServer.await(() -> text(R.id.show_reward).equals("20.00"));

        Intent qr = started(R.id.show_qr);
        assertEquals(QrShareActivity.class.getName(), qr.getComponent().getClassName());
        // The QR screen receives the user's own invite code under the "code" extra.
        assertEquals(me.uniqueCode, qr.getStringExtra("code"));
        assertEquals(TransRecordActivity.class.getName(), started(R.id.show_reward).getComponent().getClassName());
        assertEquals(MemberActivity.class.getName(), started(R.id.show_vip).getComponent().getClassName());
        // Besides starting MemberActivity, the VIP tap leaves DataUtil's type set to member_vip.
        assertEquals(MemberActivity.member_vip, DataUtil.getType());

        Intent pick = started(R.id.show_select);
        assertEquals(CityPickerActivity.class.getName(), pick.getComponent().getClassName());
        // Delivers a result to the activity as if CityPickerActivity had returned "杭州". The test
        // expects that name to appear as a toast.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("picked_city", "杭州"));
        assertEquals("杭州", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activationCodesOnlyWhileSomeAreLeft() throws Exception {
        User me = TestServer.loggedIn("13800000842");
        // One activation code is left, so exactly one creation can succeed.
        me.data.put(ShareRoutes.CODES, 1);
        openShareTab();
        TestServer.await(() -> text(R.id.show_left).equals("1"));

        tap(share.findViewById(R.id.show_create));
        // The dialog appears only after the server answers. The wait therefore checks both that a
        // dialog exists and that it already holds the copy button.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.show_copy) != null);
        // Takes the dialog's root view, so the code text and the copy button below are looked up
        // in the same dialog.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.show_code).getRootView();
        String code = ((TextView) dialog.findViewById(R.id.show_code)).getText().toString();
        assertEquals("激活码已复制至剪贴板", toastAfter(dialog.findViewById(R.id.show_copy)));
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        // The server-side count drops from 1 to 0 after one creation.
        assertEquals(0, me.data.get(ShareRoutes.CODES));

        // With no codes left, tapping create again only gives the shortage toast.
        assertEquals("激活码数量不足，请先购买", toastAfter(share.findViewById(R.id.show_create)));
    }

    @Test
    public void aRecreatedViewStillLoadsTheFigures() throws Exception {
        User me = TestServer.loggedIn("13800000843");
        me.commission = new BigDecimal("7.00");
        ShareFragment fragment = new ShareFragment();
        // A plain AppCompatActivity hosts the fragment alone, so only ShareFragment's own view is
        // involved, without BaseActivity's tabs.
        android.support.v7.app.AppCompatActivity host = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        OldHomeScreensTest.recreateView(host, fragment);
        // share must be read again after the view is recreated, because the earlier root view was
        // replaced.
        share = fragment.getView();
        TestServer.await(() -> text(R.id.show_reward).equals("7.00"));
    }
}
