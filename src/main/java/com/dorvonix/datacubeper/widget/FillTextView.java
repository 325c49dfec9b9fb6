/*
 * A labelled display row that inflates one fixed layout and then applies a title, text, hint, icon
 * and divider from ftv_ attributes. Unlike FillEditView, its content is a TextView, written
 * through setMess and read back through getMess and isFill.
 */
package com.dorvonix.datacubeper.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

public class FillTextView extends CoordinatorLayout {

    private Context mContext;
    private TextView titleText;
    private TextView messText;
    private ImageView imageView;
    private View lineView;

    public FillTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        try {
            LayoutInflater.from(context).inflate(R.layout.fill_text_view, this, true);
            titleText = (TextView) findViewById(R.id.show_title);
            messText = (TextView) findViewById(R.id.show_mess);
            imageView = (ImageView) findViewById(R.id.show_img);
            lineView = findViewById(R.id.show_line);

            // The views are looked up before any attribute is read, so a failure while reading
            // attributes still leaves them assigned.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FillTextView);
            String title = typedArray.getString(R.styleable.FillTextView_ftv_title);
            if (title != null) {
                titleText.setText(title);
            }
            String mess = typedArray.getString(R.styleable.FillTextView_ftv_mess);
            if (mess != null) {
                messText.setText(mess);
            }
            String messHint = typedArray.getString(R.styleable.FillTextView_ftv_messHint);
            if (messHint != null) {
                messText.setHint(messHint);
            }
            Drawable image = typedArray.getDrawable(R.styleable.FillTextView_ftv_picture);
            if (image != null) {
                imageView.setImageDrawable(image);
            }
            // The divider shows unless ftv_line is set to false.
            boolean isLine = typedArray.getBoolean(R.styleable.FillTextView_ftv_line, true);
            lineView.setVisibility(isLine ? VISIBLE : GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setMess(CharSequence text) {
        messText.setText(text);
    }

    /**
     * Returns only the shown text, never the hint, so a row with no text set gives an empty
     * string.
     */
    public String getMess(){
        return messText.getText().toString();
    }

    /**
     * True when at least one character is shown; a hint alone does not count.
     */
    public boolean isFill() {
        return !TextUtils.isEmpty(messText.getText());
    }

    public TextView getMessText() {
        return messText;
    }

}
