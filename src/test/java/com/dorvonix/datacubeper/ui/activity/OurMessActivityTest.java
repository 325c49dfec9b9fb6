/*
 * Tests the profile screen. It loads the user's phone and nickname, uploads an avatar handed to
 * its fragment as a picked photo, and shows a timeout toast when the server fails. It then opens
 * the QR share screen, whose image and share chooser are checked. Two more tests check that a
 * rejected session key surfaces the server's message, and that the QR screen draws a code passed
 * to it during setup.
 */
package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.Hands.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import com.dorvonix.datacubeper.Hands;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.ui.fragment.OurMessFragment;
import com.dorvonix.datacubeper.widget.FillTextView;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OurMessActivityTest {

    @Test
    public void profileShowsTheUserUploadsTheAvatarAndOpensTheQrCode() throws Exception {
        User user = TestServer.loggedIn("13800000361");
        OurMessActivity activity = Robolectric.buildActivity(OurMessActivity.class).setup().get();
        FillTextView phone = (FillTextView) activity.findViewById(R.id.show_code);
        // The phone number comes from the profile load, so the test waits for it before reading
        // the nickname.
        TestServer.await(() -> "13800000361".equals(phone.getMess()));
        assertEquals(user.nickname, ((FillTextView) activity.findViewById(R.id.show_name)).getMess());

        // Creates a picture file under external storage for the upload.
        File avatar = Hands.picture(new File(Environment.getExternalStorageDirectory(), "avatar.png"), 0);
        // The profile lives in an OurMessFragment in the content view; calling takeSuccess
        // directly plays the part of the photo picker returning that image.
        OurMessFragment fragment = (OurMessFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.takeSuccess(TResult.of(TImage.of(avatar.getPath())));
        TestServer.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(user.avatar.endsWith("avatar.png"));
        // With the failing server, the same upload reports a timeout toast instead.
        VertifiedActivityTest.failingServer();
        fragment.takeSuccess(TResult.of(TImage.of(avatar.getPath())));
        TestServer.await(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
        // Goes back to TestServer.server() before the QR step, the same call the upload-screen
        // test makes in its finally block after failingServer.
        TestServer.server();

        click(activity, R.id.show_qr);
        Intent qr = shadowOf(activity).getNextStartedActivity();
        QrShareActivity share = Robolectric.buildActivity(QrShareActivity.class, qr).setup().get();
        ImageView image = (ImageView) share.findViewById(R.id.show_img);
        // Picasso delivers after a delay on the fake clock.
        TestServer.await(() -> {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return image.getDrawable() != null;
        });
        // Marks external storage as mounted before sharing; the share click then starts a chooser
        // intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(share, R.id.show_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
    }

    @Test
    public void aRefusedProfileShowsTheServersWord() throws Exception {
        TestServer.loggedIn("13800000362");
        // With an unrecognised session key the profile request is refused, and the screen shows
        // the server's message, 请先登录, as a toast.
        BaseApplication.setKey("stale");
        Robolectric.buildActivity(OurMessActivity.class).setup();
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrCodeOfAGivenCodeIsDrawnOnTheSpot() {
        // actionStart is given a code, and the share screen draws its image during setup, so the
        // drawable is there without any waiting.
        QrShareActivity.actionStart(Robolectric.buildActivity(BaseActivity.class).setup().get(), "U100009");
        Intent qr = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        QrShareActivity share = Robolectric.buildActivity(QrShareActivity.class, qr).setup().get();
        assertNotNull(((ImageView) share.findViewById(R.id.show_img)).getDrawable());
    }
}
