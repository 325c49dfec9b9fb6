/*
 * Checks, under Robolectric, that the manifest routes the push-message broadcast action to
 * MessageReceiver and that delivering one makes the receiver log under its own tag. sendBroadcast
 * only queues the intent on the main looper, so the looper is idled before the log is read.
 */
package com.dorvonix.datacubeper.others;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    @Test
    public void pushBroadcastsReachTheReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName());
        // get(0) needs at least one matching receiver; an empty list throws here, before the class
        // name is compared.
        ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(push, 0).get(0);
        assertEquals(MessageReceiver.class.getName(), receiver.activityInfo.name);
        app.sendBroadcast(push.putExtra("content", "hello"));
        ShadowLooper.idleMainLooper();
        assertEquals("onTextMessage: ", ShadowLog.getLogsForTag("MessageReceiver").get(0).msg);
    }
}
