/*
 * Shows one trade record as a row. The view inflates its layout into itself, keeps its four text
 * views, and setData copies a record's subject, amount, time and status text into them. The status
 * text color comes from the record's subject and payment state code, with a separate code-to-color
 * table for each group of subjects.
 */
package com.dorvonix.datacubeper.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.TradeRecordBean;

public class TradeRecordItemView extends LinearLayout {

    private TextView mTextViewTitle;
    private TextView mTextViewMoney;
    private TextView mTextViewTime;
    private TextView mTextViewStatus;

    public TradeRecordItemView(Context context) {
        this(context,null);
    }

    public TradeRecordItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TradeRecordItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with this view as the root, so the layout's views become children of this
        // LinearLayout and findViewById can reach them.
        inflate(context, R.layout.layout_trading_records_item_view,this);
        mTextViewTitle = (TextView) findViewById(R.id.text_view_title);
        mTextViewMoney = (TextView) findViewById(R.id.text_view_money);
        mTextViewTime = (TextView) findViewById(R.id.text_view_time);
        mTextViewStatus = (TextView) findViewById(R.id.text_view_status);
    }

    /**
     * When the status text is empty, neither the status text nor its color is set, so a reused row
     * keeps what it showed before. The same holds for subjects or codes that match no case.
     */
    public void setData(TradeRecordBean mDataBean){
        mTextViewTitle.setText(mDataBean.getSubject());
        mTextViewMoney.setText(mDataBean.getAmount());
        mTextViewTime.setText(mDataBean.getAdd_time_text());
        if(!TextUtils.isEmpty(mDataBean.getPayment_state_text())){
            mTextViewStatus.setText(mDataBean.getPayment_state_text());
            if("账户充值".equals(mDataBean.getSubject())){
                // A switch on a String calls hashCode, so getPayment_state must be non-null once a
                // subject matches. The tables differ: code "2" gets #FF3B30 here but #8E8E93 in
                // the two branches below.
                switch (mDataBean.getPayment_state()){
                    case "0":{
                        mTextViewStatus.setTextColor(Color.parseColor("#0085FF"));
                    }break;
                    case "1":{
                        mTextViewStatus.setTextColor(Color.parseColor("#8E8E93"));
                    }break;
                    case "2":{
                        mTextViewStatus.setTextColor(Color.parseColor("#FF3B30"));
                    }break;
                }
            }else if("账户提现".equals(mDataBean.getSubject())) {
                switch (mDataBean.getPayment_state()){
                    case "0":{
                        mTextViewStatus.setTextColor(Color.parseColor("#0085FF"));
                    }break;
                    case "2":{
                        mTextViewStatus.setTextColor(Color.parseColor("#8E8E93"));
                    }break;
                    case "3":{
                        mTextViewStatus.setTextColor(Color.parseColor("#FF3B30"));
                    }break;
                }
            }else if("分润提现".equals(mDataBean.getSubject())
                    ||"分佣提现".equals(mDataBean.getSubject())
                    ||"分润提现（线下POS）".equals(mDataBean.getSubject())
                    ){
                // Three subjects share this table, where both "1" and "8" take the #0085FF color.
                switch (mDataBean.getPayment_state()){
                    case "1":
                    case "8":{
                        mTextViewStatus.setTextColor(Color.parseColor("#0085FF"));
                    }break;
                    case "2":{
                        mTextViewStatus.setTextColor(Color.parseColor("#8E8E93"));
                    }break;
                    case "3":{
                        mTextViewStatus.setTextColor(Color.parseColor("#FF3B30"));
                    }break;
                }
            }
        }
    }
}
