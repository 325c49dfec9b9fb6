/*
 * Lets the user edit the billing day and repayment day of the card held by DataUtil.getCardBean()
 * and submit them with that card's CVV2 and expiry month. initBasicData fills the rows from that
 * shared card bean and seeds the billDay and repayDay fields. The day-picker dialog overwrites
 * those fields, and submitEvent reads them to build the request. On a success code the same card
 * bean is updated in place before the screen closes, so anything else reading it through DataUtil
 * sees the new values.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;
import com.dorvonix.datacubeper.widget.FillEditView;
import com.dorvonix.datacubeper.widget.FillTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 编辑卡片详细信息
 */
public class EditCardActivity extends AppCompatActivity {

    /**
     * Display rows for card number, billing day, repayment day and expiry month; only the two day
     * rows get click listeners.
     */
    private FillTextView cardText, accountText, repayText, periodText;
    private FillEditView cvvEdit;
    /**
     * Selected days of month, 1 to 30 once changed in the picker; they hold the choice between the
     * dialog and submission and are sent as decimal strings.
     */
    private int billDay, repayDay;


    //启动
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, EditCardActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_card);

        initBasicData();
    }

    //初始化数据
    private void initBasicData() {
        setTitle("编辑卡片");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //初始化数据信息
        cardText = (FillTextView) findViewById(R.id.show_card);//银行卡号
        // The card number row is display only, so its trailing image is hidden.
        cardText.setMess(DataUtil.getCardBean().getBankcard_num());
        cardText.getImageView().setVisibility(View.GONE);
        accountText = (FillTextView) findViewById(R.id.show_account);//账单日
        repayText = (FillTextView) findViewById(R.id.show_repay);//还款日
        cvvEdit = (FillEditView) findViewById(R.id.show_cvv2);
        periodText = (FillTextView) findViewById(R.id.show_period);

        // Seeded from the stored bill and repay timestamps through TimeUtil.getSign with
        // DAY_OF_MONTH, so a day the user never touches is resubmitted as loaded.
        billDay = TimeUtil.getSign(Calendar.DAY_OF_MONTH, DataUtil.getCardBean().getBill_day_date());//Calendar.DAY_OF_MONTH
        repayDay = TimeUtil.getSign(Calendar.DAY_OF_MONTH, DataUtil.getCardBean().getRepay_day_date());
        cvvEdit.setMess(DataUtil.getCardBean().getCvv2());
        // An expiry of 0 is treated as unset and leaves the period row without text.
        if (DataUtil.getCardBean().getExpiry_date() != 0) {
            periodText.setMess(TimeUtil.format("yyyy-MM", DataUtil.getCardBean().getExpiry_date()));
        }

        // Removing the key listener stops typing into the CVV2 field, and the grey text marks it
        // as fixed; the period row is greyed the same way, yet both values still go into the
        // request.
        cvvEdit.getMess().setKeyListener(null);
        cvvEdit.getMess().setTextColor(Color.parseColor("#cccccc"));
        // day_sel_format receives the day as an int argument, for example 15 for the 15th.
        accountText.setMess(String.format(getString(R.string.day_sel_format), billDay));
        repayText.setMess(String.format(getString(R.string.day_sel_format), repayDay));
        // Each clickable view gets its own CtOnClickListener, which routes the click by view id.
        accountText.setOnClickListener(new CtOnClickListener());
        repayText.setOnClickListener(new CtOnClickListener());
        periodText.getMessText().setTextColor(Color.parseColor("#cccccc"));


        findViewById(R.id.show_submit).setOnClickListener(new CtOnClickListener());
    }


    //提交
    private void submitEvent() {
        // Both the CVV2 and expiry rows must report filled; otherwise a toast asks for completion
        // and nothing is sent.
        if (!cvvEdit.isFill() || !periodText.isFill()) {
            Toast.makeText(BaseApplication.getContext(), "数据没有填写完成", Toast.LENGTH_SHORT).show();
            return;
        }

        CardBean cardBean = DataUtil.getCardBean();
        String bill = billDay + "";
        String repay = repayDay + "";
        // The expiry month is parsed back to epoch milliseconds and divided by 1000, so the
        // request carries seconds: 1700000000000 ms becomes "1700000000".
        String time = (TimeUtil.toTime("yyyy-MM", periodText.getMess()) / 1000) + "";

        //网络请求
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        // The call runs on the IO scheduler and its callbacks on the main thread, where the
        // toasts, view reads and finish() have to run.
        helper.getRequestApi().requestEditCard(cardBean.getBankcard_num(), cvvEdit.getText(), bill, repay, time)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error from the call, not only a timeout, shows this same message and
                        // leaves the screen open.
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean cardTopBean) {
                        // The server message is shown for every response; only code 1 counts as
                        // success and updates the card.
                        Toast.makeText(BaseApplication.getContext(), cardTopBean.getMessage(), Toast.LENGTH_SHORT).show();
                        if (cardTopBean.getCode() == 1) {
                            // The shared bean is changed only after the server accepts, so a
                            // rejected edit leaves the card as it was.
                            DataUtil.getCardBean().setCvv2(cvvEdit.getText());

                            // Only the day of month changes; the year and month come from the
                            // stored timestamp. A day that doesn't exist in that month becomes its
                            // last day, so day 30 in a 28-day February is 28 February.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(DataUtil.getCardBean().getBill_day_date());
                            calendar.set(Calendar.DAY_OF_MONTH, Math.min(billDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                            DataUtil.getCardBean().setBill_day_date(calendar.getTimeInMillis());
                            calendar.setTimeInMillis(DataUtil.getCardBean().getRepay_day_date());
                            calendar.set(Calendar.DAY_OF_MONTH, Math.min(repayDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                            DataUtil.getCardBean().setRepay_day_date(calendar.getTimeInMillis());

                            // The bean keeps the expiry in milliseconds, unlike the seconds value
                            // sent in the request.
                            DataUtil.getCardBean().setExpiry_date(TimeUtil.toTime("yyyy-MM", periodText.getMess()));

                            finish();
                        }
                    }
                });

    }


    //还款日,账单日
    private void billOrRepaySelEvent(final boolean isBill) {
        // Builds a seven-column grid of days 1 to 30 inside a dialog; picking a cell writes
        // billDay or repayDay, depending on isBill, and updates the matching row.
        GridView gridView = new GridView(this);
        gridView.setNumColumns(7);
        gridView.setHorizontalSpacing(1);
        gridView.setVerticalSpacing(1);
        // A fully transparent selector hides the default press highlight on the cells.
        gridView.setSelector(new ColorDrawable(0x00FFFFFF));

        List<Map<String, String>> listData = new ArrayList<>();
        // Only 30 days are offered, so day 31 cannot be picked here.
        for (int index = 0; index < 30; index++) {
            Map<String, String> map = new HashMap<>();
            map.put("time", String.valueOf(index + 1));
            listData.add(map);
        }
        gridView.setAdapter(new SimpleAdapter(this, listData, R.layout.center_title_layout, new String[]{"time"}, new int[]{R.id.show_title}));


        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(isBill ? "请选择账单日" : "请选择还款日")
                .setMessage("  ")
                .setView(gridView)
                .create();

        alertDialog.show();

        // Position maps to day by adding one: the fifth cell, position 4, sets day 5.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isBill) {
                    billDay = position + 1;
                    accountText.setMess(String.format(getString(R.string.day_sel_format), position + 1));
                } else {
                    repayDay = position + 1;
                    repayText.setMess(String.format(getString(R.string.day_sel_format), position + 1));
                }
                alertDialog.dismiss();
            }
        });


    }


    //菜单选择
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the screen; super is still called afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Routes clicks from the billing-day row, the repayment-day row and the submit button; any
     * other id is ignored.
     */
    private class CtOnClickListener extends NoDoubleClickListener {

        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.show_account://账单日
                    billOrRepaySelEvent(true);
                    break;
                case R.id.show_repay://还款日
                    billOrRepaySelEvent(false);
                    break;
                case R.id.show_submit://提交
                    submitEvent();
                    break;
            }
        }
    }

}
