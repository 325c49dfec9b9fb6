/*
 * Drives the account tab of the main screen after login: a list of credit cards under a head of
 * counters, adding a card, deleting one by long press, and uploading an avatar. Each test seeds a
 * logged-in user's cards and operations through CardRoutes and PlanRoutes, builds BaseActivity,
 * and calls openAccount, which finds the AccountFragment and waits for its list. The static
 * helpers text, row, dialogButton and pickItem lay rows out and tap dialogs. openAccount is called
 * again after anything that reloads the list, because it is the step that waits for the new rows.
 */
package com.dorvonix.datacubeper.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.CardRoutes;
import com.dorvonix.datacubeper.standin.PlanRoutes;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.ui.activity.AddCardActivity;
import com.dorvonix.datacubeper.ui.activity.BaseActivity;
import com.dorvonix.datacubeper.ui.activity.BillActivity;
import com.dorvonix.datacubeper.ui.activity.DesignActivity;
import com.dorvonix.datacubeper.ui.activity.DesignSureActivity;
import com.dorvonix.datacubeper.ui.activity.OurCardActivityTest;
import com.dorvonix.datacubeper.ui.activity.VertifiedActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    /** The main screen after login, with the account tab's cards loaded. */
    public static AccountFragment openAccount(ActivityController<BaseActivity> controller, int rows) throws Exception {
        // Keeps the last AccountFragment among the activity's fragments; if none is attached,
        // fragment stays null and the next line throws NullPointerException.
        AccountFragment fragment = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments())
            if (f instanceof AccountFragment) fragment = (AccountFragment) f;
        RecyclerView list = fragment.getView().findViewById(R.id.show_recycler);
        // The adapter holds one head plus one row per card, so rows = 2 waits for 3 items. It also
        // waits until the head's show_mess text stops starting with "-", the form the check treats
        // as not yet filled in.
        TestServer.await(() -> list.getAdapter().getItemCount() == rows + 1
                && !text(list, 0, R.id.show_mess).startsWith("-"));
        return fragment;
    }

    /** A text of the list's view at that position (0 is the counters' head), laid out first. */
    public static String text(RecyclerView list, int position, int id) {
        // Measures exactly 1080 by 5000 pixels so every row of these short lists is laid out and
        // gets a view holder; a position with no holder returns an empty string instead of
        // throwing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Calls text only for its layout step and then returns the bound row; unlike text, a position
     * with no holder throws NullPointerException here.
     */
    public static View row(AccountFragment fragment, int position) {
        RecyclerView list = fragment.getView().findViewById(R.id.show_recycler);
        text(list, position, R.id.show_mess);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the button with that text in the latest dialog (time picker, alert). */
    public static void dialogButton(String label) {
        // Collects every view in the latest dialog's window whose text matches the label and
        // clicks the first; with no match, get(0) throws IndexOutOfBoundsException.
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void listsPlannableCardsFirstWithTheCounters() throws Exception {
        // Seeds two cards, the first marked repaid, and one operation timed now in seconds, so the
        // head should read 1 today, 2 cards, 1 repaid and 1 not repaid.
        User user = TestServer.loggedIn("13800050101");
        user.trueName = "李四";
        CardRoutes.addCard(user, "6222021234560001", "工商银行", "李四", "13900050101", 5, 25, "", 0).repaid = true;
        CardRoutes.addCard(user, "6225881234560002", "招商银行", "李四", "13900050101", 10, 28, "123", 1900000000L);
        PlanRoutes.Op op = new PlanRoutes.Op();
        op.time = System.currentTimeMillis() / 1000;
        PlanRoutes.ops(user).add(op);
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        AccountFragment fragment = openAccount(controller, 2);
        RecyclerView list = fragment.getView().findViewById(R.id.show_recycler);

        // The unrepaid card is listed first at position 1 and the repaid one at 2, even though the
        // repaid card was added first.
        assertEquals(" [0002]", text(list, 1, R.id.show_mess));
        assertEquals(View.VISIBLE, row(fragment, 1).findViewById(R.id.show_manager).getVisibility());
        assertEquals(" [0001]", text(list, 2, R.id.show_mess));
        assertEquals("已经还清", text(list, 2, R.id.show_back));
        // Only the unrepaid card shows the manager button.
        assertEquals(View.GONE, row(fragment, 2).findViewById(R.id.show_manager).getVisibility());
        assertEquals("1\n今日操作", text(list, 0, R.id.show_today));
        assertEquals("2\n卡片数", text(list, 0, R.id.show_mess));
        assertEquals("1\n已还清", text(list, 0, R.id.show_back_yes));
        assertEquals("1\n未还款", text(list, 0, R.id.show_back_no));

        // A row tap, the manager button and the head's today counter each start a different
        // screen; getNextStartedActivity consumes the intent, so each assertion sees only the
        // intent of its own click.
        row(fragment, 1).performClick();
        assertEquals(BillActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        OurCardActivityTest.click(row(fragment, 1).findViewById(R.id.show_manager));
        assertEquals(DesignSureActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        OurCardActivityTest.click(row(fragment, 0).findViewById(R.id.show_today));
        assertEquals(DesignActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // A long press on the repaid card opens a confirm dialog. Confirming deletes the card, and
        // openAccount with 1 waits for the list to shrink before the user's cards are counted.
        row(fragment, 2).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.show_sure).performClick();
        openAccount(controller, 1);
        assertEquals(1, CardRoutes.cards(user).size());
    }

    @Test
    public void keepsItsCardsWhenItsViewIsCreatedAgain() throws Exception {
        User user = TestServer.loggedIn("13800050104");
        CardRoutes.addCard(user, "6225881234560004", "招商银行", "李四", "13900050104", 10, 28, "123", 1900000000L);
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        AccountFragment fragment = openAccount(controller, 1);
        // As a pager does with a page it keeps: the view goes and is created anew.
        controller.get().getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        controller.get().getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // After the attach, the fragment builds a new view; openAccount looks it up again and must
        // reach exactly one head and one card row, so a lost or doubled list never satisfies the
        // wait.
        openAccount(controller, 1);
    }

    @Test
    public void addsACreditCardThatThenShowsInTheList() throws Exception {
        // The true name set here is expected to prefill the name field of the add-card form.
        TestServer.loggedIn("13800050102").trueName = "王五";
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        AccountFragment fragment = openAccount(controller, 0);
        OurCardActivityTest.click(fragment.getView().findViewById(R.id.show_add));
        Activity add = Robolectric.buildActivity(AddCardActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        assertEquals("王五", ((com.dorvonix.datacubeper.widget.FillEditView) add.findViewById(R.id.show_name)).getText());

        // Card number and phone code are filled through OurCardActivityTest helpers. The picks
        // then use position 7 for show_account and 25 for show_repay; pickItem counts day 1 as
        // position 0, so these are days 8 and 26.
        OurCardActivityTest.cardAndCode(add, "6226611234567777", "13900050102");
        OurCardActivityTest.fill(add, R.id.show_cvv2, "321");
        for (int id : new int[]{R.id.show_account, R.id.show_repay}) {
            OurCardActivityTest.click(add.findViewById(id));
            pickItem(id == R.id.show_account ? 7 : 25);
        }
        // The period picker is confirmed with its default value.
        OurCardActivityTest.click(add.findViewById(R.id.show_period));
        dialogButton("确定");
        OurCardActivityTest.click(add.findViewById(R.id.show_submit));
        // Submitting is asynchronous, so the test waits for AddCardActivity to finish before it
        // returns to the list.
        TestServer.await(add::isFinishing);

        // Pausing and resuming the main screen makes the account tab reload; openAccount then
        // waits for the one new card row.
        controller.pause().resume();
        fragment = openAccount(controller, 1);
        RecyclerView list = fragment.getView().findViewById(R.id.show_recycler);
        // The test never enters the bank part of this label, yet it is expected to read 光大银行 for
        // this card number.
        assertEquals("王五-光大银行", text(list, 1, R.id.show_bank));
        assertEquals(View.VISIBLE, row(fragment, 1).findViewById(R.id.show_manager).getVisibility());
    }

    /** Taps the item at that position in the list or grid of the latest dialog (day 1 is 0). */
    public static void pickItem(int position) {
        // performItemClick with a null view invokes the list's item click handling for that
        // position and id; if the dialog holds no AbsListView, list returns null and this throws
        // NullPointerException.
        list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, position, position);
    }

    /**
     * Depth-first search from the given view, returning the first AbsListView it meets, such as a
     * ListView or GridView, or null when there is none.
     */
    private static AbsListView list(View view) {
        if (view instanceof AbsListView) return (AbsListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbsListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    @Test
    public void uploadsTheAvatarTakenWithTheCamera() throws Exception {
        User user = TestServer.loggedIn("13800050103");
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        AccountFragment fragment = openAccount(controller, 0);
        OurCardActivityTest.click(fragment.getView().findViewById(R.id.show_img));
        // Tapping the avatar should open a dialog titled 我要上传头像.
        assertEquals("我要上传头像", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.show_title)).getText().toString());
        // The crop hands on to Album/Durban: the cropped file is written as it would be.
        File file = new File(Environment.getExternalStorageDirectory(), "avatar.png");
        // Only the four-byte PNG signature is written, enough to give the upload a file; it is not
        // a full image.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // takeSuccess is called directly with the written file, as if the photo picker had
        // returned it.
        fragment.takeSuccess(TResult.of(TImage.of(file.getPath())));
        TestServer.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server records the upload on the user under a files/ path.
        assertTrue(user.avatar.startsWith("files/"));

        // A failure status (no answer body) shows as a failed upload.
        VertifiedActivityTest.failingServer();
        fragment.takeSuccess(TResult.of(TImage.of(file.getPath())));
        TestServer.await(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));

        // Leaving while an upload is on its way: its answer no longer reaches the gone screen.
        TestServer.server();
        // The toast is reset so that the wait below can succeed only on a toast raised after this
        // third upload starts and the screen is destroyed.
        ShadowToast.reset();
        fragment.takeSuccess(TResult.of(TImage.of(file.getPath())));
        controller.pause().stop().destroy();
        TestServer.await(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
    }
}
