package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.PosRoutes;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.widget.Input2View;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.ui.AlbumActivity;
import com.yanzhenjie.durban.DurbanActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** Test helper for the POS screens: a user's hands on them, and the application record behind them. */
final class PosScreens {
    private PosScreens() {}

    /** A logged-in VIP user whose application record is filled with the given key/value pairs. */
    static Map<String, Object> applicant(String phone, Object... keyValues) {
        User u = TestServer.loggedIn(phone);
        u.vip = true;
        u.verified = true;
        u.trueName = "张三";
        Map<String, Object> r = PosRoutes.record(u);
        for (int i = 0; i < keyValues.length; i += 2) r.put((String) keyValues[i], keyValues[i + 1]);
        return r;
    }

    /** The screen the activity started next, built and shown; fails when it is another one. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        if (v instanceof Input2View) ((Input2View) v).setMess(text);
        else ((TextView) v).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the positive button of the dialog showing (the city picker takes its first city). */
    static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view and waits for the toast it leads to. */
    static String clickForToast(Activity a, int id) throws Exception {
        return clickForToast(a.findViewById(id));
    }

    /** A click, a second after the last one (the screens drop a click within half a second). */
    static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
    }

    static String clickForToast(View v) throws Exception {
        ShadowToast.reset();
        click(v);
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fills a settlement card on the form: number, bank, the first area of the picker, and the
     * branch picked in BranchInformationActivity, as a user does.
     */
    static void newCard(Activity form, String number) throws Exception {
        type(form, R.id.show_num, number);
        type(form, R.id.show_bank, "建设银行");
        click(form.findViewById(R.id.show_location));
        confirmDialog();
        click(form.findViewById(R.id.show_sub));
        Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("北京市", intent.getStringExtra("deposit_city"));
        BranchInformationActivity branches = Robolectric.buildActivity(BranchInformationActivity.class, intent).setup().get();
        ListView list = branches.findViewById(R.id.show_list);
        TestServer.await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(intent, Activity.RESULT_OK, shadowOf(branches).getResultIntent());
    }

    /** Lays the list out and returns the view at the adapter position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Picks a photo in the slot as a user does: Album's picker opens, the user takes the photo
     * (Album hands it to the screen's action), Durban's cropper opens and answers the crop; the
     * screen then uploads it. Waits until the upload's answer has been toasted.
     */
    static void pickPhoto(Activity screen, int slotId, String name) throws Exception {
        click(screen.findViewById(slotId));
        Intent album = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        Robolectric.buildActivity(AlbumActivity.class, album).setup();
        File photo = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AlbumFile file = new AlbumFile();
        file.setPath(photo.getPath());
        AlbumActivity.sResult.onAction(0, new ArrayList<>(Arrays.asList(file)));
        Intent durban = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DurbanActivity.class.getName(), durban.getComponent().getClassName());
        Robolectric.buildActivity(DurbanActivity.class, durban).setup();
        ShadowToast.reset();
        shadowOf(screen).receiveResult(durban, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("AlbumCrop.KEY_OUTPUT_IMAGE_LIST", new ArrayList<>(Arrays.asList(photo.getPath()))));
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
    }
}
