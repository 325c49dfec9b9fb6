/*
 * Robolectric tests for the information screen's two paged article lists, run against the local
 * TestServer. Each test logs a user in, builds InformationActivity, and polls with
 * TestServer.await until network results reach the adapters before it reads any rows. The static
 * helpers work as a pair: list finds a page fragment's RecyclerView, and text lays that list out
 * so the row at a position exists before its TextView is read. The tests follow a row click into
 * WebUrlActivity, drive the load-more footer through a failure and a retry, and destroy the screen
 * while its requests are held.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    /**
     * Depends on the fragment manager listing the pages in order: index 0 is the recommended list
     * and index 1 the latest list, which is how the tests use it.
     */
    static RecyclerView list(InformationActivity activity, int page) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(page);
        return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
    }

    static String text(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        // Robolectric does no layout by itself, so after scrolling the list is measured and laid
        // out in a 480x800 box; without this, findViewHolderForAdapterPosition returns null for a
        // row that was never bound.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        android.view.View row = list.findViewHolderForAdapterPosition(position).itemView;
        // An id of 0 means the row itself is the TextView, which is how the footer rows are read;
        // any other id looks up a child of the row.
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    @Test
    public void articlesOfBothTypesOpenInTheWebPage() throws Exception {
        TestServer.loggedIn("13800000401");
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        assertEquals("最新资讯", activity.getTitle());
        final RecyclerView recommend = list(activity, 0), latest = list(activity, 1);
        // 今日推荐: a first page of 10 rows and the load-more footer; 最新资讯: its 4 rows and the end footer
        TestServer.await(() -> recommend.getAdapter().getItemCount() == 11 && latest.getAdapter().getItemCount() == 5);
        assertEquals("今日推荐 第1条", text(recommend, 0, R.id.text_view_title));
        assertEquals("2023-11-14", text(recommend, 0, R.id.text_view_time));
        assertEquals("没有更多数据了", text(latest, 4, 0));

        // The title is read only to lay out row 3, so that its view holder exists for the click on
        // the next line.
        text(latest, 3, R.id.text_view_title);
        latest.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        WebUrlActivity page = Robolectric.buildActivity(WebUrlActivity.class, web).setup().get();
        assertEquals("最新资讯 第4条", page.getTitle());
        String url = shadowOf((WebView) page.findViewById(R.id.show_web)).getLastLoadedUrl();
        // The URL is built from the server's base URI, so only its prefix and its .html ending are
        // checked.
        assertTrue(url, url.startsWith(TestServer.server().baseUri() + "files/") && url.endsWith(".html"));
    }

    @Test
    public void loadMoreStopsAtTheLastPage() throws Exception {
        TestServer.loggedIn("13800000402");
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        final RecyclerView recommend = list(activity, 0);
        TestServer.await(() -> recommend.getAdapter().getItemCount() == 11);
        VertifiedActivityTest.failingServer();
        text(recommend, 10, 0);       // the footer comes into view: page 2 is asked for, and fails
        TestServer.await(() -> "加载失败，请点我重试".equals(text(recommend, 10, 0)));
        assertEquals("今日推荐 第1条", text(recommend, 0, R.id.text_view_title));
        // The retry below expects page 2 to arrive, so the server must be answering normally again
        // before the footer is tapped.
        TestServer.server();
        text(recommend, 10, 0);
        recommend.findViewHolderForAdapterPosition(10).itemView.performClick();
        text(recommend, 10, 0);
        // The count is 12 article rows plus the end footer; before paging it was 10 rows plus the
        // load-more footer, which is 11.
        TestServer.await(() -> recommend.getAdapter().getItemCount() == 13);
        assertEquals("今日推荐 第12条", text(recommend, 11, R.id.text_view_title));
        assertEquals("没有更多数据了", text(recommend, 12, 0));
    }

    @Test
    public void leavingBeforeTheAnswerIsQuiet() throws Exception {
        TestServer.loggedIn("13800000403");
        CountDownLatch gate = new CountDownLatch(1);
        AtomicInteger hits = VertifiedActivityTest.failingServer(gate);
        ActivityController<InformationActivity> screen = Robolectric.buildActivity(InformationActivity.class).setup();
        // Two hits mean that both lists' first requests have reached the server and are held at
        // the gate, so the answers can only come back after the screen is destroyed.
        TestServer.await(() -> hits.get() == 2);
        screen.pause().stop().destroy();
        gate.countDown();
        assertNull(VertifiedActivityTest.crashIn(() -> {
            // Thirty rounds of a 20 ms sleep followed by running the main looper give the released
            // answers about 600 ms to be delivered; crashIn must return null, meaning nothing was
            // thrown.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            return null;
        }));
        // Leaves a normally answering server in place for the tests that run after this one.
        TestServer.server();
    }
}
