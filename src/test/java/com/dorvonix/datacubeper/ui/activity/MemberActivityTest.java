/*
 * Tests the member list screen, opened through MemberActivity.actionStart for one member level,
 * using users the test registers under the logged-in user's unique code. The adapter has a head
 * row, so rows subtracts one. One test pages through the common members 20 at a time, across a
 * failed load-more, and then lists the VIP members; the other uses a stale key and expects the
 * no-data image.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.standin.User;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    private static MemberActivity open(int type) {
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MemberActivity.actionStart(host, type);
        return Robolectric.buildActivity(MemberActivity.class, org.robolectric.Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static int rows(MemberActivity a) {
        return ((RecyclerView) a.findViewById(R.id.show_recycler)).getAdapter().getItemCount() - 1; // less the head row
    }

    @Test
    public void membersByLevelInPages() throws Exception {
        User me = TestServer.loggedIn("13800000821");
        // Registers 26 referred users, phone numbers ending 810 to 835; only the last one is VIP,
        // which gives 25 common members and 1 VIP member.
        for (int i = 0; i < 26; i++) {
            User m = TestServer.user("139000008" + (10 + i), "pw");
            m.referrer = me.uniqueCode;
            m.vip = i == 25;
        }
        MemberActivity common = open(MemberActivity.member_common);
        assertEquals("普通会员", common.getTitle().toString());
        // The first page holds 20 of the 25 common members.
        TestServer.await(() -> rows(common) == 20);
        // Page 2 fails once and is asked for again on the next load-more.
        SmartRefreshLayout refresh = common.findViewById(R.id.show_refresh);
        TransRecordActivityTest.loadMoreOffline(refresh);
        refresh.autoLoadmore();
        // The retried page brings the other 5, so 20 + 5 = 25.
        TestServer.await(() -> rows(common) == 25);

        MemberActivity vip = open(MemberActivity.member_vip);
        assertEquals("VIP会员", vip.getTitle().toString());
        TestServer.await(() -> rows(vip) == 1);
    }

    @Test
    public void refusedEmptyListShowsNoData() throws Exception {
        TestServer.loggedIn("13800000822");
        // With a stale key the server refuses the list, and the empty result shows an image; a
        // drawable appearing in show_img is what the test waits for.
        BaseApplication.setKey("stale");
        MemberActivity a = open(MemberActivity.member_common);
        ImageView img = a.findViewById(R.id.show_img);
        TestServer.await(() -> img.getDrawable() != null);
    }
}
