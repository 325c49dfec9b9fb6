/*
 * Tests opening automatic planning for a card. The screen shows the card set up by
 * PlanScreens.card, and submit is refused for each missing field in turn: CVV2, then validity,
 * then the verification code. The button helper searches a view tree depth-first for a Button with
 * a given text and returns the first match, or null. The test sends a code, submits a wrong one,
 * then submits the code the server last issued to that phone, and expects the screen to finish
 * with the CVV2 saved on the card.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.CardRoutes;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.widget.FillEditView;
import com.dorvonix.datacubeper.widget.FillTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class OpenAutoPlanActivityTest {

    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void openAutomaticPlanningForTheCard() throws Exception {
        User user = TestServer.loggedIn("13800006031");
        // The card expires 20 days from now.
        PlanScreens.card(user, System.currentTimeMillis() + 20 * PlanScreens.DAY);
        org.robolectric.android.controller.ActivityController<OpenAutoPlanActivity> controller = Robolectric.buildActivity(OpenAutoPlanActivity.class).setup();
        OpenAutoPlanActivity activity = controller.get();
        assertEquals("工商银行", ((TextView) activity.findViewById(R.id.text_view_card_bank)).getText().toString());

        activity.findViewById(R.id.button_submit).performClick();
        // With nothing filled in, submit is refused for CVV2 first; validity is checked only once
        // a CVV2 is entered.
        assertEquals("请输入cvv2", ShadowToast.getTextOfLatestToast());
        ((FillEditView) activity.findViewById(R.id.fill_edit_view_cvv2)).setMess("456");
        activity.findViewById(R.id.button_submit).performClick();
        assertEquals("请选择有效期", ShadowToast.getTextOfLatestToast());

        // The validity comes from the year/month picker, starting at this month.
        activity.findViewById(R.id.fill_text_view_validity_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Confirming without moving the picker keeps its starting value, the current month,
        // formatted as yyyy/MM.
        button(picker.getWindow().getDecorView(), "确定").performClick();
        assertEquals(new SimpleDateFormat("yyyy/MM").format(new Date()),
                ((FillTextView) activity.findViewById(R.id.fill_text_view_validity_time)).getMess());

        ((FillEditView) activity.findViewById(R.id.fill_edit_view_phone)).setMess("13900006031");
        activity.findViewById(R.id.text_view_send_code).performClick();
        // String.valueOf turns a null into the text "null", so the wait works before any toast
        // exists.
        TestServer.await(() -> "验证码已发送".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ((FillEditView) activity.findViewById(R.id.fill_edit_view_code)).setMess("000000");
        activity.findViewById(R.id.button_submit).performClick();
        // 000000 is not the code that was sent, so the submit is refused and the screen stays
        // open.
        TestServer.await(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());

        ((FillEditView) activity.findViewById(R.id.fill_edit_view_code)).setMess(TestServer.server().lastCode("13900006031"));
        // As in MemUpgradeActivityTest.tap, the main looper is idled for a second before the next
        // click.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        activity.findViewById(R.id.button_submit).performClick();
        TestServer.await(() -> "开通成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(activity.isFinishing());
        // The CVV2 typed on the screen is saved on the user's first card.
        assertEquals("456", CardRoutes.cards(user).get(0).cvv2);
        // The window goes, as it does after finish, and takes the code countdown's thread with it.
        controller.pause().stop().destroy();
    }
}
