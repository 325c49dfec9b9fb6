/*
 * Draws a horizontal five-step progress bar: numbered circles joined by lines, with a title under
 * each circle, coloured by how each step compares with selectIndex. Width is whatever the parent
 * gives, and height is worked out from the two font sizes unless it is set exactly. Text sizes and
 * the side margin are set only by the AttributeSet constructor; the other two constructors leave
 * them at 0. setSelect changes the current step and redraws.
 */
package com.dorvonix.datacubeper.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dorvonix.datacubeper.R;

public class PedometerView extends View {

    /**
     * Titles and numbers pair up by index, and the draw loop indexes mNumbers by mTitles.length,
     * so both arrays must stay the same length.
     */
    private CharSequence mTitles[] = {"申请", "上传资料", "审核", "邮寄", "完成"};
    private CharSequence mNumbers[] = {"1", "2", "3", "4", "5"};
    /**
     * Steps before this index count as done, this one as current, and later ones as pending.
     */
    private int selectIndex;

    private Context mContext;

    /**
     * Side margin before the first title and after the last.
     */
    private float mDefaultPadding = 0.0f;
    private float mNumberSize;
    private float mTitleSize;


    public PedometerView(Context context) {
        super(context);
        this.mContext = context;
    }

    public PedometerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // At density 3, 17dp rounds to 51px and 14dp to 42px.
        this.mNumberSize = dpToPx(17);
        this.mTitleSize = dpToPx(14);
        // Integer arithmetic: on a screen 1080px wide, 1080*29/375 gives 83.
        this.mDefaultPadding = getContext().getResources().getDisplayMetrics().widthPixels * 29 / 375;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PedometerView);
        // The starting step defaults to the first.
        this.selectIndex = typedArray.getInteger(R.styleable.PedometerView_pv_selectIndex, 0);
        typedArray.recycle();
    }

    public PedometerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is taken as given whatever the measure mode.
        int measure_w = MeasureSpec.getSize(widthMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // The extra 35dp covers the 15dp above the circles, 5dp between circles and titles, and
        // 15dp below the titles.
        setMeasuredDimension(measure_w,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ?
                        size : (int) (dpToPx(35) + getFontHeight(mNumberSize) + getFontHeight(mTitleSize)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContentAverage(canvas, selectIndex);
    }

    /**
     * 根据字体大小来测量文字的像素高度
     * @param mFontSize 字体的尺寸
     * @return 像素高度
     */
    private int getFontHeight(float mFontSize){
        Paint paint=new Paint();
        paint.setTextSize(mFontSize);
        Paint.FontMetricsInt fm=paint.getFontMetricsInt();
        // top is negative, so descent - top is the full glyph height above and below the baseline;
        // 2px are added as margin.
        return (int)Math.ceil(fm.descent-fm.top)+2;
    }

    /**
     * dp转为px
     * @param dpValue dp值
     * @return px值
     */
    private float dpToPx(float dpValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest whole pixel, returned as a float.
        return (int) (dpValue * scale + 0.5f);
    }

    private void drawContentAverage(Canvas canvas, int select){
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);

        // 计算文字的拓展宽度
        paint.setTextSize(mTitleSize);
        float firstWidth = paint.measureText(mTitles[0].toString());
        float lastWidth = paint.measureText(mTitles[mTitles.length-1].toString());
        // Space between the centres of the first and last titles, each inset by half its title
        // width so neither title crosses the margin. With width 1080, margin 83 and both titles
        // 84px wide: 1080 - 166 - 42 - 42 = 830, so baseWidth = 830 / 4 = 207.5 and left = 125.
        float leaveWidth = getMeasuredWidth() - 2 * mDefaultPadding - firstWidth/2 - lastWidth/2;
        float baseWidth = leaveWidth / (mTitles.length - 1);
        float left = mDefaultPadding + firstWidth/2;

        // 计算画笔中文字基准线
        paint.setTextSize(mNumberSize);
        Paint.FontMetricsInt numMetricsInt = paint.getFontMetricsInt();
        // Places the number so its bottom sits at the bottom of the circle row, which runs from
        // 15dp down by one number-font height.
        float numberBaseLine = dpToPx(15) + getFontHeight(mNumberSize) - numMetricsInt.bottom;
        paint.setTextSize(mTitleSize);
        Paint.FontMetricsInt titleMetricsInt = paint.getFontMetricsInt();
        // Places each title so its bottom ends 20dp below the top plus both font heights.
        float titleBaseLine = dpToPx(20) + getFontHeight(mNumberSize) + getFontHeight(mTitleSize) - titleMetricsInt.bottom;
        for (int i = 0; i < mTitles.length; i++) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            // Joins each step to the next, with none after the last; a line is orange only when
            // the step it starts from is done.
            if (i != mTitles.length - 1) {
                paint.setColor(i < select ? Color.parseColor("#ff9500") : Color.parseColor("#d8d8d8"));
                canvas.drawLine(left + i * baseWidth,
                        dpToPx(15) + getFontHeight(mNumberSize) / 2.0f,
                        left + (i + 1) * baseWidth,
                        dpToPx(15) + getFontHeight(mNumberSize) / 2.0f,
                        paint);
            }

            paint.setStyle(Paint.Style.FILL);

            paint.setTextSize(mNumberSize);
            // The circle is orange for done and current steps; its radius is half the number-font
            // height plus 1px.
            paint.setColor(i <= select ? Color.parseColor("#ff9500") : Color.parseColor("#d8d8d8"));
            canvas.drawCircle(left + i *baseWidth,
                    dpToPx(15) + getFontHeight(mNumberSize) / 2.0f,
                    getFontHeight(mNumberSize) / 2.0f + 1,
                    paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(mNumbers[i].toString(), left + i *baseWidth, numberBaseLine, paint);

            paint.setTextSize(mTitleSize);
            // Titles are black for done steps, orange for the current one and grey for later ones.
            paint.setColor(i < select ? Color.BLACK : i == select ? Color.parseColor("#ff9500") : Color.parseColor("#666666"));
            canvas.drawText(mTitles[i].toString(), left + i *baseWidth, titleBaseLine, paint);
        }
    }

    /**
     * 设置选中位置
     * @param select 选中位置
     */
    public void setSelect(int select){
        // Only the upper bound is checked; a negative index passes and makes every step grey.
        if(select >= mTitles.length){
            throw new ArrayIndexOutOfBoundsException("the select index should over titles length");
        }
        this.selectIndex = select;
        // Requests a redraw so onDraw paints the new step.
        invalidate();
    }

}
