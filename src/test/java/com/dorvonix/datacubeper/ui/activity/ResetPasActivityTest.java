/*
 * Robolectric tests for changing the logged-in user's password. typed() fills the old, new and
 * repeated fields on a fresh screen and submits. Empty fields and a mismatched repeat are refused
 * with an immediate toast. A wrong old password is refused only after the server answers, and the
 * stored password is left unchanged.
 */
package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.Hands.click;
import static com.dorvonix.datacubeper.Hands.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasActivityTest {

    /**
     * Each call builds a new activity, so the refusals cannot leak state into one another.
     */
    private ResetPasActivity typed(String old, String pass, String sure) {
        ResetPasActivity activity = Robolectric.buildActivity(ResetPasActivity.class).setup().get();
        type(activity, R.id.show_pas_old, old);
        type(activity, R.id.show_pas_new, pass);
        type(activity, R.id.show_share, sure);
        click(activity, R.id.show_submit);
        return activity;
    }

    @Test
    public void changesThePasswordOfTheLoggedInUser() throws Exception {
        User user = TestServer.loggedIn("13800000331");
        ResetPasActivity activity = typed("secret", "new331", "new331");
        // Success finishes the screen, and the server's user now holds the new password.
        TestServer.await(activity::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("new331", user.password);
    }

    @Test
    public void wrongOldPasswordAndBadEntriesAreRefused() throws Exception {
        User user = TestServer.loggedIn("13800000332");
        // The toast is read without waiting, so this refusal is made before any request is sent.
        ResetPasActivity activity = typed("", "n1", "n1");
        assertEquals("尚有信息没有填写", ShadowToast.getTextOfLatestToast());
        typed("secret", "n1", "n2");
        assertEquals("两次新密码不同", ShadowToast.getTextOfLatestToast());
        // A wrong old password needs the server's answer, so the toast is awaited.
        ResetPasActivity wrong = typed("guess", "n1", "n1");
        TestServer.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No refused attempt finishes its screen, and "secret" is still the password.
        assertFalse(wrong.isFinishing() || activity.isFinishing());
        assertEquals("secret", user.password);
    }
}
