/*
 * Lets the user pick a year and month with two number pickers that start on the current date, and
 * reports the choice through YearMonthInterface. The pickers are built in onCreate; either button
 * dismisses the dialog first and then calls back.
 */
package com.dorvonix.datacubeper.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.NumberPicker;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;

import java.util.Calendar;

public class YearMonthDialog extends Dialog {

    private YearMonthInterface yearMonthInterface;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;

    public YearMonthDialog(@NonNull Context context, YearMonthInterface yearMonthInterface) {
        super(context, R.style.MyDialog);
        this.yearMonthInterface = yearMonthInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.year_month_dialog_layout);
        initBasicData();
    }

    private void initBasicData() {
        Calendar calendar = Calendar.getInstance();
        calendar.getTimeInMillis();
        yearPicker = (NumberPicker) findViewById(R.id.show_year);
        monthPicker = (NumberPicker) findViewById(R.id.show_month);
        // Years run from 1900 to 3000; NumberPicker clamps the current year into that range.
        yearPicker.setMinValue(1900);
        yearPicker.setMaxValue(3000);
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar months are zero-based, the picker is 1..12
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);


        findViewById(R.id.show_sure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dismiss();
                // The month is passed as shown, from 1 to 12, so January arrives as 1.
                yearMonthInterface.sure(YearMonthDialog.this, yearPicker.getValue(), monthPicker.getValue());
            }
        });
        findViewById(R.id.show_cancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dismiss();
                // Cancel passes only the dialog, with no picker values.
                yearMonthInterface.cancel(YearMonthDialog.this);
            }
        });

    }

}
