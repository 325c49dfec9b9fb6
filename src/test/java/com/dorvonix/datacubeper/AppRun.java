/*
 * Drives the whole app inside Robolectric as one long JUnit test. main runs it through JUnitCore
 * so that a failure prints its trace and sets the exit code. run starts a local server when no
 * base URI property is given, launches the launcher screen, then reads commands from the script or
 * from standard input. perform sends each command to a helper, and settle runs after every one.
 * The shared state is the stack of ActivityControllers: start pushes onto it, settle pops finished
 * screens and hands their results down, and most helpers look up views in current(), or in a
 * showing dialog first.
 */
package com.dorvonix.datacubeper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.standin.StandInServer;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.ui.AlbumActivity;
import com.yanzhenjie.durban.DurbanActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Not a test (surefire's default includes skip it): starts the stand-in server and runs the app
 * from its launcher inside Robolectric, taking a user's actions as typed commands, one a line,
 * from -Dapp.script="a;b;c" or, without it, from standard input:
 *   type ID=TEXT | click ID | tap TEXT | longtap TEXT | row ID N | scroll ID N | menu TITLE
 *   | dialog positive|negative|neutral|ID | text ID | toast | screen | shot FILE.png | back
 *   | start CLASS [key=value ...] | draw ID 0,1,2 | bg | pick FILE | push TEXT | quit
 * The server's console (SMS codes and requests) prints to the same output, and so does each toast
 * as it shows. With -Dapp.base_uri set, the app talks to that server and none is started here.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    /**
     * The top entry is the screen being used; every entry below it is paused or stopped, in the
     * order the screens were started.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * How many toasts settle has already printed, compared against ShadowToast's running count so
     * that each toast prints once.
     */
    private int toastsShown;
    /**
     * Holds the text of a toast shown since the last command that was not "toast"; otherwise it is
     * null.
     */
    private String lastToast;

    /**
     * Runs this class's single test through JUnitCore so that it can be started as a program. The
     * exit status is 0 only if the run succeeded.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppRun.class);
        for (Failure f : result.getFailures()) System.out.println("run ended: " + f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The local server is started only when no server address is given, and its address is
        // printed.
        if (System.getProperty(RequestHelper.BASE_URI_PROPERTY) == null) {
            StandInServer server = TestServer.server();
            System.out.println("stand-in server at " + server.baseUri());
        }
        // Prints a crash on any thread to the run's output first, then passes it on to the earlier
        // handler, so crashes are still handled as they were before.
        final Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("run ended: " + thread.getName() + ": " + e);
            e.printStackTrace(System.out);
            if (crash != null) crash.uncaughtException(thread, e);
        });
        // This is the intent a device launcher sends, so the first screen is the one the manifest
        // marks as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launch);
        settle();
        String script = System.getProperty("app.script");
        // Exactly one of in and steps is set, and the loop below reads from whichever one it is.
        BufferedReader in = script == null ? new BufferedReader(new InputStreamReader(System.in)) : null;
        String[] steps = script == null ? null : script.split(";");
        for (int i = 0; ; i++) {
            // A null command means the end of input or of the script, which ends the run the same
            // way quit does.
            String cmd = in != null ? in.readLine() : (i < steps.length ? steps[i] : null);
            if (cmd == null || cmd.trim().equals("quit")) break;
            cmd = cmd.trim();
            if (cmd.isEmpty()) continue;
            // Clearing the value here makes the toast command report only a toast raised by the
            // step just before it.
            if (!cmd.equals("toast")) lastToast = null;
            try {
                perform(cmd);
            } catch (RuntimeException e) {
                System.out.println("failed: " + cmd + ": " + e);
            }
            // settle runs even after a failure, so requests and screen changes that began before
            // the failure still complete.
            settle();
            System.out.println("> " + cmd + "  [now " + current().getClass().getSimpleName() + "]");
        }
    }

    private void perform(String cmd) throws Exception {
        // verb is the first word, arg is everything after the first space (empty if there is
        // none), and args is arg split on spaces. For example, "row list 3" gives verb "row" and
        // args {list, 3}.
        String verb = cmd.split(" ", 2)[0], arg = cmd.contains(" ") ? cmd.split(" ", 2)[1] : "";
        String[] args = arg.split(" ");
        switch (verb) {
            case "click": view(arg).performClick(); break;
            // Splits only at the first '=', so the typed text may itself contain '='.
            case "type": field(view(arg.split("=", 2)[0])).setText(arg.split("=", 2)[1]); break;
            case "tap": tap(arg, false); break;
            case "longtap": tap(arg, true); break;
            case "row": row(view(args[0]), Integer.parseInt(args[1])); break;
            case "scroll": scroll(view(args[0]), Integer.parseInt(args[1])); break;
            case "menu": menu(arg); break;
            case "dialog": dialog(arg); break;
            case "text": System.out.println(arg + " = " + field(view(arg)).getText()); break;
            case "toast": System.out.println("toast = " + lastToast); break;
            case "screen": System.out.println("screen = " + current().getClass().getName() + " \"" + current().getTitle() + "\""); break;
            case "shot": shot(new File(arg)); break;
            case "back": back(); break;
            // args[0] is the class name, and the remaining arguments are key=value extras.
            case "start": start(Class.forName(args[0]), extras(args)); break;
            case "draw": draw((PatternLockView) view(args[0]), args[1].split(",")); break;
            case "bg": background(); break;
            case "pick": pick(new File(arg)); break;
            case "push": push(arg); break;
            default: System.out.println("unknown: " + cmd);
        }
    }

    /**
     * Lets the app's requests answer, with the clock moving as real time does; opens what it
     * started, drops what it finished and hands results back to the screen below.
     */
    private void settle() throws Exception {
        // Runs for app.wait milliseconds of wall time (800 by default), whether or not work is
        // still pending.
        long end = System.currentTimeMillis() + Long.getLong("app.wait", 800), last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            // Moves the looper forward by exactly the wall time since the last pass, so posted
            // delays and timeouts run on the real-time schedule.
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
            // Moves scrolls that only move when drawn, such as a pager's after a tab switch.
            for (View v : views(current().getWindow().getDecorView())) v.computeScroll();
            if (ShadowToast.shownToastCount() > toastsShown) {
                toastsShown = ShadowToast.shownToastCount();
                lastToast = ShadowToast.getTextOfLatestToast();
                System.out.println("toast = " + lastToast);
            }
            // Each activity the app started is built and pushed here. The continue lets a screen
            // that at once starts another be handled on the next pass, before finished screens are
            // checked.
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                start(next);
                continue;
            }
            // Pops only while another screen stays below, so the last remaining screen is never
            // popped, even when it finishes.
            while (stack.size() > 1 && stack.peek().get().isFinishing()) {
                Activity done = stack.pop().pause().stop().destroy().get();
                try {
                    // The finished screen's own intent is passed as the request, which is how the
                    // result is matched to the request the screen below made.
                    Shadows.shadowOf(stack.peek().get()).receiveResult(done.getIntent(), Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                    // nothing waits for this screen's result
                }
                // The uncovered screen resumes only after its result was delivered, which matches
                // Android calling onActivityResult before onResume.
                stack.peek().resume();
            }
            // Screens that finished while covered are stopped and destroyed without resuming
            // anything; the top of the stack is left to the loop above.
            for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> below = it.next();
                if (below != stack.peek() && below.get().isFinishing()) {
                    below.stop().destroy();
                    it.remove();
                }
            }
            // A short sleep makes the loop follow real time instead of spinning.
            Thread.sleep(20);
        }
    }

    /** The view and all views inside it, in layout order. */
    private List<View> views(View v) {
        // Depth-first with each parent before its children, so find and tap meet outer views
        // first.
        List<View> all = new ArrayList<>(Collections.singletonList(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.addAll(views(((ViewGroup) v).getChildAt(i)));
        }
        return all;
    }

    private Activity current() {
        return stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("no screen here for " + intent);
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Pauses the old top before setup, which runs create, start and resume on the new screen,
        // in the order Android uses when one screen opens over another.
        if (!stack.isEmpty()) stack.peek().pause();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** As a device's launcher starts a screen; a Fragment is shown in a plain activity. */
    private void start(Class<?> cls, Bundle extras) throws Exception {
        // Activities go through startActivity, so the next settle builds them like any screen the
        // app starts.
        if (!Fragment.class.isAssignableFrom(cls)) {
            // Starting an activity from the application context, which is not an activity,
            // requires FLAG_ACTIVITY_NEW_TASK.
            RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), cls)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(extras));
            return;
        }
        Fragment fragment = (Fragment) cls.newInstance();
        fragment.setArguments(extras);
        stack.peek().pause();
        // A plain AppCompatActivity hosts the fragment in its content view, and commitNow attaches
        // the fragment before the next command runs.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        stack.push(host);
    }

    /** key=i:5 an int, key=l:9 a long, key=b:true a boolean, else a string. */
    private Bundle extras(String[] args) {
        Bundle extras = new Bundle();
        // Starts at 1 because args[0] is the class name. For example, "start X id=i:5 name=a" puts
        // the int 5 under id and the string "a" under name. An argument without '=' throws an
        // index error, which run reports as a failed command.
        for (int k = 1; k < args.length; k++) {
            String key = args[k].split("=", 2)[0], v = args[k].split("=", 2)[1];
            if (v.startsWith("i:")) extras.putInt(key, Integer.parseInt(v.substring(2)));
            else if (v.startsWith("l:")) extras.putLong(key, Long.parseLong(v.substring(2)));
            else if (v.startsWith("b:")) extras.putBoolean(key, Boolean.parseBoolean(v.substring(2)));
            else extras.putString(key, v);
        }
        return extras;
    }

    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one ShadowDialog knows, so isShowing is
        // checked.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View view(String idName) {
        // Looks in a showing dialog first and falls back to the screen, so an id that both contain
        // resolves to the dialog's view.
        View root = shownDialog() != null ? shownDialog().getWindow().getDecorView() : current().getWindow().getDecorView();
        View v = find(root, idName);
        if (v == null && root != current().getWindow().getDecorView()) v = find(current().getWindow().getDecorView(), idName);
        if (v == null) throw new IllegalArgumentException("no view " + idName);
        return v;
    }

    /** The view with that id that is on screen, else a shown one, else any. */
    private View find(View root, String idName) {
        // Looks the name up among the app's ids first and then among Android's own ids.
        int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
        if (id == 0) id = current().getResources().getIdentifier(idName, "id", "android");
        List<View> found = new ArrayList<>();
        for (View v : views(root)) if (v.getId() == id) found.add(v);
        // Prefers a view that is shown and has some part visible in the window, then one that is
        // only shown, then the first one found. This picks the visible copy when pages or list
        // rows repeat an id.
        for (View v : found) if (v.isShown() && v.getGlobalVisibleRect(new Rect())) return v;
        for (View v : found) if (v.isShown()) return v;
        return found.isEmpty() ? null : found.get(0);
    }

    /** The text field a view is: itself, else the first EditText in it, else its last TextView. */
    private TextView field(View v) {
        // If the view is a wrapper rather than a text view, typing goes into its first EditText;
        // without one, its last TextView is used.
        if (v instanceof TextView) return (TextView) v;
        List<View> inside = views(v);
        for (View c : inside) if (c instanceof EditText) return (EditText) c;
        Collections.reverse(inside);
        for (View c : inside) if (c instanceof TextView) return (TextView) c;
        throw new IllegalArgumentException("no text in that view");
    }

    /** Clicks (or long-presses) the shown view with that text, a showing dialog first, as a finger on it does. */
    private void tap(String text, boolean longPress) {
        List<View> found = new ArrayList<>(), all = new ArrayList<>();
        // Dialog views are listed first, so a dialog's label wins over the same text on the screen
        // behind it.
        if (shownDialog() != null) all.addAll(views(shownDialog().getWindow().getDecorView()));
        all.addAll(views(current().getWindow().getDecorView()));
        for (View v : all) {
            // A match needs the whole text to be equal, and the view must be shown with some part
            // inside the window.
            if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()) && v.getGlobalVisibleRect(new Rect())) found.add(v);
        }
        for (View v : found) {
            // Walks up from the text through its parents until one can take the tap, the way a
            // touch on a label reaches the row or button around it.
            for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
                if (longPress) {
                    // Direct children of a RecyclerView are its rows, so they are pressed even
                    // when they are not marked as clickable.
                    if (c.isLongClickable() || c.getParent() instanceof RecyclerView) {
                        c.performLongClick();
                        return;
                    }
                } else if (c.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) c.getParent();
                    int position = list.getPositionForView(c);
                    list.performItemClick(c, position, list.getAdapter().getItemId(position));
                    return;
                } else if (c.isClickable() || c.getParent() instanceof RecyclerView) {
                    c.performClick();
                    return;
                }
            }
        }
        // The message tells whether the text was not found at all or was found with nothing around
        // it to tap.
        throw new IllegalArgumentException((found.isEmpty() ? "no text " : "nothing to tap at ") + text);
    }

    private void row(View list, int n) {
        // For a TabLayout, n is the tab index.
        if (list instanceof TabLayout) {
            ((TabLayout) list).getTabAt(n).select();
        } else if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            // Scrolling, then a forced measure and layout at the current size, makes a view holder
            // exist for position n before it is clicked.
            rv.scrollToPosition(n);
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
            rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            rv.findViewHolderForAdapterPosition(n).itemView.performClick();
        } else {
            AdapterView<?> av = (AdapterView<?>) list;
            // The adapter makes a new view for the row, so the item listener gets the right
            // position and id even though that view is not the one on screen.
            av.performItemClick(av.getAdapter().getView(n, null, av), n, av.getAdapter().getItemId(n));
        }
    }

    private void scroll(View list, int n) {
        if (list instanceof RecyclerView) ((RecyclerView) list).scrollToPosition(n);
        else ((AdapterView<?>) list).setSelection(n);
    }

    /** Runs the options-menu item with that title, in a toolbar or the action bar. */
    private void menu(String title) {
        for (View bar : views(current().getWindow().getDecorView())) {
            // Toolbars are searched first, and a matching item is run through
            // performIdentifierAction, as tapping the item does.
            MenuItem item = bar instanceof Toolbar ? item(((Toolbar) bar).getMenu(), title) : null;
            if (item != null) {
                ((Toolbar) bar).getMenu().performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        // Falls back to the options menu Robolectric recorded for the activity and calls
        // onOptionsItemSelected directly.
        MenuItem item = item(Shadows.shadowOf(current()).getOptionsMenu(), title);
        if (item == null) throw new IllegalArgumentException("no menu item " + title);
        current().onOptionsItemSelected(item);
    }

    private MenuItem item(Menu menu, String title) {
        // Titles are compared as strings, so a styled CharSequence title still matches its plain
        // text; a null menu gives null.
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) return menu.getItem(i);
        }
        return null;
    }

    private void dialog(String which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 0 means "which" is not a button word, so it is treated as the id of a view inside the
        // dialog.
        int button = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE : which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : which.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : 0;
        // Handles both the support AlertDialog and the framework AlertDialog, because their button
        // lookups are on different classes.
        if (button != 0 && dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(button).performClick();
        else if (button != 0 && dialog instanceof android.app.AlertDialog) ((android.app.AlertDialog) dialog).getButton(button).performClick();
        else find(dialog.getWindow().getDecorView(), which).performClick();
    }

    /** Presses and releases the back key, on a showing dialog first. */
    private void back() {
        // Sends the down event and then the up event, so handlers that act when the key is
        // released receive a full press.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            // The dialog is checked again for each event, because the down event may already have
            // dismissed it.
            if (shownDialog() != null) shownDialog().dispatchKeyEvent(key);
            else current().dispatchKeyEvent(key);
        }
    }

    /** One stroke through the dots given as row * 3 + column. */
    private void draw(PatternLockView lock, String[] dots) {
        int count = lock.getDotCount();
        // Splits the padded area evenly into cells, and each dot's centre sits half a cell into
        // its column and row. For example, dot 5 with 3 dots to a row is at column 2, row 1.
        float cellWidth = (lock.getWidth() - lock.getPaddingLeft() - lock.getPaddingRight()) / (float) count;
        float cellHeight = (lock.getHeight() - lock.getPaddingTop() - lock.getPaddingBottom()) / (float) count;
        long time = SystemClock.uptimeMillis();
        // Sends dots.length + 1 events: a down on the first dot, a move to each later dot, and an
        // up on the last dot. Event times step by 1 ms.
        for (int k = 0; k <= dots.length; k++) {
            int dot = Integer.parseInt(dots[Math.min(k, dots.length - 1)]);
            float x = lock.getPaddingLeft() + (dot % count + 0.5f) * cellWidth, y = lock.getPaddingTop() + (dot / count + 0.5f) * cellHeight;
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(time, time + k, action, x, y, 0));
        }
    }

    /** The app goes to the background and comes back, as the home key and the launcher do. */
    private void background() {
        // Pauses the top screen, stops all screens from the top down, then restarts them from the
        // bottom up and resumes the top, the order that leaving the app and returning to it gives.
        stack.peek().pause();
        List<ActivityController<? extends Activity>> all = new ArrayList<>(stack);
        for (ActivityController<? extends Activity> c : all) c.stop();
        Collections.reverse(all);
        for (ActivityController<? extends Activity> c : all) c.restart();
        stack.peek().resume();
    }

    /**
     * In Album's picker, chooses the picture through Album's own result action; in Durban's crop
     * screen, returns a copy of it as the crop's output, as its OK does.
     */
    private void pick(File picture) throws IOException {
        Activity a = current();
        if (a instanceof AlbumActivity) {
            AlbumFile file = new AlbumFile();
            file.setPath(picture.getAbsolutePath());
            // Hands the file to the picker's result callback as a one-item list, before the picker
            // closes.
            AlbumActivity.sResult.onAction(0, new ArrayList<>(Collections.singletonList(file)));
            a.finish();
        } else if (a instanceof DurbanActivity) {
            String directory = a.getIntent().getStringExtra("AlbumCrop.KEY_INPUT_DIRECTORY");
            // The copy goes into the input directory the caller passed, or else the app's cache,
            // and nanoTime keeps file names distinct across picks.
            File out = new File(directory != null ? new File(directory) : a.getCacheDir(), "crop" + System.nanoTime() + ".png");
            out.getParentFile().mkdirs();
            Files.copy(picture.toPath(), out.toPath());
            // Returns the copy's path in the output list extra with RESULT_OK; settle delivers it
            // to the screen below once this one finishes.
            a.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("AlbumCrop.KEY_OUTPUT_IMAGE_LIST", new ArrayList<>(Arrays.asList(out.getPath()))));
            a.finish();
        } else {
            throw new IllegalArgumentException("no picture picker showing");
        }
    }

    /** Sends a push message as the push service does, and prints what the app logs on it. */
    private void push(String text) {
        // Remembers the log count, so only the lines logged while the message is handled get
        // printed.
        int logged = ShadowLog.getLogs().size();
        // The broadcast is limited to this package and carries the text in the "content" extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("content", text));
        // Idles the main looper so the receiver runs before the logs are read.
        ShadowLooper.idleMainLooper();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem log : logs.subList(logged, logs.size())) System.out.println("log " + log.tag + ": " + log.msg);
    }

    private void shot(File f) throws Exception {
        save(current().getWindow().getDecorView(), f);
        // The dialog is a separate window, so it is drawn to a second file next to the screen's,
        // for example a.png and a-dialog.png.
        if (shownDialog() != null) save(shownDialog().getWindow().getDecorView(), new File(f.getPath().replace(".png", "-dialog.png")));
    }

    private void save(View root, File f) throws IOException {
        // Uses at least 1 x 1, since Bitmap.createBitmap rejects a zero size for a view that has
        // not been laid out.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (OutputStream os = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("saved " + f.getAbsolutePath());
    }
}
