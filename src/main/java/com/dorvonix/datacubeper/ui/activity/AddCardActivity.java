/*
 * Extends the debit-card form through its hooks. layoutId swaps the layout, initBasicData wires
 * the extra fields after the base ones, onOtherClick handles the day and expiry pickers, isFilled
 * widens the required set, and submitRequest sends the credit-card insertion. The base class keeps
 * the bank lookup, code sending, spinner and closing on success. billDay and repayDay are held as
 * numbers beside their shown text, so they are sent exactly as picked.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.bigkoo.pickerview.TimePickerView;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestApi;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;
import com.dorvonix.datacubeper.widget.FillEditView;
import com.dorvonix.datacubeper.widget.FillTextView;

import java.util.Date;

import rx.Observable;

/**
 * 添加信用卡: the debit-card parts of AddCreditActivity plus the cardholder, the bill and repay
 * days (as on EditCardActivity), the CVV2 and the expiry month (as on OpenAutoPlanActivity).
 */
public class AddCardActivity extends AddCreditActivity {

    /**
     * cvvEdit and nameEdit are required by isFilled and sent in submitRequest.
     */
    private FillEditView nameEdit, cvvEdit;
    private FillTextView accountText, repayText, periodText;
    /**
     * Day of month, 1 to 30; 0 until picked.
     */
    private int billDay, repayDay;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, AddCardActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_add_card;
    }

    @Override
    protected void initBasicData() {
        // The base finds the shared views and sets its own title, so setTitle must come after
        // super to replace that title.
        super.initBasicData();
        setTitle("添加信用卡");
        nameEdit = (FillEditView) findViewById(R.id.show_name);
        cvvEdit = (FillEditView) findViewById(R.id.show_cvv2);
        accountText = (FillTextView) findViewById(R.id.show_account);
        repayText = (FillTextView) findViewById(R.id.show_repay);
        periodText = (FillTextView) findViewById(R.id.show_period);
        // The real name the card list had from the server.
        if (DataUtil.getMess() != null) {
            nameEdit.setMess(DataUtil.getMess());
        }
        // These use the base listener type, whose default branch routes these ids to onOtherClick.
        accountText.setOnClickListener(new CtOnClickListener());
        repayText.setOnClickListener(new CtOnClickListener());
        periodText.setOnClickListener(new CtOnClickListener());
    }

    @Override
    protected void onOtherClick(View v) {
        switch (v.getId()) {
            case R.id.show_account:
                // true edits the bill day and false the repay day; one dialog serves both.
                daySelEvent(true);
                break;
            case R.id.show_repay:
                daySelEvent(false);
                break;
            case R.id.show_period:
                // The picked month is shown as "yyyy-MM", and submitRequest parses that same
                // pattern.
                new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        periodText.setMess(TimeUtil.format("yyyy-MM", date.getTime()));
                    }
                }).setType(new boolean[]{true, true, false, false, false, false})
                        .setLabel("年", "月", "", "", "", "")
                        .build().show();
                break;
            default:
        }
    }

    //账单日,还款日: a grid of the days 1 to 30
    private void daySelEvent(final boolean isBill) {
        String[] days = new String[30];
        for (int index = 0; index < 30; index++) {
            days[index] = String.valueOf(index + 1);
        }
        GridView gridView = new GridView(this);
        // Seven columns lay the 30 days out in five rows, with two cells in the last row.
        gridView.setNumColumns(7);
        // Each cell inflates center_title_layout and puts the day into its show_title text view.
        gridView.setAdapter(new ArrayAdapter<>(this, R.layout.center_title_layout, R.id.show_title, days));
        // The dialog is shown first and kept final so the item listener below can dismiss it.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(isBill ? "请选择账单日" : "请选择还款日")
                .setView(gridView)
                .show();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is day 1. The number is formatted into day_sel_format and also stored
                // as an int for sending.
                String text = String.format(getString(R.string.day_sel_format), position + 1);
                if (isBill) {
                    billDay = position + 1;
                    accountText.setMess(text);
                } else {
                    repayDay = position + 1;
                    repayText.setMess(text);
                }
                alertDialog.dismiss();
            }
        });
    }

    @Override
    protected boolean isFilled() {
        // The base checks come first, so the card, bank, phone and code are still required.
        return super.isFilled() && nameEdit.isFill() && cvvEdit.isFill() && accountText.isFill()
                && repayText.isFill() && periodText.isFill();
    }

    @Override
    protected Observable<TopBean> submitRequest(RequestApi requestApi) {
        // The value from TimeUtil.toTime is divided by 1000 with integer division before it is
        // sent.
        String time = (TimeUtil.toTime("yyyy-MM", periodText.getMess()) / 1000) + "";
        // Argument order: card number, bank, cardholder, phone, bill day, repay day, CVV2, expiry,
        // SMS code. The days are nonzero once their texts are filled.
        return requestApi.requestInsertCard(cardEdit.getText(), bankText.getMess(), nameEdit.getText(), telEdit.getText(),
                billDay + "", repayDay + "", cvvEdit.getText(), time, codeEdit.getText());
    }
}
