/*
 * Runs the password reset that starts from the login screen. ForgetPasActivity sends an SMS code
 * for a phone and checks the typed code, then ResLoginPasLessActivity takes the new password twice
 * and sends it. A normal login with the new password must then reach BaseActivity. The test server
 * records each code it sends, which openWithCodeSent waits for and the tests type back in, and it
 * holds the users set up by phone.
 */
package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.Hands.click;
import static com.dorvonix.datacubeper.Hands.sendCode;
import static com.dorvonix.datacubeper.Hands.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvonix.datacubeper.Hands;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasActivityTest {

    @After
    public void stopCountdowns() {
        // Runs after every test, stopping through Hands the countdowns that the code-sending taps
        // leave running.
        Hands.stopCountdowns();
    }

    /**
     * One server handle per test instance, used to read sent codes and stored passwords.
     */
    private final StandInServer server = TestServer.server();

    private ForgetPasActivity openWithCodeSent(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.show_forget);
        ForgetPasActivity forget = Robolectric.buildActivity(ForgetPasActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(forget, R.id.show_tel, phone);
        sendCode(forget, R.id.show_send);
        // Returns only once the server holds a code for this phone, so callers can type it back
        // straight away.
        TestServer.await(() -> server.lastCode(phone) != null);
        return forget;
    }

    @Test
    public void newPasswordAfterSmsCodeLogsIn() throws Exception {
        TestServer.user("13800000321", "old321");
        ForgetPasActivity forget = openWithCodeSent("13800000321");
        type(forget, R.id.show_code, server.lastCode("13800000321"));
        click(forget, R.id.show_submit);
        Intent reset = shadowOf(forget).getNextStartedActivity();
        assertEquals(ResLoginPasLessActivity.class.getName(), reset.getComponent().getClassName());

        ResLoginPasLessActivity less = Robolectric.buildActivity(ResLoginPasLessActivity.class, reset).setup().get();
        type(less, R.id.show_pas_new, "new321");
        type(less, R.id.show_share, "new321");
        click(less, R.id.show_submit);
        // The activity finishes once the new password has been sent; the login below then proves
        // the server stored it.
        TestServer.await(less::isFinishing);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.show_phone, "13800000321");
        type(login, R.id.show_password, "new321");
        click(login, R.id.show_login);
        TestServer.await(login::isFinishing);
        assertEquals(BaseActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeUnknownPhoneAndDifferentPasswordsAreRefused() throws Exception {
        ForgetPasActivity unknown = Robolectric.buildActivity(ForgetPasActivity.class).setup().get();
        type(unknown, R.id.show_tel, "13800000320");
        sendCode(unknown, R.id.show_send);
        // No user exists for this phone, so sending the code ends in the 该手机号未注册 toast.
        TestServer.await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

        TestServer.user("13800000322", "old322");
        ForgetPasActivity forget = openWithCodeSent("13800000322");
        // The sent code with a 9 appended never equals the sent code. The refusal is immediate, so
        // the toast is read without awaiting.
        type(forget, R.id.show_code, server.lastCode("13800000322") + "9");
        click(forget, R.id.show_submit);
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());

        ResLoginPasLessActivity less = Robolectric.buildActivity(ResLoginPasLessActivity.class).setup().get();
        type(less, R.id.show_pas_new, "a1");
        click(less, R.id.show_submit);
        assertEquals("尚有信息没有填写", ShadowToast.getTextOfLatestToast());
        type(less, R.id.show_share, "a2");
        click(less, R.id.show_submit);
        assertEquals("两次新密码不同", ShadowToast.getTextOfLatestToast());
        // None of the refused steps changed the stored password.
        assertEquals("old322", server.users().byMobile("13800000322").password);
    }
}
