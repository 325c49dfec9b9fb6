package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.ui.activity.MemUpgradeActivityTest.next;
import static com.dorvonix.datacubeper.ui.activity.MemUpgradeActivityTest.tap;
import static com.dorvonix.datacubeper.ui.activity.MemUpgradeActivityTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.ProxyBean;
import com.dorvonix.datacubeper.standin.ShareRoutes;
import com.dorvonix.datacubeper.standin.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApplyActivityTest {

    /**
     * actionStart starts from the host, and next builds the ApplyActivity from the intent the host
     * recorded.
     */
    private ApplyActivity open(LoginActivity host) throws Exception {
        ApplyActivity.actionStart(host);
        return next(host, ApplyActivity.class);
    }

    @Test
    public void proxyApplicationIsSentAndThenUnderReview() throws Exception {
        User user = TestServer.loggedIn("13800000831");
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ApplyActivity apply = open(host);
        assertEquals(View.GONE, apply.findViewById(R.id.upgrade_join_item_view3).getVisibility());
        tap(apply.findViewById(R.id.upgrade_join_item_view2));
        ApplyShowActivity show = next(apply, ApplyShowActivity.class);
        assertEquals("代理商", show.getTitle().toString());
        tap(show.findViewById(R.id.show_submit));
        ApplyProxyActivity form = next(show, ApplyProxyActivity.class);
        AppCompatSpinner type = form.findViewById(R.id.show_type);
        // The type list comes from the server, so the test waits for the spinner's adapter before
        // reading its first item.
        TestServer.await(() -> type.getAdapter() != null);
        assertEquals("代理商", ((ProxyBean) type.getAdapter().getItem(0)).getValue());

        ((TextView) form.findViewById(R.id.show_name)).setText(" 张 三");
        ((TextView) form.findViewById(R.id.show_tel)).setText("13900000000");
        View submit = form.findViewById(R.id.show_submit);
        assertEquals("尚有信息没有填写", toastAfter(submit));
        assertFalse(user.data.containsKey(ShareRoutes.APPLY));

        // Tapping the city field opens a picker dialog; confirming it unchanged fills in its first
        // province and city.
        tap(form.findViewById(R.id.show_city));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("北京市 北京市", ((TextView) form.findViewById(R.id.show_city)).getText().toString());
        assertEquals("申请已提交，请等待审核", toastAfter(submit));
        assertTrue(form.isFinishing());
        Map<?, ?> sent = (Map<?, ?>) user.data.get(ShareRoutes.APPLY);
        assertEquals("3", sent.get("apply_type"));
        // The name was typed as " 张 三"; both the leading and the inner space are gone in what was
        // sent.
        assertEquals("张三", sent.get("username"));
        assertEquals("北京市", sent.get("city"));

        ShadowToast.reset();
        // With an application on record, opening the proxy form again only toasts that it is under
        // review and starts no activity from the host.
        ApplyProxyActivity.actionStart(host, false);
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("您的申请正在审核中", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void proxyFormWithoutItsTypeListIsRefused() throws Exception {
        TestServer.loggedIn("13800000833");
        BaseApplication.setKey("stale");
        ApplyProxyActivity form = Robolectric.buildActivity(ApplyProxyActivity.class).setup().get();
        ((TextView) form.findViewById(R.id.show_name)).setText("张三");
        ((TextView) form.findViewById(R.id.show_tel)).setText("13900000000");
        ((TextView) form.findViewById(R.id.show_city)).setText("北京市 北京市");
        assertEquals("尚有信息没有填写", toastAfter(form.findViewById(R.id.show_submit)));
        assertFalse(form.isFinishing());
    }

    @Test
    public void vipPageColoursTheRewardsAndHasNoButton() throws Exception {
        TestServer.loggedIn("13800000832");
        ApplyActivity apply = open(Robolectric.buildActivity(LoginActivity.class).setup().get());
        tap(apply.findViewById(R.id.upgrade_join_item_view1));
        ApplyShowActivity show = next(apply, ApplyShowActivity.class);
        assertEquals("VIP会员", show.getTitle().toString());
        // The VIP page is for reading only: it has no submit button, and its reward text carries
        // four foreground colour spans.
        assertEquals(View.GONE, show.findViewById(R.id.show_submit).getVisibility());
        Spanned reward = (Spanned) ((TextView) show.findViewById(R.id.textView5)).getText();
        assertEquals(4, reward.getSpans(0, reward.length(), ForegroundColorSpan.class).length);
    }
}
