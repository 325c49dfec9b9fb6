package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.Hands.click;
import static com.dorvonix.datacubeper.Hands.sendCode;
import static com.dorvonix.datacubeper.Hands.text;
import static com.dorvonix.datacubeper.Hands.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorvonix.datacubeper.Hands;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.standin.StandInServer;
import com.dorvonix.datacubeper.standin.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    @After
    public void stopCountdowns() {
        Hands.stopCountdowns();
    }

    private final StandInServer server = TestServer.server();

    private BindPhoneActivity openWithCodeSent(String newPhone) throws Exception {
        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        type(activity, R.id.show_phone, newPhone);
        sendCode(activity, R.id.show_send_code);
        TestServer.await(() -> server.lastCode(newPhone) != null);
        return activity;
    }

    @Test
    public void bindsTheNewPhoneAfterItsSmsCode() throws Exception {
        User user = TestServer.loggedIn("13800000341");
        BindPhoneActivity activity = openWithCodeSent("13800000342");
        // The screen loads the current number from the server; waiting for it puts the code entry
        // after the load.
        TestServer.await(() -> "13800000341".equals(text(activity.getWindow().getDecorView(), R.id.show_tel)));
        type(activity, R.id.show_code, server.lastCode("13800000342"));
        click(activity, R.id.show_submit);
        TestServer.await(activity::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000342", user.mobile);
    }

    @Test
    public void missingFieldsWrongCodeAndTakenPhoneAreRefused() throws Exception {
        User user = TestServer.loggedIn("13800000343");
        // Registering 13800000344 first makes it a number that is already taken.
        TestServer.user("13800000344", "x");
        BindPhoneActivity activity = openWithCodeSent("13800000344");
        // Submitting before the code is typed is refused at once, with no wait.
        click(activity, R.id.show_submit);
        assertEquals("有信息未填写", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.show_code, server.lastCode("13800000344"));
        click(activity, R.id.show_submit);
        TestServer.await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        BindPhoneActivity other = openWithCodeSent("13800000345");
        // Appending a digit makes the code certain to differ from the one sent.
        type(other, R.id.show_code, server.lastCode("13800000345") + "1");
        click(other, R.id.show_submit);
        TestServer.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing() || other.isFinishing());
        assertEquals("13800000343", user.mobile);

        // an expired login: the number's request is refused with the server's word
        BaseApplication.setKey("expired");
        Robolectric.buildActivity(BindPhoneActivity.class).setup();
        TestServer.await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
