/*
 * Reserves and paints solid divider strips around RecyclerView items. getItemOffsets makes room to
 * the right of and below each child, and onDraw fills that same room with the one shared paint, so
 * the two methods must agree on which sides apply. Both ask horizontal and vertical for each
 * adapter position, and those fall back to a bottom strip only when no DrawInterface was given.
 */
package com.ct.incrementadapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider lines of the given size and colour: a line under an item ("horizontal") and, in grids,
 * a line at its right side ("vertical"). Without a DrawInterface only the line under each item is
 * drawn.
 */
public class IncrementDecoration extends RecyclerView.ItemDecoration {

    /**
     * Both methods take adapter positions. drawHorizontal decides the strip under the item, and
     * drawVertical decides the strip at its right.
     */
    public interface DrawInterface {
        boolean drawHorizontal(int position);

        boolean drawVertical(int position);
    }

    private int size;
    private Paint paint = new Paint();
    private DrawInterface drawInterface;

    public IncrementDecoration(int size, int color) {
        this(size, color, null);
    }

    public IncrementDecoration(int size, int color, DrawInterface drawInterface) {
        this.size = size;
        this.drawInterface = drawInterface;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    private boolean horizontal(int position) {
        return drawInterface == null || drawInterface.drawHorizontal(position);
    }

    private boolean vertical(int position) {
        return drawInterface != null && drawInterface.drawVertical(position);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views that are being removed or are not yet bound report NO_POSITION and get no offset
        // set here.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Left and top always stay 0. For example, size 2 with both sides on gives (0, 0, 2, 2).
        outRect.set(0, 0, vertical(position) ? size : 0, horizontal(position) ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (horizontal(position)) {
                // When the right strip is drawn too, the bottom strip runs size pixels past the
                // right edge so the corner square is filled. For a child from 0 to 100 with size
                // 2, it spans 0 to 102.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + (vertical(position) ? size : 0), child.getBottom() + size, paint);
            }
            if (vertical(position)) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
