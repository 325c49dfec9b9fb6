/*
 * Tests the notices screen: a two-segment bar that switches between the notice page and the system
 * message page, an unread badge counted from ClintDB's message table, paging with load-more, and
 * opening a notice in NewsDetailActivity. Pages are fragments looked up by index, and cell lays a
 * list out before it reads a row's TextView. The segment bar reports its selection only when it is
 * drawn, so draw renders it to a bitmap before any page is expected to load. The other tests check
 * SegmentView on its own, check that counting the badge closes its cursor, and check that a
 * recreated notice page still shows its list.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.others.ClintDB;
import com.dorvonix.datacubeper.others.ClintDBRes;
import com.dorvonix.datacubeper.ui.fragment.NewsDetailActivity;
import com.dorvonix.datacubeper.widget.SegmentView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLooper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    private static View page(NewsActivity activity, int index) {
        return activity.getSupportFragmentManager().getFragments().get(index).getView();
    }

    private static TextView cell(RecyclerView list, int row, int id) {
        list.scrollToPosition(row);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return (TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    /** Draws the segment bar as the screen would (Robolectric draws nothing): it reports its selection when drawn. */
    private static void draw(View segment) {
        // Math.max(1, ...) is needed because a view that was never laid out has zero width or
        // height, and createBitmap refuses a zero size.
        segment.draw(new Canvas(Bitmap.createBitmap(Math.max(1, segment.getWidth()), Math.max(1, segment.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void noticesAreListedPagedAndReadWithTheirBadge() throws Exception {
        TestServer.loggedIn("13800000403");
        ContentValues unread = new ContentValues();   // as a pushed notice would leave it
        unread.put("mess_id", "17");                   // 公告 第1条 in the stand-in's data
        unread.put("read", "0");
        // This unread row is what the badge counts.
        new ClintDB(org.robolectric.RuntimeEnvironment.getApplication()).insertData(ClintDBRes.ClintDBTbName.Tbl_Message, unread);

        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).setup();
        NewsActivity activity = controller.get();
        TextView badge = (TextView) activity.findViewById(R.id.show_mess_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // One unread row gives a badge of 1.
        assertEquals("1", badge.getText().toString());

        View segment = activity.findViewById(R.id.show_seg);
        draw(segment);
        final RecyclerView notices = (RecyclerView) page(activity, 0).findViewById(R.id.show_recycler);
        // The first page holds 10 notices.
        TestServer.await(() -> notices.getAdapter().getItemCount() == 10);
        assertEquals("公告 第1条", cell(notices, 0, R.id.show_title).getText().toString());
        // The unread state comes from the local row stored for notice 17.
        assertEquals("未读", cell(notices, 0, R.id.show_state).getText().toString());

        // load-more brings page 2 of 2; another one asks for nothing more
        RefreshLayout refresh = (RefreshLayout) page(activity, 0).findViewById(R.id.show_refresh);
        refresh.autoLoadmore();
        // 13 = the first page of 10 + the 3 notices on page 2.
        TestServer.await(() -> notices.getAdapter().getItemCount() == 13);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        refresh.autoLoadmore();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The count is still 13: nothing is added after the last page.
        assertEquals(13, notices.getAdapter().getItemCount());

        // The title is read only to lay out row 0, so that its view holder exists for the click.
        cell(notices, 0, R.id.show_title);
        notices.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        NewsDetailActivity shown = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
        assertEquals("公告 第1条", ((TextView) shown.findViewById(R.id.show_title)).getText().toString());
        assertEquals("公告 第1条的内容。", ((TextView) shown.findViewById(R.id.show_mess)).getText().toString());

        // Pausing and resuming counts the unread notices again; opening the notice marked it read,
        // so the badge hides and its state text is empty.
        controller.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals("", cell(notices, 0, R.id.show_state).getText().toString());

        // the second segment shows the system messages
        long now = SystemClock.uptimeMillis();
        // A touch at three quarters of the width lands in the second of the two segments.
        segment.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, segment.getWidth() * 0.75f, 5, 0));
        draw(segment);
        final RecyclerView system = (RecyclerView) page(activity, 1).findViewById(R.id.show_recycler);
        TestServer.await(() -> system.getAdapter().getItemCount() == 3);
        assertEquals("系统消息 第1条", cell(system, 0, R.id.show_title).getText().toString());
    }

    @Test
    public void segmentReportsEachSelectionOnceAndIgnoresTouchesWithoutTitles() {
        SegmentView segment = new SegmentView(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        long now = SystemClock.uptimeMillis();
        // With no titles set, the view does not consume the touch.
        assertFalse(segment.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));

        final int[] reports = new int[1];
        segment.setOnSelectChangeListener((index, view) -> reports[0]++);
        segment.setTitles(new CharSequence[]{"公告", "系统消息"});
        segment.layout(0, 0, 200, 40);
        draw(segment);
        draw(segment);
        // Drawing twice reports only once, because the selection had not changed; setSelect(1)
        // followed by a draw adds the second report.
        assertEquals(1, reports[0]);
        segment.setSelect(1);
        draw(segment);
        assertEquals(2, reports[0]);
    }

    @Test
    public void badgeCountsLeaveNoCursorOpen() {
        TestServer.loggedIn("13800000404");
        // The pause and resume make the screen count its badge a second time, so the count's query
        // runs more than once.
        Robolectric.buildActivity(NewsActivity.class).setup().pause().resume();
        // Garbage collection and finalization are run repeatedly so that CloseGuard records any
        // cursor that was collected without being closed.
        for (int i = 0; i < 3; i++) {
            System.gc();
            System.runFinalization();
        }
        for (Throwable leak : ShadowCloseGuard.getErrors()) {
            StringWriter trace = new StringWriter();
            leak.printStackTrace(new PrintWriter(trace));
            String where = trace.toString();
            // Fails only for a leak whose trace passes through requestNewNum's cursor; any other
            // recorded leak is ignored.
            assertFalse(where, where.contains("Cursor.close") && where.contains("NewsActivity.requestNewNum"));
        }
    }

    @Test
    public void aRecreatedNoticePageKeepsWorking() throws Exception {
        TestServer.loggedIn("13800000409");
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        android.support.v4.app.Fragment notices = activity.getSupportFragmentManager().getFragments().get(0);
        // recreateView rebuilds the fragment's view, and the new view's list must still be
        // visible.
        com.dorvonix.datacubeper.ui.fragment.OldHomeScreensTest.recreateView(activity, notices);
        assertEquals(View.VISIBLE, notices.getView().findViewById(R.id.show_recycler).getVisibility());
    }
}
