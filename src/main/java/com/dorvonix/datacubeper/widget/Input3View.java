/*
 * A display-only row that shows a title, a text value and an image from its own layout. The value
 * sits in a TextView, so the user cannot type into it; it comes from the iv3 XML attributes or
 * from setMess, and the image is set from code with setImageResource. As in the other rows, only
 * the AttributeSet constructor inflates the layout and finds the views.
 */
package com.dorvonix.datacubeper.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

public class Input3View extends ConstraintLayout {

    private TextView titleText, messText;
    private ImageView imageView;

    public Input3View(Context context) {
        super(context);
    }

    public Input3View(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.input3_view_layout, this, true);

        setBackgroundColor(Color.WHITE);

        titleText = (TextView) findViewById(R.id.show_title);
        messText = (TextView) findViewById(R.id.show_mess);
        imageView = (ImageView) findViewById(R.id.show_img);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Input3View);
        String string;

        string = typedArray.getString(R.styleable.Input3View_iv3_title);
        if (string != null) {
            titleText.setText(string);
        }

        string = typedArray.getString(R.styleable.Input3View_iv3_mess);
        if (string != null) {
            messText.setText(string);
        }

        // A hint shows in place of the value while the text is empty.
        string = typedArray.getString(R.styleable.Input3View_iv3_messHint);
        if (string != null) {
            messText.setHint(string);
        }

        typedArray.recycle();
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setMess(CharSequence charSequence) {
        messText.setText(charSequence);
    }

    /**
     * Reports whether any text has been set, either from XML or from setMess.
     */
    public boolean isFill() {
        return !TextUtils.isEmpty(messText.getText());
    }

    public String mess() {
        return messText.getText().toString();
    }
}
