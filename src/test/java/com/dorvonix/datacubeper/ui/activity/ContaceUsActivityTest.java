package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.Hands.row;
import static com.dorvonix.datacubeper.Hands.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContaceUsActivityTest {

    @Test
    public void showsTheOrganisationsContactsAndDialsThePhone() throws Exception {
        TestServer.loggedIn("13800000381");

        ContaceUsActivity activity = Robolectric.buildActivity(ContaceUsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.show_recycler);
        TestServer.await(() -> list.getAdapter().getItemCount() == 6);
        // textView1 stays hidden once the list has its items.
        assertFalse(activity.findViewById(R.id.textView1).isShown());

        assertEquals("客服小王：", text(row(list, 1), R.id.show_title));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        assertEquals("tel:4008001234", dial.getDataString());
        row(list, 5);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
