/*
 * Collects a record type, a time to the minute, an amount and optional remarks, then posts them
 * with the current card's id as one bill insertion. Clicks go through CtOnClickListener, which
 * opens the type list or the time picker, or submits. Picker choices fill the FillTextViews and
 * set type. submitEvent checks the required fields and the network, shows a spinner, and passes
 * the answer to FinishSubscriber, which dismisses the spinner and closes the screen on success.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.request.FinishSubscriber;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;
import com.dorvonix.datacubeper.widget.FillEditView;
import com.dorvonix.datacubeper.widget.FillTextView;

import java.util.Date;
import java.util.Random;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 添加单笔记录: one spending or repayment of the card BillActivity shows (DataUtil's card), with
 * its time, amount and remarks.
 */
public class AddBillActivity extends AppCompatActivity {

    /**
     * The index plus one becomes type, so the order matters: 消费 at index 0 sends 1, and 还款 sends
     * 2.
     */
    private static final String[] TYPES = {"消费", "还款"};
    private FillTextView typeText, timeText;
    private FillEditView moneyEdit, remarkEdit;
    /**
     * planning_type: 1 消费, 2 还款 (the trade types of the bill list).
     */
    private int type;
    /**
     * Built once in initBasicData and reused by every submit from this screen instance.
     */
    private String request_no;

    /**
     * The flag is passed as false by its only caller and is not read.
     */
    public static void actionStart(Context context, boolean flag) {
        Intent intent = new Intent(context, AddBillActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bill);
        initBasicData();
    }

    private void initBasicData() {
        setTitle("添加单笔记录");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        typeText = (FillTextView) findViewById(R.id.show_type);
        timeText = (FillTextView) findViewById(R.id.show_time);
        moneyEdit = (FillEditView) findViewById(R.id.show_money);
        remarkEdit = (FillEditView) findViewById(R.id.show_remarks);
        typeText.setOnClickListener(new CtOnClickListener());
        timeText.setOnClickListener(new CtOnClickListener());
        // All three views get their own listener instance, so each one has its own 500 ms
        // double-click window.
        findViewById(R.id.show_submit).setOnClickListener(new CtOnClickListener());
        // As DesignSureActivity: the time in milliseconds and 7 random digits, once per screen,
        // so a repeated submit is the same record.
        StringBuilder stringBuilder = new StringBuilder();
        // Each pass draws one digit from 0 to 9. With a 13-digit millisecond count this gives a
        // 20-character number.
        for (int i = 0; i < 7; i++) {
            stringBuilder.append(new Random().nextInt(10));
        }
        request_no = System.currentTimeMillis() + stringBuilder.toString();
    }

    private void submitEvent() {
        // Remarks are not required and may be sent empty.
        if (!typeText.isFill() || !timeText.isFill() || !moneyEdit.isFill()) {
            Toast.makeText(BaseApplication.getContext(), "数据没有填写完成", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // The parsed value is divided by 1000 with integer division before sending. For example,
        // 1500000123456 becomes "1500000123".
        String time = (TimeUtil.toTime("yyyy-MM-dd HH:mm", timeText.getMess()) / 1000) + "";
        // Shown before the request is started; FinishSubscriber dismisses it on both success and
        // error.
        RemindUtil.remindHUD(this);
        // type is 1 or 2 here, because typeText is filled only by the dialog that also sets type.
        // DataUtil.getCardBean() must already hold the card.
        new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi().requestInserBill(DataUtil.getCardBean().getId(), time, type + "",
                moneyEdit.getText(), request_no, remarkEdit.getText())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FinishSubscriber(AddBillActivity.this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initBasicData closes the screen like back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class CtOnClickListener extends NoDoubleClickListener {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.show_type:
                    new AlertDialog.Builder(AddBillActivity.this).setTitle("记录类型")
                            .setItems(TYPES, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // For example, tapping 还款 (which = 1) stores 2.
                                    type = which + 1;
                                    typeText.setMess(TYPES[which]);
                                }
                            }).show();
                    break;
                case R.id.show_time:
                    // Shows year, month, day, hour and minute, and hides seconds, matching the
                    // "yyyy-MM-dd HH:mm" pattern.
                    new TimePickerView.Builder(AddBillActivity.this, new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            // Must use the same pattern that submitEvent parses; changing one
                            // requires changing the other.
                            timeText.setMess(TimeUtil.format("yyyy-MM-dd HH:mm", date.getTime()));
                        }
                    }).setType(new boolean[]{true, true, true, true, true, false})
                            .setLabel("年", "月", "日", "时", "分", "")
                            .build().show();
                    break;
                case R.id.show_submit:
                    submitEvent();
                    break;
                default:
            }
        }
    }
}
