/*
 * Tests the POS application checklist and the forms it opens, through the PosScreens helpers. The
 * checklist has six rows under two section heads and a submit footer, and a row's icon is the done
 * mark only when every record key behind it is filled. The main test fills the mail, terminal and
 * settlement forms, writes photo paths into the applicant record directly and resumes to reload
 * the marks. It then checks that submit refuses an incomplete photo set, and that a full set sets
 * tua_status to 1 and opens the audit page. The other tests check partly filled records and the
 * regions the forms send.
 */
package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.ui.activity.PosScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.utils.DataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PosApplyActivityTest {

    /** Adapter positions of the six rows: section heads at 0 and 4, the footer at 8. */
    private static final int[] ROWS = {1, 2, 3, 5, 6, 7};

    /** Waits until the six rows show these marks (done or not). */
    static void awaitMarks(Activity checklist, String expected) throws Exception {
        // Compares against the list's toString, such as "[true, false, ...]", so expected is
        // written in that form; polling covers the asynchronous load.
        TestServer.await(() -> marks(checklist).toString().equals(expected));
    }

    private static List<Boolean> marks(Activity checklist) {
        RecyclerView list = checklist.findViewById(R.id.show_recycler);
        List<Boolean> marks = new ArrayList<>();
        for (int p : ROWS) {
            ImageView img = row(list, p).findViewById(R.id.show_img);
            // A row counts as done only when its image was created from icon_next_yes; any other
            // drawable counts as not done.
            marks.add(shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.icon_next_yes);
        }
        return marks;
    }

    @Test
    public void formsFillTheChecklistAndTheSubmitStartsTheAudit() throws Exception {
        Map<String, Object> record = applicant("13900000901");
        // Presets the name the settlement form later shows as the account holder.
        DataUtil.setMess("张三");
        ActivityController<PosApplyActivity> controller = Robolectric.buildActivity(PosApplyActivity.class).setup();
        PosApplyActivity checklist = controller.get();
        TestServer.await(() -> checklist.findViewById(R.id.show_load).getVisibility() == View.GONE);
        awaitMarks(checklist, "[false, false, false, false, false, false]");
        RecyclerView list = checklist.findViewById(R.id.show_recycler);

        click(row(list, 1));
        PosMailActivity mail = next(checklist, PosMailActivity.class);
        // The mail form refuses an empty submit, then saves and finishes once name, phone and
        // address are typed.
        assertEquals("尚有信息没有填写", clickForToast(mail, R.id.show_submit));
        type(mail, R.id.show_name, "张三");
        type(mail, R.id.show_tel, "13900000901");
        type(mail, R.id.show_address, "北京市西城区一号");
        assertEquals("保存成功", clickForToast(mail, R.id.show_submit));
        assertTrue(mail.isFinishing());

        click(row(list, 2));
        PosTermActivity term = next(checklist, PosTermActivity.class);
        type(term, R.id.show_name, "张三");
        type(term, R.id.show_num, "110101199001011234");
        type(term, R.id.show_tel, "13900000901");
        type(term, R.id.input_address, "西单大街1号");
        // Confirming the area dialog as it opens fills the area with 北京市 北京市.
        click(term.findViewById(R.id.input_area));
        confirmDialog();
        assertEquals("北京市 北京市", text(term, R.id.text_view_area));
        assertEquals("保存成功", clickForToast(term, R.id.show_submit));

        click(row(list, 3));
        PosSettleActivity settle = next(checklist, PosSettleActivity.class);
        assertEquals("张三", ((com.dorvonix.datacubeper.widget.Input2View) settle.findViewById(R.id.show_name)).mess());
        // After the new card number, the form fills the bank-code field from it (105100000017
        // here), and saving stores the branch name in deposit_bank.
        newCard(settle, "6217000010001234567");
        assertEquals("105100000017", ((com.dorvonix.datacubeper.widget.Input2View) settle.findViewById(R.id.show_link)).mess());
        assertEquals("保存成功", clickForToast(settle, R.id.show_submit));
        assertEquals("建设银行北京西单支行", record.get("deposit_bank"));

        // the photos, as the upload screen saves them (its own test); the bank card's back is missing
        record.put("identity_card_img", "files/a.png,files/b.png,files/c.png,");
        record.put("bank_card_img", "files/d.png,,,");
        // Resuming reloads the record, so the marks reflect both the forms' saves and these direct
        // edits.
        controller.pause().resume();
        awaitMarks(checklist, "[true, true, true, true, true, false]");
        // The submit button lives in the footer row at position 8.
        View submit = row(list, 8).findViewById(R.id.show_submit);
        assertEquals("照片尚未上传完整", clickForToast(submit));
        // The refused submit leaves tua_status at 0.
        assertEquals(0, record.get("tua_status"));

        // Filling the bank card's second slot completes the photos: submit then sets tua_status to
        // 1, finishes the checklist and opens SimpleShowActivity with type Apply_Audit.
        record.put("bank_card_img", "files/d.png,files/e.png,,");
        click(submit);
        TestServer.await(checklist::isFinishing);
        Intent audit = shadowOf(checklist).getNextStartedActivity();
        assertEquals(SimpleShowActivity.class.getName(), audit.getComponent().getClassName());
        assertEquals(SimpleShowActivity.Apply_Audit, audit.getIntExtra("type", -1));
        assertEquals(1, record.get("tua_status"));
    }

    @Test
    public void aRowIsDoneOnlyWhenAllItsKeysAreFilled() throws Exception {
        // The empty recive_phone and the identity photo string with an empty first slot leave
        // their rows undone, while a bank card string with just its two filled slots still counts
        // as done.
        applicant("13900000904", "recive_name", "张三", "recive_phone", "", "recive_addr", "北京",
                "faren_name", "张三", "faren_certificate_number", "1101", "faren_phone", "139", "recive_province", "北京市",
                "recive_city", "北京市", "recive_manage_addr", "西单", "account_number", "6217", "account_bank_name", "建设银行",
                "deposit_bank", "西单支行", "deposit_province", "北京市", "deposit_city", "北京市",
                "identity_card_img", ",files/b.png,files/c.png", "bank_card_img", "files/d.png,files/e.png");
        PosApplyActivity checklist = Robolectric.buildActivity(PosApplyActivity.class).setup().get();
        awaitMarks(checklist, "[false, true, false, false, true, true]");
    }

    @Test
    public void savedRegionsAreTheOnesTheFormsSend() throws Exception {
        Map<String, Object> record = applicant("13900000905", "faren_name", "张三", "faren_certificate_number", "110101199001011234",
                "faren_phone", "13900000905", "recive_province", "北京市", "recive_city", "北京市", "recive_manage_addr", "西单大街1号",
                "account_number", "6217000010001234567", "account_bank_name", "建设银行", "deposit_bank", "建设银行北京西单支行",
                "deposit_province", "北京市", "deposit_city", "北京市", "tua_cnaps", "105100000017");
        PosTermActivity term = Robolectric.buildActivity(PosTermActivity.class).setup().get();
        // Saved regions show joined by "-", and saving sends the province back unchanged.
        TestServer.await(() -> text(term, R.id.text_view_area).equals("北京市-北京市"));
        assertEquals("保存成功", clickForToast(term, R.id.show_submit));
        assertEquals("北京市", record.get("recive_province"));

        PosSettleActivity settle = Robolectric.buildActivity(PosSettleActivity.class).setup().get();
        // Waits for the saved bank to load; the branch picker opened by show_sub then gets the
        // saved deposit province and city as extras.
        TestServer.await(() -> ((com.dorvonix.datacubeper.widget.Input2View) settle.findViewById(R.id.show_bank)).mess().equals("建设银行"));
        click(settle.findViewById(R.id.show_sub));
        Intent branches = shadowOf(settle).getNextStartedActivityForResult().intent;
        assertEquals("北京市", branches.getStringExtra("deposit_province"));
        assertEquals("北京市", branches.getStringExtra("deposit_city"));
    }
}
