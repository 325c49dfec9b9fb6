/*
 * Robolectric tests for SimpleShowActivity, the status page chosen by its "type" extra. Each type
 * shows its own title and either hides the action button or labels it. On the mail page the button
 * leads through PosApplyUploadImageActivity to upload a photo of the user holding the POS device.
 * On the failed-review page it opens the application form again. The record that applicant sets up
 * supplies the courier details and receives the uploaded photo and the new status.
 */
package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.ui.activity.PosScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SimpleShowActivityTest {

    /**
     * Every page gets the same title and message extras; only types 5 and 7 show the message, in
     * show_detail.
     */
    private static SimpleShowActivity page(int type) {
        return Robolectric.buildActivity(SimpleShowActivity.class, new Intent().putExtra("type", type)
                .putExtra("title", "申请开通POS").putExtra("message", "资料不清晰")).setup().get();
    }

    @Test
    public void mailPageShowsTheCourierAndItsButtonUploadsTheHoldingPosPhoto() throws Exception {
        // Status 5 with courier fields: the mail page loads them from the server, so its title is
        // awaited.
        Map<String, Object> record = applicant("13900000921", "tua_status", 5, "kd_company", "顺丰速运", "kd_number", "SF1001");
        SimpleShowActivity mail = page(SimpleShowActivity.Apply_Mail);
        TestServer.await(() -> text(mail, R.id.show_title).equals("POS机邮寄中\n顺丰速运\n快递：SF1001"));

        click(mail.findViewById(R.id.button_submit));
        ShadowActivity.IntentForResult upload = shadowOf(mail).getNextStartedActivityForResult();
        // The upload screen asks only for the holding-POS photo, so its other slot is hidden.
        assertEquals(PosApplyUploadImageActivity.Image_Head_POS, upload.intent.getIntExtra("type", -1));
        PosApplyUploadImageActivity screen = Robolectric.buildActivity(PosApplyUploadImageActivity.class, upload.intent).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.show_negative).getVisibility());
        pickPhoto(screen, R.id.show_position, "pos.png");
        // Saving stores the photo's path on the record and moves the status from 5 to 6.
        assertEquals("保存成功", clickForToast(screen, R.id.show_next));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(((String) record.get("pos_img")).endsWith("pos.png"));
        assertEquals(6, record.get("tua_status"));

        // Delivering the upload screen's OK back to the mail page switches its title to the
        // submitted state.
        shadowOf(mail).receiveResult(upload.intent, Activity.RESULT_OK, null);
        assertEquals("照片提交成功", text(mail, R.id.show_title));
    }

    @Test
    public void eachPageShowsItsState() {
        applicant("13900000922");
        // Rows of {type, expected title, button text or "gone" when the button is hidden}.
        String[][] pages = {{"1", "资料提交成功", "gone"}, {"3", "已经成功开通POS，可在“我的-POS管理 ”查看终端信息和结算信息。", "gone"},
                {"4", "照片提交成功", "gone"}, {"5", "审核不通过", "上传手持POS机照片"}, {"6", "POS开通成功", "gone"},
                {"7", "审核不通过", "重新申请POS"}, {"8", "审核通过", "gone"}};
        for (String[] p : pages) {
            SimpleShowActivity page = page(Integer.parseInt(p[0]));
            assertEquals(p[1], text(page, R.id.show_title));
            View button = page.findViewById(R.id.button_submit);
            assertEquals(p[2], button.getVisibility() == View.GONE ? "gone" : text(page, R.id.button_submit));
            if (p[0].equals("5") || p[0].equals("7")) assertEquals("资料不清晰", text(page, R.id.show_detail));
        }
    }

    @Test
    public void aFailedDataReviewAppliesAgain() {
        applicant("13900000923");
        SimpleShowActivity failed = page(SimpleShowActivity.Apply_Data_Fail);
        // The failed page's button opens PosApplyActivity and finishes itself.
        click(failed.findViewById(R.id.button_submit));
        next(failed, PosApplyActivity.class);
        assertTrue(failed.isFinishing());
    }
}
