package com.dorvonix.datacubeper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.dorvonix.datacubeper.widget.FillEditView;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Test helper: a user's taps, typing and drawing on the screens under test. */
public final class Hands {

    private Hands() {
    }

    /** Taps the view after a pause, so the screens' double-tap filter lets it through. */
    public static void click(View view) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Screens whose SMS-code countdown (a java.util.Timer ticking for 30 s) runs until they finish. */
    private static final List<Activity> counting = new ArrayList<>();

    /** Taps the screen's send-code button; its countdown is stopped by {@link #stopCountdowns()}. */
    public static void sendCode(Activity activity, int id) {
        counting.add(activity);
        click(activity, id);
    }

    /** Finishes the screens that sent a code, so that no tick of theirs reaches a later test. */
    public static void stopCountdowns() {
        for (Activity activity : counting) activity.finish();
        counting.clear();
    }

    /** Types into an EditText or a FillEditView. */
    public static void type(View root, int id, String text) {
        View view = root.findViewById(id);
        if (view instanceof FillEditView) {
            ((FillEditView) view).setMess(text);
        } else {
            ((TextView) view).setText(text);
        }
    }

    public static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps row (adapter position) n of a list. */
    public static View row(RecyclerView list, int n) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View item = list.findViewHolderForAdapterPosition(n).itemView;
        click(item);
        return item;
    }

    /** Draws a pattern through the given dots (row * 3 + column) in one stroke. */
    public static void draw(PatternLockView view, int... dots) {
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        for (int i = 0; i < dots.length; i++) {
            float x = (dots[i] % 3 + 0.5f) * w, y = (dots[i] / 3 + 0.5f) * h;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == dots.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** Writes a small picture, as the photo picker and crop leave it, to the file. */
    public static File picture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(32, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color == 0 ? Color.GRAY : color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
