/*
 * Drives the Alipay account screen under Robolectric against the test server. One test walks the
 * empty state, the bind form with its missing-field check, the account reloaded on resume and the
 * confirmed unbind. Another checks that a failed unbind hides its progress dialog and keeps the
 * screen open, and the third checks the offline path. Each test first logs a fresh user in through
 * TestServer, then polls toasts or view state with TestServer.await, because the screen's requests
 * finish asynchronously.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.widget.FillEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OurAlipayActivityTest {

    /**
     * Polls until the latest toast text equals text, so a test can wait for a response whose only
     * visible sign is a toast.
     */
    static void awaitToast(String text) throws Exception {
        TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addThenUnbindTheAlipayAccount() throws Exception {
        User user = TestServer.loggedIn("13800000701");
        ActivityController<OurAlipayActivity> controller = Robolectric.buildActivity(OurAlipayActivity.class).setup();
        OurAlipayActivity mine = controller.get();
        // For a fresh user the load finds no account, which the screen reports with this toast and
        // by hiding the account field.
        awaitToast("尚未绑定支付宝");
        assertEquals(View.GONE, mine.findViewById(R.id.show_account).getVisibility());

        // Menu item 1 opens the bind form; Robolectric does not launch it, so the started intent
        // is read from the shadow and the form is built from it.
        shadowOf(mine).clickMenuItem(1);
        Intent bind = shadowOf(mine).getNextStartedActivity();
        assertEquals(BindAlipayActivity.class.getName(), bind.getComponent().getClassName());
        BindAlipayActivity form = Robolectric.buildActivity(BindAlipayActivity.class, bind).setup().get();
        ((FillEditView) form.findViewById(R.id.show_account)).setMess("pay@example.com");
        form.findViewById(R.id.show_submit).performClick();
        // Submitting with only the account filled is refused at once with a toast, before any
        // request.
        assertEquals("尚有信息没有填写", ShadowToast.getTextOfLatestToast());
        ((FillEditView) form.findViewById(R.id.show_name)).setMess("张三");
        // Lets a second pass on the main looper's clock between the two submit clicks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        form.findViewById(R.id.show_submit).performClick();
        // The form finishes itself on a successful bind, so isFinishing marks the end of the
        // request.
        TestServer.await(form::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        // The account field only turns visible after this pause and resume, which is what makes
        // the screen load the new binding.
        controller.pause().resume();
        TestServer.await(() -> mine.findViewById(R.id.show_account).getVisibility() == View.VISIBLE);
        assertEquals("pay@example.com", ((FillEditView) mine.findViewById(R.id.show_account)).getText());
        assertEquals("张三", ((FillEditView) mine.findViewById(R.id.show_name)).getText());

        // Menu item 2 asks for confirmation in a dialog; its sure button sends the unbind, after
        // which the screen finishes, the user's wallet.alipay entry is gone and the dialog is
        // closed.
        shadowOf(mine).clickMenuItem(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.show_sure).performClick();
        TestServer.await(mine::isFinishing);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertNull(user.data.get("wallet.alipay"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedUnbindClosesItsSpinner() throws Exception {
        User user = TestServer.loggedIn("13800000702");
        // Seeds a bound account directly in the user's data, so the load on setup finds it and
        // toasts 成功.
        user.data.put("wallet.alipay", com.dorvonix.datacubeper.standin.Json.obj("account", "a@b.c", "realName", "李四"));
        OurAlipayActivity mine = Robolectric.buildActivity(OurAlipayActivity.class).setup().get();
        awaitToast("成功");
        // Removing the account after the load makes the coming unbind fail, which the screen
        // reports with the not-bound toast.
        user.data.remove("wallet.alipay");

        shadowOf(mine).clickMenuItem(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.show_sure).performClick();
        // After the confirmation the latest dialog is the progress spinner: it must show while the
        // request runs, be hidden once the failure toast arrives, and leave the screen open.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        awaitToast("尚未绑定支付宝");
        assertFalse(spinner.isShowing());
        assertFalse(mine.isFinishing());
    }

    @Test
    public void offlineTheSpinnerGivesWayToTheEmptyState() {
        TestServer.loggedIn("13800000703");
        // With no active network the screen toasts during setup, with no waiting needed, and hides
        // the loading view instead of leaving it spinning.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OurAlipayActivity mine = Robolectric.buildActivity(OurAlipayActivity.class).setup().get();
        assertEquals("没有网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, mine.findViewById(R.id.show_load).getVisibility());
    }
}
