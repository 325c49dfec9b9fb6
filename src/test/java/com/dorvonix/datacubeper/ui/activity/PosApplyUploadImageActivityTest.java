/*
 * Tests the photo upload screen, where the type extra chooses which photo set it fills. Photos
 * picked through pickPhoto are uploaded, and saving writes their paths into the applicant record
 * as comma-separated slots. One test checks the slot order and that the test server serves an
 * uploaded file; the other checks that an HTTP failure gives a toast and leaves no progress dialog
 * showing.
 */
package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.ui.activity.PosScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PosApplyUploadImageActivityTest {

    @Test
    public void pickedAndCroppedPhotosAreUploadedAndSavedInTheirSlots() throws Exception {
        Map<String, Object> record = applicant("13900000902");
        PosApplyUploadImageActivity screen = Robolectric.buildActivity(PosApplyUploadImageActivity.class,
                new Intent().putExtra("type", PosApplyUploadImageActivity.Image_ID)).setup().get();
        pickPhoto(screen, R.id.show_position, "front.png");
        pickPhoto(screen, R.id.show_negative, "back.png");
        // Each pick shows a progress dialog while it uploads; none may still be showing
        // afterwards.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse("a spinner is left showing", d.isShowing());

        assertEquals("保存成功", clickForToast(screen, R.id.show_next));
        assertTrue(screen.isFinishing());
        // The -1 limit keeps trailing empty strings, so "front,back,," yields four slots; a plain
        // split would drop the empty ones.
        String[] slots = ((String) record.get("identity_card_img")).split(",", -1);
        assertEquals(4, slots.length);
        assertTrue(slots[0].endsWith("front.png") && slots[1].endsWith("back.png") && slots[2].isEmpty());
        // A saved slot is a path relative to the server's base URI, and fetching it must return
        // 200.
        HttpURLConnection served = (HttpURLConnection) new URL(TestServer.server().baseUri() + slots[0]).openConnection();
        assertEquals(200, served.getResponseCode());
    }

    @Test
    public void anUploadRefusedWithAnHttpErrorClosesItsSpinner() throws Exception {
        applicant("13900000903");
        PosApplyUploadImageActivity screen = Robolectric.buildActivity(PosApplyUploadImageActivity.class,
                new Intent().putExtra("type", PosApplyUploadImageActivity.Image_Head_POS)).setup().get();
        // The finally brings the working server back even if pickPhoto throws.
        VertifiedActivityTest.failingServer();
        try {
            pickPhoto(screen, R.id.show_position, "pos.png");
        } finally {
            TestServer.server();
        }
        assertEquals("连接超时", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse("a spinner is left showing", d.isShowing());
    }
}
