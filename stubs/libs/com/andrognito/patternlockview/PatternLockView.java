/* Stand-in for PatternLockView (com.andrognito.patternlockview): a 3x3 grid of dots the user joins with one finger stroke; only the members this app calls. */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Touching a dot starts a pattern (onStarted), every newly crossed dot is added (onProgress;
 * a dot lying halfway between two joined dots is added too), and lifting the finger reports the
 * pattern (onComplete). The drawn pattern stays visible, red after setViewMode(WRONG), until the
 * next touch or clearPattern().
 */
public class PatternLockView extends View {

    /** Display states of the drawn pattern. */
    public interface PatternViewMode {
        /**
         * The library's PatternViewMode also has AUTO_DRAW, value 1, which this stub leaves out.
         */
        int CORRECT = 0;
        int WRONG = 2;
    }

    /** One grid dot; the same instance always stands for the same place. */
    public static class Dot {
        private final int row;
        private final int column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(Row = " + row + ", Col = " + column + ")";
        }
    }

    /**
     * The grid is always 3x3 in this stub. The library reads the dot count from the view's
     * attributes, with 3 as the default.
     */
    private static final int DOT_COUNT = 3;
    /** Grey shows on light and dark screens alike. */
    private static final int NORMAL_COLOR = Color.parseColor("#9E9E9E");
    private static final int WRONG_COLOR = Color.parseColor("#F4511E");
    /** The theme's accent colour, else blue. */
    private final int correctColor;

    private final Dot[][] dots = new Dot[DOT_COUNT][DOT_COUNT];
    private final boolean[][] selected = new boolean[DOT_COUNT][DOT_COUNT];
    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewMode = PatternViewMode.CORRECT;
    private boolean inProgress;
    private float fingerX, fingerY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        // The attributes go only to View. The library also reads its dot count, colours and sizes
        // from them, so styling set in layout XML has no effect here.
        super(context, attrs);
        for (int r = 0; r < DOT_COUNT; r++) {
            for (int c = 0; c < DOT_COUNT; c++) {
                dots[r][c] = new Dot(r, c);
            }
        }
        TypedValue accent = new TypedValue();
        boolean hasAccent = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT;
        correctColor = hasAccent ? accent.data : Color.parseColor("#3F51B5");
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public int getDotCount() {
        return DOT_COUNT;
    }

    public void setViewMode(int patternViewMode) {
        viewMode = patternViewMode;
        invalidate();
    }

    public void clearPattern() {
        resetPattern();
        for (PatternLockViewListener listener : listeners) {
            listener.onCleared();
        }
    }

    private void resetPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        viewMode = PatternViewMode.CORRECT;
        inProgress = false;
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /** The dot under (x, y), if the point is within its touch radius. */
    private Dot hitDot(float x, float y) {
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int r = 0; r < DOT_COUNT; r++) {
            for (int c = 0; c < DOT_COUNT; c++) {
                float dx = x - centerX(c), dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) {
                    return dots[r][c];
                }
            }
        }
        return null;
    }

    private void addDot(Dot dot) {
        if (!pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            int dr = dot.row - last.row, dc = dot.column - last.column;
            if (dr % 2 == 0 && dc % 2 == 0) {
                Dot middle = dots[last.row + dr / 2][last.column + dc / 2];
                if (!selected[middle.row][middle.column]) {
                    addDot(middle);
                }
            }
        }
        selected[dot.row][dot.column] = true;
        pattern.add(dot);
        List<Dot> progress = new ArrayList<>(pattern);
        for (PatternLockViewListener listener : listeners) {
            listener.onProgress(progress);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetPattern();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: the touch point may already be on a dot
            case MotionEvent.ACTION_MOVE:
                Dot dot = hitDot(fingerX, fingerY);
                if (dot != null && !selected[dot.row][dot.column]) {
                    if (!inProgress) {
                        inProgress = true;
                        for (PatternLockViewListener listener : listeners) {
                            listener.onStarted();
                        }
                    }
                    addDot(dot);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    invalidate();
                    List<Dot> complete = new ArrayList<>(pattern);
                    for (PatternLockViewListener listener : listeners) {
                        listener.onComplete(complete);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(cellWidth(), cellHeight());
        int color = viewMode == PatternViewMode.WRONG ? WRONG_COLOR : correctColor;
        if (!pattern.isEmpty()) {
            linePaint.setColor(color);
            linePaint.setStrokeWidth(size * 0.06f);
            Dot first = pattern.get(0);
            Path path = new Path();
            path.moveTo(centerX(first.column), centerY(first.row));
            for (int i = 1; i < pattern.size(); i++) {
                path.lineTo(centerX(pattern.get(i).column), centerY(pattern.get(i).row));
            }
            if (inProgress) {
                path.lineTo(fingerX, fingerY);
            }
            canvas.drawPath(path, linePaint);
        }
        for (int r = 0; r < DOT_COUNT; r++) {
            for (int c = 0; c < DOT_COUNT; c++) {
                dotPaint.setColor(selected[r][c] ? color : NORMAL_COLOR);
                canvas.drawCircle(centerX(c), centerY(r), size * (selected[r][c] ? 0.12f : 0.08f), dotPaint);
            }
        }
    }
}
