/*
 * Draws a horizontal bar split into equal segments, one per title, inside a rounded border, and
 * lets a touch pick one segment. Touches, setSelect and the setters only change fields and call
 * invalidate. onDraw then paints from those fields, and drawContent also tells the listener about
 * any selection it has not yet reported. So the listener hears about a change at the next draw,
 * not at the touch itself.
 */
package com.dorvonix.datacubeper.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvonix.datacubeper.R;

public class SegmentView extends View{

    private CharSequence[] mTitles;
    private int mDefaultColor;
    private int mSelectColor;
    private float mBorderWidth;
    private float mTitleSize;
    private float mCorner;
    private int selectIndex = 0;
    private int reportedIndex = -1;
    private OnSelectChangeListener mChangeListener;

    /**
     * The one- and three-argument constructors read no attributes, so titles stay null and colors
     * and sizes stay zero until the setters are called; with no titles nothing is drawn.
     */
    public SegmentView(Context context) {
        super(context);
    }

    public SegmentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SegmentView);
        mTitles = typedArray.getTextArray(R.styleable.SegmentView_sv_titles);
        mDefaultColor = typedArray.getColor(R.styleable.SegmentView_sv_defaultColor,0xFFFFFFFF);
        mSelectColor = typedArray.getColor(R.styleable.SegmentView_sv_selectColor,getResources().getColor(R.color.colorPrimary));
        mBorderWidth = typedArray.getDimension(R.styleable.SegmentView_sv_borderWidth,2f);
        mTitleSize = typedArray.getDimension(R.styleable.SegmentView_sv_titleSize,20);
        mCorner = typedArray.getDimension(R.styleable.SegmentView_sv_corner,10);
        typedArray.recycle();
    }

    public SegmentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mTitles!= null && mTitles.length > 0){
            drawContent(canvas,selectIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measure_h;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int measure_w = MeasureSpec.getSize(widthMeasureSpec);
        measure_h = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST and UNSPECIFIED both take this branch, so the height ignores the given size and
        // becomes one line of text plus 20 px; the width always takes the spec size as is.
        if (mode != MeasureSpec.EXACTLY) {
            // wrap_content
            measure_h = getFontHeight(mTitleSize) + 20;
        }
        setMeasuredDimension(measure_w, measure_h);
    }

    /**
     * 获取字体高度
     *
     * @param fontSize 字体大小
     */
    private int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Measures from the highest glyph top to the lowest descent, rounded up, plus 2 px; fm.top
        // is negative, so the subtraction adds the two extents.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    private void drawContent(Canvas canvas, int select){
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mSelectColor);
        paint.setTextSize(mTitleSize);
        paint.setStrokeWidth(mBorderWidth);
        paint.setTextAlign(Paint.Align.CENTER);
        // Half of the border width plus one, so the stroke drawn on the rect outline stays inside
        // the view on the left, right and bottom; a 2 px border gives an inset of 1.5.
        float offset = (mBorderWidth + 1) / 2;
        canvas.drawRoundRect(new RectF(offset,0,getMeasuredWidth() - offset,getMeasuredHeight() - offset),mCorner,mCorner,paint);
        paint.setStyle(Paint.Style.FILL);
        // For example, width 303 with inset 1.5 and 3 titles gives 100 per segment. The dividers
        // below sit at multiples of this width from x 0, while title centers add the inset.
        float baseWidth = (getMeasuredWidth() - 2 * offset)/mTitles.length;
        for (int index = 0;index < mTitles.length;index ++){
            if(index != 0){
                paint.setColor(mSelectColor);
                canvas.drawLine(baseWidth * index,0,baseWidth * index,getMeasuredHeight(),paint);
            }
            String titleStr = mTitles[index].toString();
            Rect cbound = new Rect();
            paint.getTextBounds(titleStr, 0, titleStr.length(), cbound);
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Centers the text box vertically: with height 60, top -20 and bottom 5, (60 - 5 - 20)
            // / 2 = 17, and subtracting top gives a baseline of 37.
            int baselineY = ((getMeasuredHeight() - fm.bottom + fm.top) / 2 - fm.top);
            // The segment middle, truncated to int; for index 1 in the example above, 1.5 + 150 =
            // 151.5, giving 151.
            int startX = (int) (offset + (baseWidth * (index + .5)));
            if(index == select){
                paint.setColor(mSelectColor);
                Path path = new Path();
                // addRoundRect reads these as x,y radius pairs for top-left, top-right,
                // bottom-right and bottom-left. Only the end segments get rounded outer corners so
                // the fill matches the border, and a single title gets all four.
                float corner[] = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
                if(index == 0){
                    corner[0] = mCorner;
                    corner[1] = mCorner;
                    corner[6] = mCorner;
                    corner[7] = mCorner;
                }
                if(index == mTitles.length - 1){
                    corner[2] = mCorner;
                    corner[3] = mCorner;
                    corner[4] = mCorner;
                    corner[5] = mCorner;
                }
                path.addRoundRect(new RectF(baseWidth * select,0,baseWidth * (select + 1),getMeasuredHeight()),corner, Path.Direction.CCW);
                canvas.drawPath(path,paint);
                // The selected title is drawn in the default color on the filled segment; the
                // other titles use the select color on the view background.
                paint.setColor(mDefaultColor);
                canvas.drawText(titleStr,startX,baselineY,paint);
            }else{
                paint.setColor(mSelectColor);
                canvas.drawText(titleStr,startX,baselineY,paint);
            }
        }
        // The first draw reports the starting selection, and later draws only a changed one.
        if(mChangeListener != null && reportedIndex != selectIndex){
            reportedIndex = selectIndex;
            this.mChangeListener.onChange(selectIndex,this);
        }
    }
    public void setTitles(CharSequence[] titles){
        mTitles = titles;
        invalidate();
    }
    /**
     * Sizes are raw pixels. invalidate only repaints, so a wrap_content height from onMeasure
     * changes only after a later layout pass.
     */
    public void setTitleSize(int size){
        mTitleSize = size;
        invalidate();
    }
    public void setCorner(int corner){
        mCorner = corner;
        invalidate();
    }
    public void setBorderWidth(int borderWidth){
        mBorderWidth = borderWidth;
        invalidate();
    }
    public void setDefaultColor(int color){
        mDefaultColor = color;
        invalidate();
    }
    public void setSelectColor(int color){
        mSelectColor = color;
        invalidate();
    }
    /**
     * Indexes at or past the title count throw. The listener hears about the new index when the
     * redraw runs.
     */
    public void setSelect(int select){
        if(select >= mTitles.length){
            throw new ArrayIndexOutOfBoundsException("the select index should over titles length");
        }
        this.selectIndex = select;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                // Without titles there is no segment to select.
                if(mTitles == null || mTitles.length == 0){
                    break;
                }
                // Uses an integer segment width without the border inset: width 300 with 3 titles
                // gives 100, so x 250 picks index 2.
                int index = (int) (event.getX() / (getMeasuredWidth()/mTitles.length));
                // integer segment width can put a touch at the right edge past the last title
                if(index >= mTitles.length){
                    index = mTitles.length - 1;
                }
                // Only here is true returned to claim the gesture; a touch on the current segment,
                // or with no titles, goes to the default handling.
                if(index != selectIndex){
                    selectIndex = index;
                    invalidate();
                    return true;
                }
            } break;
        }
        return super.onTouchEvent(event);
    }

    public interface OnSelectChangeListener{
        void onChange(int select,SegmentView view);
    }
    public void setOnSelectChangeListener(OnSelectChangeListener listener){
        this.mChangeListener = listener;
    }
}
