/*
 * Shows CardPickerDialog over a bare Activity with two cards. It checks which card is unfolded,
 * that confirming hands back the tapped card through getSelectBean and dismisses the dialog, and
 * that a new picker on the same list unfolds only the first card again. The unfolded flag is kept
 * on the CardBean objects themselves, so it carries from one dialog to the next when the list is
 * shared.
 */
package com.dorvonix.datacubeper.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.ui.activity.OurCardActivityTest;
import com.dorvonix.datacubeper.ui.fragment.AccountFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardPickerDialogTest {

    @Test
    public void startsOnTheFirstCardAndHandsBackThePickedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<CardBean> cards = Arrays.asList(card("6225881234561111", "招商银行"), card("6226611234562222", "光大银行"));
        // A one-slot array lets the anonymous listener store the picked card where the test can
        // read it afterwards.
        final CardBean[] picked = new CardBean[1];
        final CardPickerDialog dialog = new CardPickerDialog(activity, cards, new DialogDealInterface() {
            @Override
            public void sure(android.app.Dialog d) {
                picked[0] = ((CardPickerDialog) d).getSelectBean();
            }

            @Override
            public void cancel(android.app.Dialog d) {
            }
        });
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.show_recycler);
        // The row name is the bank name followed by the card's last four digits in full-width
        // brackets: 6226611234562222 gives "光大银行（2222）".
        assertEquals("光大银行（2222）", AccountFragmentTest.text(list, 1, R.id.show_name));
        assertTrue(cards.get(0).isUnfolded());

        // The first row's view is kept before the click, because the click on row 1 changes the
        // list and makes it lay itself out again.
        android.view.View first = list.findViewHolderForAdapterPosition(0).itemView;
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // a tap or a long-press before the list is laid out again finds no row and is dropped
        first.performClick();
        assertFalse(first.performLongClick());
        // The tap on row 1 moved the unfolding off the first card.
        assertFalse(cards.get(0).isUnfolded());
        OurCardActivityTest.click(dialog.findViewById(R.id.show_sure));
        assertEquals(cards.get(1), picked[0]);
        assertFalse(dialog.isShowing());

        // a new picker on the same list starts on the first card alone
        new CardPickerDialog(activity, cards, null).show();
        assertFalse(cards.get(1).isUnfolded());
    }

    private static CardBean card(String num, String bank) {
        CardBean card = new CardBean();
        card.setBankcard_num(num);
        card.setBankcard_name(bank);
        return card;
    }
}
