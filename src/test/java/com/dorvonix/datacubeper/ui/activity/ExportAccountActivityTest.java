/*
 * Checks that a bank row in ExportAccountActivity opens ExportEachActivity for that bank. The row
 * is found by its adapter position, and the intent its tap starts is built into the next activity,
 * whose title names the bank and whose TabLayout holds two tabs.
 */
package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.ui.fragment.AccountFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExportAccountActivityTest {

    @Test
    public void aBankRowOpensTheBankLoginWithItsKeys() {
        ExportAccountActivity activity = Robolectric.buildActivity(ExportAccountActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.show_recycler);
        // Three import methods, the banks' head, then 中国银行 … 建设银行 (position 7).
        assertEquals("建设银行", AccountFragmentTest.text(list, 7, R.id.show_title));
        // Position 7 must still be the bank checked above, or the wrong bank is opened.
        list.findViewHolderForAdapterPosition(7).itemView.performClick();

        ExportEachActivity each = Robolectric.buildActivity(ExportEachActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("建设银行", each.getTitle().toString());
        TabLayout tabs = each.findViewById(R.id.show_tabLayout);
        assertEquals(2, tabs.getTabCount());
    }
}
