/*
 * Tests for the gesture lock: setting a pattern in ResGesActivity, being sent to LockActivity when
 * the app comes back from the background, and refusing short, mismatched or wrong patterns.
 * Patterns are drawn with Hands.draw as dot indices, and the saved pattern is read back under the
 * "ges" key as those digits. backAndForth fakes leaving and returning by pausing, stopping,
 * restarting and resuming the main screen, then reports what the application started.
 */
package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.Hands.click;
import static com.dorvonix.datacubeper.Hands.draw;
import static com.dorvonix.datacubeper.Hands.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.andrognito.patternlockview.PatternLockView;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.utils.SaveDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    private static PatternLockView pattern(AppCompatActivity activity) {
        return (PatternLockView) activity.findViewById(R.id.show_pattern);
    }

    /**
     * Reads the status line through the decor view, so the same helper works on both
     * ResGesActivity and LockActivity.
     */
    private static String state(AppCompatActivity activity) {
        return text(activity.getWindow().getDecorView(), R.id.show_state);
    }

    /** The app goes to the background and comes back; returns what the application started. */
    private static Intent backAndForth(ActivityController<?> main) {
        main.pause().stop();
        main.restart().resume();
        // Reads from the application's shadow because the lock screen is started from there; null
        // means that nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void savedGestureLocksTheAppOnItsReturn() {
        TestServer.loggedIn("13800000351");
        ActivityController<BaseActivity> main = Robolectric.buildActivity(BaseActivity.class).setup();
        // No gesture is saved yet, so returning to the app starts nothing.
        assertNull(backAndForth(main));

        ActivityController<ResGesActivity> gesScreen = Robolectric.buildActivity(ResGesActivity.class).setup();
        ResGesActivity ges = gesScreen.get();
        // The same four dots are drawn twice: the first draw asks for confirmation and the second
        // saves the pattern as "0125".
        draw(pattern(ges), 0, 1, 2, 5);
        assertEquals("再次输入手势密码", ges.getSupportActionBar().getTitle());
        draw(pattern(ges), 0, 1, 2, 5);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ges.isFinishing());
        assertEquals("0125", SaveDataUtil.gainStringDataWithKey("ges"));
        // A password is stored here so that the check below can show that locking the app clears
        // it.
        SaveDataUtil.saveMess("password", "secret");
        gesScreen.pause().stop().destroy();

        Intent lock = backAndForth(main);
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        // Coming back to a locked app leaves the saved password empty.
        assertEquals("", SaveDataUtil.gainStringDataWithKey("password"));
        LockActivity activity = Robolectric.buildActivity(LockActivity.class, lock).setup().get();
        draw(pattern(activity), 0, 1, 2, 5);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortOrDifferentPatternsAndWrongGestureAreRefused() {
        ResGesActivity ges = Robolectric.buildActivity(ResGesActivity.class).setup().get();
        // Three dots are one short of the four-dot minimum.
        draw(pattern(ges), 0, 1, 2);
        assertEquals("请至少连接4个点", state(ges));
        // These two four-dot patterns differ only in their last dot, so the confirmation does not
        // match.
        draw(pattern(ges), 0, 4, 8, 7);
        draw(pattern(ges), 0, 4, 8, 5);
        assertEquals("两次手势密码不同", state(ges));
        // Neither refusal finishes the screen or turns on the "lock" state.
        assertFalse(ges.isFinishing() || SaveDataUtil.gainStateWithKey("lock"));

        // The pattern is saved directly so that LockActivity has one to check; the 0,1,2,4 pattern
        // drawn below differs in its last dot.
        SaveDataUtil.saveMess("ges", "0125");
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        draw(pattern(lock), 0, 1, 2, 4);
        assertEquals("密码错误", state(lock));
        assertFalse(lock.isFinishing());
        // The forget button sends the user to login and closes the lock screen.
        click(lock, R.id.show_forget);
        assertEquals(LoginActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }
}
