/*
 * A labelled entry row holding a title and an EditText from its own layout, set up from XML
 * attributes for title, starting text, hint, input type and editability. Callers read the text
 * with mess, test it with isFill, or replace it with setMess. Only the AttributeSet constructor
 * inflates the layout, so the view must be created from XML; the one-argument constructor leaves
 * both fields null.
 */
package com.dorvonix.datacubeper.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

public class Input1View extends ConstraintLayout {

    private TextView titleText;
    private EditText messEdit;

    public Input1View(Context context) {
        super(context);
    }

    public Input1View(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.input1_view_layout, this, true);

        setBackgroundColor(Color.WHITE);

        titleText = (TextView) findViewById(R.id.show_title);
        messEdit = (EditText) findViewById(R.id.show_mess);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Input1View);
        String string;

        string = typedArray.getString(R.styleable.Input1View_iv_title);
        if (string != null) {
            titleText.setText(string);
        }

        string = typedArray.getString(R.styleable.Input1View_iv_mess);
        if (string != null) {
            messEdit.setText(string);
        }

        string = typedArray.getString(R.styleable.Input1View_iv_messHint);
        if (string != null) {
            messEdit.setHint(string);
        }

        // -1 marks the attribute as absent, leaving the layout's own input type in place.
        int inputType = typedArray.getInt(R.styleable.Input1View_iv_inputType, -1);
        if (inputType != -1) {
            messEdit.setInputType(inputType);
        }

        // Defaults to editable. Removing the key listener stops keyboard typing, but setMess can
        // still change the text.
        boolean isEdit = typedArray.getBoolean(R.styleable.Input1View_iv_editable, true);
        if (!isEdit) {
            messEdit.setKeyListener(null);
        }

        // The TypedArray is returned to the pool only after every attribute has been read.
        typedArray.recycle();
    }

    /**
     * True for any non-empty text, including text made only of spaces.
     */
    public boolean isFill() {
        return !TextUtils.isEmpty(messEdit.getText());
    }

    public String mess() {
        return messEdit.getText().toString();
    }

    public void setMess(CharSequence charSequence) {
        messEdit.setText(charSequence);
    }

}
