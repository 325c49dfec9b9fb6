/*
 * Drives the identity verification screen against the test server. Every test reaches the screen
 * through actionStart from a base screen, and pickCards hands the photo fragment two generated
 * images through its success callback. failingServer and crashIn are shared with other tests.
 * failingServer swaps the app's base URI for a local HTTP server that answers 500, and crashIn
 * captures what reaches the main thread's exception handler. The tests cover the SMS-code path,
 * its refusals, leaving during upload, and the OCR fragment with its attempt limit. Each redirect
 * to a failing server is followed by TestServer.server().
 */
package com.dorvonix.datacubeper.ui.activity;

import static com.dorvonix.datacubeper.Hands.click;
import static com.dorvonix.datacubeper.Hands.sendCode;
import static com.dorvonix.datacubeper.Hands.text;
import static com.dorvonix.datacubeper.Hands.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.datacubeper.Hands;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.standin.StandInServer;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.ui.fragment.VertifiedFragment;
import com.dorvonix.datacubeper.utils.SaveDataUtil;
import com.jph.takephoto.app.TakePhotoFragment;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class VertifiedActivityTest {

    @After
    public void stopCountdowns() {
        // Runs after each test, pass or fail, so countdowns that Hands started do not carry into
        // the next test.
        Hands.stopCountdowns();
    }

    /**
     * Fetched once per test instance; used to read the SMS code the server issued for a phone.
     */
    private final StandInServer server = TestServer.server();

    /** VertifiedActivity.actionStart from the main screen: the identify state first, then the screen. */
    private VertifiedActivity open() throws Exception {
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        VertifiedActivity.actionStart(main);
        TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(VertifiedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static TakePhotoFragment form(VertifiedActivity activity) {
        // The form fragment sits in the activity's content container. Both the default form and a
        // VertifiedFragment put there are reached through this cast.
        return (TakePhotoFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    public static AtomicInteger failingServer() throws Exception {
        // A latch already at zero, so every request is answered at once.
        return failingServer(new CountDownLatch(0));
    }

    /** Points the app at a server that answers every request with HTTP 500 once the gate is open; counts its requests. */
    public static AtomicInteger failingServer(CountDownLatch gate) throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back below to build the base URI.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool gives each request its own thread, so requests held at the gate do not
        // block each other.
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", ex -> {
            // The body is read fully before the request is counted, so hits counts only requests
            // that were received in full.
            ex.getRequestBody().readAllBytes();
            hits.incrementAndGet();
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Status 500 with length -1 sends no body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        http.start();
        // From here on the app's requests go to this server, until the base URI property is
        // changed again.
        System.setProperty(RequestHelper.BASE_URI_PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        return hits;
    }

    /** What reaches the main thread's uncaught-exception handler (where an answer's crash lands) while the steps run. */
    public static Throwable crashIn(Callable<?> steps) throws Exception {
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Only the last throwable is kept, and the handler is cleared in finally even when steps
        // throws.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash.set(e));
        try {
            steps.call();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        return crash.get();
    }

    /** Taps each side of the card, then hands the fragment the cropped picture as TakePhoto does. */
    static void pickCards(VertifiedActivity activity, File dir) throws Exception {
        int[] sides = {R.id.show_position, R.id.show_negative};
        String[] files = {"position.png", "negative.png"};
        for (int i = 0; i < 2; i++) {
            click(activity, sides[i]);
            // Each tap opens a chooser. The test dismisses it and delivers the picture straight to
            // takeSuccess.
            ShadowDialog.getLatestDialog().dismiss();
            // Different colours keep the two sides' files distinct.
            File file = Hands.picture(new File(dir, files[i]), i == 0 ? Color.RED : Color.BLUE);
            form(activity).takeSuccess(TResult.of(TImage.of(file.getPath())));
        }
    }

    @Test
    public void verifiesByCardPhotosAndSmsCode() throws Exception {
        User user = TestServer.loggedIn("13800000371");
        VertifiedActivity activity = open();
        View root = activity.getWindow().getDecorView();
        assertEquals("13800000371", text(root, R.id.show_phone));
        type(activity, R.id.show_mess, "李四");
        type(activity, R.id.show_id_card, "110101199001011234");
        sendCode(activity, R.id.show_send_code);
        // The server issues the code asynchronously, so the test waits until it holds one for this
        // phone.
        TestServer.await(() -> server.lastCode("13800000371") != null);
        type(activity, R.id.show_code, server.lastCode("13800000371"));
        pickCards(activity, activity.getFilesDir());
        click(activity, R.id.show_submit);
        TestServer.await(activity::isFinishing);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        // Success is read from the server's user record, not only from the toast.
        assertTrue(user.verified);
        assertEquals("李四", user.trueName);

        VertifiedActivity done = open();
        assertEquals("110101199001011234", text(done.getWindow().getDecorView(), R.id.show_id_card));
        // A verified user's screen shows the saved ID number and hides submit.
        assertEquals(View.GONE, done.findViewById(R.id.show_submit).getVisibility());
    }

    @Test
    public void incompleteFormMissingPhotosAndWrongCodeAreRefused() throws Exception {
        User user = TestServer.loggedIn("13800000372");
        VertifiedActivity activity = open();
        type(activity, R.id.show_mess, "王五");
        type(activity, R.id.show_id_card, "110101199001015678");
        // Refusals come in order: missing fields first, then missing photos, then the server's
        // wrong-code answer. Each step therefore fills only what the previous refusal asked for.
        click(activity, R.id.show_submit);
        assertEquals("尚有信息没有填写", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.show_code, "123");
        click(activity, R.id.show_submit);
        assertEquals("请选择身份证照片", ShadowToast.getTextOfLatestToast());
        pickCards(activity, activity.getFilesDir());
        click(activity, R.id.show_submit);
        TestServer.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing() || user.verified);

        // With the form otherwise complete, an HTTP 500 answer is shown with the same timeout
        // toast as a connection failure.
        failingServer();
        click(activity, R.id.show_submit);
        TestServer.await(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.server();
    }

    @Test
    public void leavingWhileTheUploadRunsSendsNoCertify() throws Exception {
        User user = TestServer.loggedIn("13800000374");
        VertifiedActivity activity = open();
        type(activity, R.id.show_mess, "赵六");
        type(activity, R.id.show_id_card, "110101199001019999");
        sendCode(activity, R.id.show_send_code);
        TestServer.await(() -> server.lastCode("13800000374") != null);
        type(activity, R.id.show_code, server.lastCode("13800000374"));
        pickCards(activity, activity.getFilesDir());
        click(activity, R.id.show_submit);
        // Removes the form right after submit. The upload still finishes and toasts, but no
        // certify request follows it.
        activity.getSupportFragmentManager().beginTransaction().remove(form(activity)).commitNow();
        TestServer.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(user.verified);
    }

    @Test
    public void ocrVersionReadsTheCardAndCertifiesWithinItsLimit() throws Exception {
        User user = TestServer.loggedIn("13800000373");
        VertifiedActivity activity = open();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new VertifiedFragment()).commitNow();
        pickCards(activity, activity.getFilesDir());

        // Three attempts stamped now trip the three-minute limit, and the screen refuses locally.
        SaveDataUtil.saveLong("time", System.currentTimeMillis());
        SaveDataUtil.saveLong("number", 3);
        click(activity, R.id.show_submit);
        assertEquals("您于三分钟内验证次数过多，请过三分钟再进行此操作", ShadowToast.getTextOfLatestToast());

        // 200,000 ms is 3 min 20 s ago, past the 180,000 ms window, so this attempt goes through.
        SaveDataUtil.saveLong("time", System.currentTimeMillis() - 200_000);
        click(activity, R.id.show_submit);
        // Waits for the dialog holding show_num, which shows the card read from the photos, rather
        // than any earlier dialog.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.show_num) != null);
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("张三", ((TextView) card.findViewById(R.id.show_name)).getText().toString());
        click(card.findViewById(R.id.show_sure));
        TestServer.await(activity::isFinishing);
        assertEquals("张三", user.trueName);
        // The ID number stored on the server is the one the dialog showed.
        assertEquals(((TextView) card.findViewById(R.id.show_num)).getText().toString(), user.idCard);

        // once more, with the upload answered by an HTTP error
        click(activity, R.id.show_submit);
        // A new read dialog, different from the first, must appear before the server is swapped
        // for the failing one.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != card && ShadowDialog.getLatestDialog().findViewById(R.id.show_num) != null);
        failingServer();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.show_sure));
        TestServer.await(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.server();
    }
}
