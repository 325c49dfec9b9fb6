/*
 * Connects the child with id text_view_submit, looked up once inflation has finished, to the
 * listener held in onChildClickListener. The listener is read when the click happens, so it may be
 * set before or after inflation. A layout without that child gets no click handling.
 */
package com.dorvonix.datacubeper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;

/**
 * 升级加盟的一项：图标、名称、说明和按钮（text_view_submit），内容写在布局里。
 * 点按钮回调 OnChildClickListener，type 是这一项的 tag。
 */
public class UpgradeJoinItemView extends LinearLayout {

    public interface OnChildClickListener {
        void onChildClick(View parent, View view, String type);
    }

    private OnChildClickListener onChildClickListener;

    public UpgradeJoinItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById only finds the XML children after they are inflated, which is why this
        // lookup runs here and not in the constructor.
        View submit = findViewById(R.id.text_view_submit);
        if (submit != null) {
            submit.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // A tap before any listener is set does nothing.
                    if (onChildClickListener != null) {
                        onChildClickListener.onChildClick(UpgradeJoinItemView.this, v, (String) getTag());
                    }
                }
            });
        }
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        onChildClickListener = listener;
    }
}
