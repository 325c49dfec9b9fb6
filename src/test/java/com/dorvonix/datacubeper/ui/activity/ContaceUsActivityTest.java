package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.Hands.row;
import static com.dorvonix.datacubeper.Hands.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.AccountRoutes;
import com.dorvonix.datacubeper.standin.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContaceUsActivityTest {

    @Test
    public void showsTheOrganisationsContactsAndDialsThePhone() throws Exception {
        TestServer.loggedIn("13800000381");
        Map<String, List<Object>> contacts = AccountRoutes.contacts(TestServer.server());
        contacts.values().forEach(List::clear);
        contacts.get("tel").add(Json.obj("tel", "4008001234", "name", "客服小王"));
        contacts.get("wechat").add(Json.obj("wechat", "files/none.png", "name", "客服微信"));

        ContaceUsActivity activity = Robolectric.buildActivity(ContaceUsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.show_recycler);
        TestServer.await(() -> list.getAdapter().getItemCount() == 4);

        assertEquals("客服小王：", text(row(list, 1), R.id.show_title));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        row(list, 3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
