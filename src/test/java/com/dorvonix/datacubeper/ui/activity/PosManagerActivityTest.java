/*
 * Covers POS screens reached from outside the checklist. host builds a PosApplyOneActivity only to
 * give actionStart calls an activity to start from. opened seeds a record in tua_status 7, with
 * legal-person, region and account data and an audit failure note, which the management entry
 * accepts. The tests cover the management entry's refusals, its merchant number and a change of
 * the legal person's phone; a refused settlement change submitted again with new card photos; a
 * lead form that refuses a second submission; and the older upload list's navigation.
 */
package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.ui.activity.PosScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.standin.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Screens of other versions: POS management and its changes, the older upload list, the lead form. */
@RunWith(RobolectricTestRunner.class)
public class PosManagerActivityTest {

    private static Activity host() {
        return Robolectric.buildActivity(PosApplyOneActivity.class).setup().get();
    }

    private static Map<String, Object> opened(String phone) {
        return applicant(phone, "tua_status", 7, "faren_name", "张三", "faren_certificate_number", "110101199001011234",
                "faren_phone", "13900000931", "recive_province", "北京市", "recive_city", "北京市",
                "account_number", "6217000010001234567", "account_bank_name", "建设银行", "audit_failure_note", "银行卡照片模糊");
    }

    @Test
    public void managementShowsTheTerminalAndChangesTheLegalPersonsPhone() throws Exception {
        applicant("13900000930");
        Activity host = host();
        PosManagerActivity.actionStart(host);
        // With a fresh record the entry toasts instead of opening the screen; with an expired key
        // it shows the login prompt.
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("尚未申请开通终端", ShadowToast.getTextOfLatestToast());
        BaseApplication.setKey("expired");
        PosManagerActivity.actionStart(host);
        TestServer.await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, Object> record = opened("13900000931");
        PosManagerActivity.actionStart(host);
        // actionStart loads first and only then starts the manager, so the test waits for a
        // started intent.
        TestServer.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        PosManagerActivity manager = next(host, PosManagerActivity.class);
        // The legal person's ID number must not appear in any log line.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg, log.msg.contains("110101199001011234"));
        RecyclerView list = manager.findViewById(R.id.show_recycler);
        // The merchant number is "M" plus the user id zero-padded to eight digits; id 42, for
        // example, shows as M00000042.
        String id = String.format("%08d", Integer.parseInt(TestServer.loggedIn("13900000931").id));
        TestServer.await(() -> ((TextView) row(list, 1).findViewById(R.id.show_mess)).getText().toString().equals("M" + id));

        // Row 7 opens the phone change form, which shows the current phone with its middle four
        // digits starred.
        click(row(list, 7));
        PosUActivity change = next(manager, PosUActivity.class);
        assertEquals("139****0931", text(change, R.id.show_mess));
        assertEquals("尚有数据没有填写", clickForToast(change, R.id.show_submit));
        type(change, R.id.show_input, "13700000001");
        assertEquals("变更成功", clickForToast(change, R.id.show_submit));
        // A successful change is written to faren_phone in the record.
        assertEquals("13700000001", record.get("faren_phone"));
    }

    @Test
    public void refusedSettlementChangeIsSubmittedAgainWithTheNewCardsPhotos() throws Exception {
        opened("13900000932");
        User u = TestServer.loggedIn("13900000932");
        // Type 1 with the old account JSON in mess shows the refused state with the record's
        // audit_failure_note; next opens the settlement change form, which shows the old card
        // number.
        PosUStateActivity state = Robolectric.buildActivity(PosUStateActivity.class,
                new Intent().putExtra("type", 1).putExtra("mess", "{\"account_name\":\"张三\",\"account_number\":\"6217000010001234567\"}")).setup().get();
        TestServer.await(() -> text(state, R.id.textView2).equals("银行卡照片模糊"));
        click(state.findViewById(R.id.show_next));
        PosUSettleActivity settle = next(state, PosUSettleActivity.class);
        assertTrue(text(settle, R.id.show_old).contains("6217000010001234567"));

        newCard(settle, "6222000010001234567");
        assertEquals("尚有信息没有填写", clickForToast(settle, R.id.show_submit));

        // Each pair maps a slot view on the form to the photo type its upload screen must receive;
        // the loop uploads a front and back for both and returns to the form.
        for (int[] slot : new int[][]{{R.id.show_card, PosApplyUploadImageActivity.Image_Card_New},
                {R.id.show_head, PosApplyUploadImageActivity.Image_Head_Card_New}}) {
            click(settle.findViewById(slot[0]));
            PosApplyUploadImageActivity upload = next(settle, PosApplyUploadImageActivity.class);
            assertEquals(slot[1], upload.getIntent().getIntExtra("type", -1));
            pickPhoto(upload, R.id.show_position, "front" + slot[1] + ".png");
            pickPhoto(upload, R.id.show_negative, "back" + slot[1] + ".png");
            click(upload.findViewById(R.id.show_next));
            assertTrue(upload.isFinishing());
        }
        // Submitting reopens the state screen with type 0 and stores the change under
        // pos.settle_change.
        assertEquals("提交成功，请等待审核", clickForToast(settle, R.id.show_submit));
        assertEquals(0, next(settle, PosUStateActivity.class).getIntent().getIntExtra("type", -1));
        Map<?, ?> change = (Map<?, ?>) u.data.get("pos.settle_change");
        assertEquals("建设银行北京西单支行", change.get("deposit_bank"));
        // Uploaded files are stored with a numeric prefix and joined by a comma; per the pattern,
        // only the pair of type number 5 lands in holding_bcard_img.
        assertTrue(((String) change.get("holding_bcard_img")).matches("files/\\d+_front5\\.png,files/\\d+_back5\\.png"));
    }

    @Test
    public void leadFormIsSentOnce() throws Exception {
        applicant("13900000933");
        Activity host = host();
        ApplyPosActivity.actionStart(host);
        TestServer.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        ApplyPosActivity form = next(host, ApplyPosActivity.class);
        // Name and phone alone are refused; the city has to be picked too.
        type(form, R.id.show_name, "李 四");
        type(form, R.id.show_tel, "13900000933");
        assertEquals("尚有信息没有填写", clickForToast(form, R.id.show_submit));
        click(form.findViewById(R.id.show_city));
        confirmDialog();
        assertEquals("申请成功，我们会尽快联系您", clickForToast(form, R.id.show_submit));
        assertTrue(form.isFinishing());

        // Reset so the wait below sees only the toast from the second start.
        ShadowToast.reset();
        // A second start is refused with a toast because the lead was already sent.
        ApplyPosActivity.actionStart(host);
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("您已提交过申请，请等待联系", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderUploadListOpensTheVideoPageAndTheChecklist() {
        applicant("13900000934");
        PosApplyUploadActivity uploads = Robolectric.buildActivity(PosApplyUploadActivity.class).setup().get();
        // Row 4 of the older list opens the video page, and the next button opens the checklist.
        click(row(uploads.findViewById(R.id.show_recycler), 4));
        next(uploads, PosApplyVideoActivity.class);
        click(uploads.findViewById(R.id.show_next));
        next(uploads, PosApplyActivity.class);
    }
}
