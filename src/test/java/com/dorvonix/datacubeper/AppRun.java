package com.dorvonix.datacubeper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Not a test (surefire's default includes skip it): starts the stand-in server and runs the app
 * from its launcher inside Robolectric, taking a user's actions as typed commands, one a line,
 * from -Dapp.script="a;b;c" or, without it, from standard input:
 *   type ID=TEXT | click ID | row ID N | dialog positive|negative|neutral|ID | text ID | toast
 *   | screen | shot FILE.png | back | quit
 * The server's console (SMS codes and requests) prints to the same output. With -Dapp.base_uri
 * set, the app talks to that server and none is started here.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppRun.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty(RequestHelper.BASE_URI_PROPERTY) == null) {
            StandInServer server = TestServer.server();
            System.out.println("stand-in server at " + server.baseUri());
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launch);
        settle();
        String script = System.getProperty("app.script");
        BufferedReader in = script == null ? new BufferedReader(new InputStreamReader(System.in)) : null;
        String[] steps = script == null ? null : script.split(";");
        for (int i = 0; ; i++) {
            String cmd = in != null ? in.readLine() : (i < steps.length ? steps[i] : null);
            if (cmd == null || cmd.trim().equals("quit")) break;
            cmd = cmd.trim();
            if (cmd.isEmpty()) continue;
            try {
                perform(cmd);
            } catch (RuntimeException e) {
                System.out.println("failed: " + cmd + ": " + e);
            }
            settle();
            System.out.println("> " + cmd + "  [now " + current().getClass().getSimpleName() + "]");
        }
    }

    private void perform(String cmd) throws Exception {
        String verb = cmd.split(" ", 2)[0], arg = cmd.contains(" ") ? cmd.split(" ", 2)[1] : "";
        switch (verb) {
            case "click": view(arg).performClick(); break;
            case "type": ((TextView) view(arg.split("=", 2)[0])).setText(arg.split("=", 2)[1]); break;
            case "row": row(view(arg.split(" ")[0]), Integer.parseInt(arg.split(" ")[1])); break;
            case "dialog": dialog(arg); break;
            case "text": System.out.println(arg + " = " + ((TextView) view(arg)).getText()); break;
            case "toast": System.out.println("toast = " + ShadowToast.getTextOfLatestToast()); break;
            case "screen": System.out.println("screen = " + current().getClass().getName() + " \"" + current().getTitle() + "\""); break;
            case "shot": shot(new File(arg)); break;
            case "back": current().onBackPressed(); break;
            default: System.out.println("unknown: " + cmd);
        }
    }

    /** Lets the app's requests answer, opens what it started and drops what it finished. */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("app.wait", 800);
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                start(next);
                continue;
            }
            while (stack.size() > 1 && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                stack.peek().resume();
            }
            Thread.sleep(20);
        }
    }

    private Activity current() {
        return stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) stack.peek().pause();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    private View view(String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
        View v = find(root, idName);
        if (v == null && root != current().getWindow().getDecorView()) v = find(current().getWindow().getDecorView(), idName);
        if (v == null) throw new IllegalArgumentException("no view " + idName);
        return v;
    }

    /** The shown view with that id, else any. */
    private View find(View root, String idName) {
        int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
        if (id == 0) id = current().getResources().getIdentifier(idName, "id", "android");
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        for (View v : found) if (v.isShown()) return v;
        return found.isEmpty() ? null : found.get(0);
    }

    private void collect(View v, int id, List<View> found) {
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    private void row(View list, int n) {
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            rv.scrollToPosition(n);
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
            rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            rv.findViewHolderForAdapterPosition(n).itemView.performClick();
        } else {
            AdapterView<?> av = (AdapterView<?>) list;
            av.performItemClick(av.getAdapter().getView(n, null, av), n, av.getAdapter().getItemId(n));
        }
    }

    private void dialog(String which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        int button = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE : which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : which.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : 0;
        if (button != 0 && dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(button).performClick();
        else if (button != 0 && dialog instanceof android.app.AlertDialog) ((android.app.AlertDialog) dialog).getButton(button).performClick();
        else find(dialog.getWindow().getDecorView(), which).performClick();
    }

    private void shot(File f) throws Exception {
        View root = current().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (OutputStream os = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("saved " + f.getAbsolutePath());
    }
}
