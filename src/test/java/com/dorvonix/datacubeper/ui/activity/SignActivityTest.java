/*
 * Robolectric tests for registration, which runs from LoginActivity through SignActivity and
 * SureMessActivity to BaseActivity. SignActivity checks the SMS code the test server records for
 * the phone. SureMessActivity takes the nickname, the password twice and a referrer's unique code.
 * On success the new user exists on the server and is logged in.
 */
package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.Hands.click;
import static com.dorvonix.datacubeper.Hands.sendCode;
import static com.dorvonix.datacubeper.Hands.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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
public class SignActivityTest {

    @After
    public void stopCountdowns() {
        // Runs after each test to stop the send-code countdowns Hands started.
        Hands.stopCountdowns();
    }

    /**
     * One server instance serves both the recorded SMS codes and the user lookup.
     */
    private final StandInServer server = TestServer.server();

    /** LoginActivity "注册" -> SignActivity with the phone typed and its SMS code sent. */
    private SignActivity openSignWithCode(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.show_sign);
        // SignActivity is built from the intent LoginActivity started on "注册", as a user would
        // reach it.
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(sign, R.id.show_phone, phone);
        sendCode(sign, R.id.show_send_code);
        // Waits until the server has recorded a code for this phone, so lastCode is not null when
        // read.
        TestServer.await(() -> server.lastCode(phone) != null);
        return sign;
    }

    private static Intent next(Activity activity) throws Exception {
        // The sign screens finish once they move on, so the started intent is read only after
        // that.
        TestServer.await(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void registerWithSmsCodeLogsTheNewUserIn() throws Exception {
        User referrer = TestServer.user("13800000310", "x");
        SignActivity sign = openSignWithCode("13800000311");
        type(sign, R.id.show_code, server.lastCode("13800000311"));
        click(sign, R.id.show_next);
        Intent sure = next(sign);
        assertEquals(SureMessActivity.class.getName(), sure.getComponent().getClassName());

        SureMessActivity mess = Robolectric.buildActivity(SureMessActivity.class, sure).setup().get();
        type(mess, R.id.show_mess, "小明");
        type(mess, R.id.show_password, "pw311");
        type(mess, R.id.show_share, "pw311");
        // The referrer's unique code links the new user to it, which is checked below through
        // user.referrer.
        type(mess, R.id.show_code, referrer.uniqueCode);
        click(mess, R.id.show_next);
        assertEquals(BaseActivity.class.getName(), next(mess).getComponent().getClassName());

        User user = server.users().byMobile("13800000311");
        assertEquals("小明", user.nickname);
        assertEquals("pw311", user.password);
        assertEquals(referrer.uniqueCode, user.referrer);
        // The registered user's id is now the app's logged-in user id.
        assertEquals(user.id, BaseApplication.getUser_id());
    }

    @Test
    public void wrongCodeAndIncompleteFormsAreRefused() throws Exception {
        SignActivity sign = openSignWithCode("13800000312");
        // An empty code is refused locally, so the toast is read at once.
        click(sign, R.id.show_next);
        assertEquals("数据没有填写完成", ShadowToast.getTextOfLatestToast());
        // Chooses a code that cannot match the one sent: "111111" if the server happened to send
        // "000000", otherwise "000000".
        type(sign, R.id.show_code, "000000".equals(server.lastCode("13800000312")) ? "111111" : "000000");
        click(sign, R.id.show_next);
        TestServer.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sign.isFinishing());

        // Built without an intent, since only its local form checks are tested here.
        SureMessActivity mess = Robolectric.buildActivity(SureMessActivity.class).setup().get();
        type(mess, R.id.show_mess, "小红");
        type(mess, R.id.show_password, "pw1");
        // The repeated password is still empty, so the form counts as incomplete.
        click(mess, R.id.show_next);
        assertEquals("数据没有填写完成", ShadowToast.getTextOfLatestToast());
        type(mess, R.id.show_share, "pw2");
        click(mess, R.id.show_next);
        assertEquals("两次密码填写不同", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts another screen.
        assertNull(shadowOf(mess).getNextStartedActivity());
    }
}
