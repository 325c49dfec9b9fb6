package com.dorvonix.datacubeper.others;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    @Test
    public void pushBroadcastsReachTheReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName());
        ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(push, 0).get(0);
        assertEquals(MessageReceiver.class.getName(), receiver.activityInfo.name);
    }
}
