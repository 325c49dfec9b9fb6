/*
 * A labelled text-entry row whose layout, title, text, hint, input type, icon and divider come
 * from fev_ XML attributes. The constructor reads fev_guildType to choose one of two layouts, then
 * looks up the same child ids in whichever layout was inflated. Getters expose the entry field and
 * the icon, and isFill and getText read its current text.
 */
package com.dorvonix.datacubeper.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.constraint.Guideline;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

public class FillEditView extends CoordinatorLayout {

    private Context mContext;
    private EditText messEdit;
    private TextView titleText;
    private Guideline guideline;
    private ImageView imageView;
    private View lineView;

    public FillEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FillEditView);
            // guildType 1 picks fill_edit_two_view; 0, which is the default when the attribute is
            // absent, and any other value pick fill_edit_view.
            int guildType = typedArray.getInt(R.styleable.FillEditView_fev_guildType, 0);
            switch (guildType) {
                case 1:
                    LayoutInflater.from(context).inflate(R.layout.fill_edit_two_view, this, true);
                    break;
                default:
                    LayoutInflater.from(context).inflate(R.layout.fill_edit_view, this, true);
            }
            titleText = (TextView) findViewById(R.id.show_title);
            messEdit = (EditText) findViewById(R.id.show_mess);
            imageView = (ImageView) findViewById(R.id.show_img);
            lineView = findViewById(R.id.show_line);
            guideline = (Guideline) findViewById(R.id.guideline2);
            String title = typedArray.getString(R.styleable.FillEditView_fev_title);
            if (title != null) {
                titleText.setText(title);
            }
            // -1 stands for an absent attribute, in which case the layout's own input type is
            // kept.
            int inputType = typedArray.getInt(R.styleable.FillEditView_fev_inputType, -1);
            if (inputType != -1) {
                messEdit.setInputType(inputType);
            }
            String mess = typedArray.getString(R.styleable.FillEditView_fev_mess);
            if (mess != null) {
                messEdit.setText(mess);
            }
            String messHint = typedArray.getString(R.styleable.FillEditView_fev_messHint);
            if (messHint != null) {
                messEdit.setHint(messHint);
            }
            Drawable image = typedArray.getDrawable(R.styleable.FillEditView_fev_picture);
            if (image != null) {
                imageView.setImageDrawable(image);
            }
            // The divider shows unless fev_line is set to false.
            boolean isLine = typedArray.getBoolean(R.styleable.FillEditView_fev_line, true);
            lineView.setVisibility(isLine ? VISIBLE : GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMess(CharSequence text) {
        messEdit.setText(text);
    }

    public EditText getMess() {
        return messEdit;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * True when the field holds at least one character, whitespace included.
     */
    public boolean isFill() {
        return !TextUtils.isEmpty(messEdit.getText());
    }

    public String getText() {
        return messEdit.getText().toString();
    }
}
