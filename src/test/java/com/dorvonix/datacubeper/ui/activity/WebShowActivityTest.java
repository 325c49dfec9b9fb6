/*
 * Checks that tapping show_protocol on the login screen starts the web page screen, and that its
 * WebView loads the registration agreement from the app's assets. It then opens three agreement
 * pages from the assets and checks that each one contains the text 协议</h3>.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dorvonix.datacubeper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WebShowActivityTest {

    @Test
    public void agreementPagesShipWithTheApp() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.show_protocol).performClick();
        // The intent that the login click queued is handed to a new WebShowActivity, so the page
        // is built exactly as that click would open it.
        WebShowActivity page = Robolectric.buildActivity(WebShowActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/resistrate_agreement.html",
                shadowOf((WebView) page.findViewById(R.id.show_web)).getLastLoadedUrl());
        // the pages named by the login, bill import and credit test screens
        for (String name : new String[]{"resistrate_agreement.html", "authorization_agreement.html", "test_agreement.html"}) {
            try (InputStream in = page.getAssets().open(name)) {
                // The \A delimiter makes Scanner return the whole stream as one token; the page
                // name is the assertion message, so a failure names the page.
                assertTrue(name, new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("协议</h3>"));
            }
        }
    }
}
