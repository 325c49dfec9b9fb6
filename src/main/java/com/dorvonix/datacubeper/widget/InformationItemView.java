/*
 * A compound row view that inflates its own layout into itself and keeps references to an image, a
 * title and a time view. It offers no methods to fill them.
 */
package com.dorvonix.datacubeper.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

public class InformationItemView extends LinearLayout {

    private ImageView mImageViewPic;
    private TextView mTextViewTitle;
    private TextView mTextViewTime;

    /**
     * The one- and two-argument constructors chain down to the three-argument one with null attrs
     * and style 0, so inflation happens whichever is used.
     */
    public InformationItemView(Context context) {
        this(context, null);
    }

    public InformationItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InformationItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Passing this as the root attaches the layout's children directly to this LinearLayout.
        inflate(context, R.layout.layout_information_item_view, this);

        mImageViewPic = (ImageView) findViewById(R.id.image_view_pic);
        mTextViewTitle = (TextView) findViewById(R.id.text_view_title);
        mTextViewTime = (TextView) findViewById(R.id.text_view_time);
    }

}
