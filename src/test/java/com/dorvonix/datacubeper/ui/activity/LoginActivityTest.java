/*
 * Tests the login screen against TestServer: a user made with TestServer.user types a phone number
 * and password and taps login. On success the screen finishes and starts BaseActivity, and the
 * user's id and key end up in BaseApplication and the phone number under "username"; on a wrong
 * password the server's message is shown as a toast and the screen stays.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.utils.SaveDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Each call builds a fresh LoginActivity, so every test starts from an empty form; the click
     * only starts the request, so callers must wait for its result with TestServer.await.
     */
    private LoginActivity typeAndLogin(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.show_phone)).setText(phone);
        ((TextView) activity.findViewById(R.id.show_password)).setText(password);
        activity.findViewById(R.id.show_login).performClick();
        return activity;
    }

    @Test
    public void loginOpensMainScreenAndKeepsTheUser() throws Exception {
        final User user = TestServer.user("13800000001", "secret1");
        final LoginActivity activity = typeAndLogin("13800000001", "secret1");
        // Finishing is the sign that the login answer was handled.
        TestServer.await(() -> activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.id, BaseApplication.getUser_id());
        assertEquals(user.key, BaseApplication.getKey());
        assertEquals("13800000001", SaveDataUtil.gainStringDataWithKey("username"));
        // The password is not kept after login; it reads back as empty.
        assertEquals("", SaveDataUtil.gainStringDataWithKey("password"));
        // Checks that the started main screen can be built from the intent it was given.
        Robolectric.buildActivity(BaseActivity.class, next).setup();
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        TestServer.user("13800000002", "secret2");
        final LoginActivity activity = typeAndLogin("13800000002", "wrong");
        // A failed login shows itself only as a toast, so the test waits for any toast to appear.
        TestServer.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
