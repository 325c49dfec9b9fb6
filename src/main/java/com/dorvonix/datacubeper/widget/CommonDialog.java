/*
 * A reusable dialog showing an optional title and message, an OK button, and a Cancel button
 * unless it is turned off. The setters only store values in fields; onCreateView reads them once
 * when the view is built, so they must be called before the dialog is shown. An empty title or
 * message hides its view, and empty button texts keep the layout's own labels. OK dismisses the
 * dialog and then calls the listener if one is set, while Cancel only dismisses it.
 */
package com.dorvonix.datacubeper.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

/**
 * 公共的弹框
 */

public class CommonDialog extends DialogFragment implements View.OnClickListener {

    private TextView mTextViewTitle;
    private TextView mTextViewMessage;
    private TextView mTextViewOK;
    private TextView mTextViewCancel;
    private View mViewLine;

    private String mTitle;
    private String mMessage;
    /**
     * Defaults to true, which shows the Cancel button and its divider.
     */
    private boolean mIsCancel = true;
    private OnOKListener mOnOKListener;

    private String mOKText;
    private String mCancelText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before content is added, which is why it comes
        // first. The fully transparent window background lets the layout draw its own shape.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // With a null root, the layout root's own layout params are not applied.
        View view = inflater.inflate(R.layout.layout_common_dialog, null);
        mTextViewTitle = (TextView) view.findViewById(R.id.text_view_title);
        mTextViewMessage = (TextView) view.findViewById(R.id.text_view_message);
        mTextViewOK = (TextView) view.findViewById(R.id.text_view_ok);
        mTextViewCancel = (TextView) view.findViewById(R.id.text_view_cancel);
        mViewLine = view.findViewById(R.id.view_line);

        if (TextUtils.isEmpty(mTitle)) {
            mTextViewTitle.setVisibility(View.GONE);
        }else {
            mTextViewTitle.setText(mTitle);
        }
        if (TextUtils.isEmpty(mMessage)) {
            mTextViewMessage.setVisibility(View.GONE);
        }else {
            mTextViewMessage.setText(mMessage);
        }
        // The divider is hidden along with Cancel so no stray line is left beside OK.
        if (!mIsCancel) {
            mTextViewCancel.setVisibility(View.GONE);
            mViewLine.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mOKText)) {
            mTextViewOK.setText(mOKText);
        }
        if (!TextUtils.isEmpty(mCancelText)) {
            mTextViewCancel.setText(mCancelText);
        }


        mTextViewCancel.setOnClickListener(this);
        mTextViewOK.setOnClickListener(this);

        return view;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * Only controls whether the Cancel button and divider show; back-press and outside-touch
     * dismissal are governed separately by setCancelable.
     */
    public void setCanCancel(boolean isCancel) {
        mIsCancel = isCancel;
    }

    public void setOnOKListener(OnOKListener listener) {
        mOnOKListener = listener;
    }

    public void setOKText(String text) {
        mOKText = text;
    }

    public void setCancelText(String text) {
        mCancelText = text;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_view_cancel:
                //取消事件
                dismiss();
                break;
            case R.id.text_view_ok:
                // Dismissal is requested before the listener runs, so the listener may show
                // another dialog without this one still on top.
                dismiss();
                if (mOnOKListener != null) {
                    mOnOKListener.onOK();
                }
                break;
        }
    }

    public interface OnOKListener {
        void onOK();
    }
}
