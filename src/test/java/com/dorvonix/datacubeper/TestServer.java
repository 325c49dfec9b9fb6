package com.dorvonix.datacubeper;

import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.standin.StandInServer;
import com.dorvonix.datacubeper.standin.User;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Test helper: the stand-in server in this JVM, pointed at by the app's base address, and a wait
 * that idles the main looper until the app has had its answer.
 */
public final class TestServer {

    private static StandInServer server;

    private TestServer() {
    }

    public static StandInServer server() {
        if (server == null) {
            server = new StandInServer(0);
            server.start();
        }
        System.setProperty(RequestHelper.BASE_URI_PROPERTY, server.baseUri());
        return server;
    }

    /** A user registered in the stand-in. */
    public static User user(String mobile, String password) {
        User user = server().users().byMobile(mobile);
        return user != null ? user : server().users().add(mobile, password, "测试用户", "1001");
    }

    /** A user registered in the stand-in and logged in, as a login leaves the app. */
    public static User loggedIn(String mobile) {
        User user = user(mobile, "secret");
        BaseApplication.setUser_id(user.id);
        BaseApplication.setKey(user.key);
        BaseApplication.setUser_mobile(user.mobile);
        return user;
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }
}
