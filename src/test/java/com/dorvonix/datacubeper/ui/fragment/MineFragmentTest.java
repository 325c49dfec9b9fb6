/*
 * Drives the mine tab in a single test: the user's name, phone, code, referrer and membership in a
 * sectioned list, the rows that open other screens, a failed avatar upload, and logout. The last
 * tab is selected, the MineFragment is found among the activity's fragments, and the Hands helpers
 * tap rows and read texts. Logout is checked through the started login screen, the finishing
 * activity and a cleared user id. After the screen is destroyed, the test also checks that the
 * fragment is no longer registered with EventBus.
 */
package com.dorvonix.datacubeper.ui.fragment;

import static com.dorvonix.datacubeper.Hands.click;
import static com.dorvonix.datacubeper.Hands.row;
import static com.dorvonix.datacubeper.Hands.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.dorvonix.datacubeper.Hands;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.ui.activity.BaseActivity;
import com.dorvonix.datacubeper.ui.activity.BindPhoneActivity;
import com.dorvonix.datacubeper.ui.activity.ContaceUsActivity;
import com.dorvonix.datacubeper.ui.activity.LoginActivity;
import com.dorvonix.datacubeper.ui.activity.OurMessActivity;
import com.dorvonix.datacubeper.ui.activity.ResetPasActivity;
import com.dorvonix.datacubeper.ui.activity.VertifiedActivityTest;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void mineTabShowsTheUserOpensItsRowsAndLogsOut() throws Exception {
        // A second user acts as referrer. The logged-in user's referrer field holds its code, and
        // the list should show the referrer's nickname.
        User referrer = TestServer.user("13800000390", "x");
        User user = TestServer.loggedIn("13800000391");
        user.referrer = referrer.uniqueCode;
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity main = screen.get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.show_tabLayout);
        // Selects the last tab, the one that holds the mine page.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        MineFragment mine = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MineFragment) mine = (MineFragment) f;
        RecyclerView list = (RecyclerView) mine.getView().findViewById(R.id.show_recycler);
        TestServer.await(() -> text(list, R.id.show_mess).equals("测试用户\n13800000391"));
        assertEquals(user.uniqueCode, text(list, R.id.show_code));
        assertEquals(referrer.nickname, text(list, R.id.show_recommend));
        // The row at position 6 shows the membership level.
        assertEquals("普通会员", text(list.findViewHolderForAdapterPosition(6).itemView, R.id.show_mess));

        // Section 1 rows start at position 2, section 2 rows at 10 (each section after the top has a spacer head).
        Class<?>[] opened = {BindPhoneActivity.class, OurMessActivity.class, ResetPasActivity.class, ContaceUsActivity.class};
        // Rows are paired by index with the four screens above. Each row call is followed by
        // consuming exactly one started intent, so a row that starts nothing fails on a null
        // intent.
        int[] rows = {2, 4, 5, 10};
        for (int i = 0; i < rows.length; i++) {
            row(list, rows[i]);
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // An avatar upload answered with an HTTP error
        File avatar = Hands.picture(new File(Environment.getExternalStorageDirectory(), "avatar.png"), 0);
        VertifiedActivityTest.failingServer();
        mine.takeSuccess(TResult.of(TImage.of(avatar.getPath())));
        TestServer.await(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
        // The normal server comes back before logout, so only the upload meets the failure.
        TestServer.server();

        // Row 12 is logout, which asks for confirmation in a dialog before anything happens.
        row(list, 12);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.show_sure));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(BaseApplication.getUser_id());
        screen.pause().stop().destroy();
        // Destroying the screen must unregister the fragment from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(mine));
    }
}
