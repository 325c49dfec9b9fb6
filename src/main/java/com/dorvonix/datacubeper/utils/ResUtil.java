/*
 * Builds rounded-rectangle drawables with set corner radii, with or without an outline, and colors
 * chosen parts of a string for text views. The three foregroundColor overloads share one pattern:
 * the single-color list form fills an array and hands off to the per-substring form, which colors
 * the first match of each substring.
 */
package com.dorvonix.datacubeper.utils;

import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.Arrays;

public class ResUtil {

    public static GradientDrawable createColorShapeStroke(int fillColor, int width, int strokeColor, float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // setCornerRadii takes eight values, an x and y radius for each corner in the order
        // top-left, top-right, bottom-right, bottom-left; giving each value twice makes each
        // corner circular.
        gradientDrawable.setCornerRadii(new float[]{
                topLeftRadius,
                topLeftRadius,
                topRightRadius,
                topRightRadius,
                bottomRightRadius,
                bottomRightRadius,
                bottomLeftRadius,
                bottomLeftRadius
        });
        gradientDrawable.setColor(fillColor);
        // The outline width is in pixels and is drawn around the filled shape.
        gradientDrawable.setStroke(width, strokeColor);
        return gradientDrawable;
    }

    public static GradientDrawable createColorShape(int fillColor, float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[]{
                topLeftRadius,
                topLeftRadius,
                topRightRadius,
                topRightRadius,
                bottomRightRadius,
                bottomRightRadius,
                bottomLeftRadius,
                bottomLeftRadius
        });
        gradientDrawable.setColor(fillColor);
        return gradientDrawable;
    }

    public static SpannableStringBuilder foregroundColor(String origin, Integer color) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(origin);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // The span covers the whole string; EXCLUSIVE_INCLUSIVE also colors text later added at
        // the end, but not text added at the start.
        spannable.setSpan(span, 0, origin.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannable;
    }

    public static SpannableStringBuilder foregroundColor(String origin, Integer color, String[] sub) {
        // Repeats the one color for each substring so the array form can pair them by index.
        Integer[] colors = new Integer[sub.length];
        Arrays.fill(colors, color);
        return foregroundColor(origin, colors, sub);
    }

    /**
     * color[index] goes with sub[index], so color needs at least as many entries as sub.
     */
    public static SpannableStringBuilder foregroundColor(String origin, Integer[] color,String[] sub) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(origin);
        for (int index=0;index<sub.length;index++){
            // Substrings that do not appear are skipped, and only the first match is colored:
            // "a1b1" with sub "1" colors index 1 only.
            if (origin.contains(sub[index])){
                ForegroundColorSpan span = new ForegroundColorSpan(color[index]);
                Integer subStart = origin.indexOf(sub[index]);
                spannable.setSpan(span, subStart, subStart+sub[index].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return spannable;
    }
}
