package com.dorvonix.datacubeper.request;

import static org.junit.Assert.assertEquals;

import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RequestSubOtherTest {

    private int state() throws Exception {
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // -1 means no answer yet; failure stores 0, so the wait ends on either callback.
        AtomicInteger state = new AtomicInteger(-1);
        new RequestSubOther().requestDealState(host, true, new DealInterface<RequestSubOther>() {
            @Override
            public void success(RequestSubOther bean) {
                state.set(bean.getState());
            }

            @Override
            public void failure() {
                state.set(0);
            }
        });
        TestServer.await(() -> state.get() != -1);
        return state.get();
    }

    @Test
    public void verifiedFirstThenMember() throws Exception {
        User user = TestServer.loggedIn("13800000811");
        user.vip = true;
        // Verification is checked before membership: a vip who is not verified still gets
        // not_vertify.
        assertEquals(RequestSubOther.not_vertify, state());
        user.verified = true;
        user.vip = false;
        assertEquals(RequestSubOther.not_member, state());
        user.vip = true;
        assertEquals(RequestSubOther.can_deal, state());
    }
}
