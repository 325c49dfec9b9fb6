/*
 * Collects a request to open a POS terminal. The static entry asks the server whether the user may
 * apply, always toasts the server's message, and opens the form only when the code is 1. The form
 * takes a city picked from a dialog plus name, phone, WeChat and remarks. On submit it checks the
 * required fields, sends them as a parameter map, and closes the screen when the server answers
 * with code 1. onCreate must find the views and create the dialog before wiring the listeners,
 * because the listeners use those fields.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.DialogSub;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApplyPosActivity extends AppCompatActivity {
    private TextView cityText;
    private EditText nameEdit, telEdit, wxEdit, otherEdit;
    private DialogSub dialogSub;
    /**
     * These are set only by the picker callback, so both stay null until a city is chosen; the
     * submit map takes them as they are.
     */
    private String provinceName, cityName;

    /**
     * Without network only a toast appears. Unlike ApplyActivity.actionStart, no HUD is shown
     * during this check, so neither callback has one to dismiss.
     */
    public static void actionStart(final Context context) {
        if (StateUtil.isNetworkAvailable()) {
            RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), context.getString(R.string.slink_data_check_terminal))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            // Any other code leaves the user on the calling screen with only the
                            // message toast.
                            if (topBean.getCode() == 1) {
                                Intent intent = new Intent(context, ApplyPosActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    });
        } else {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_pos);

        // The order matters: incrementEvent sets listeners on cityText and uses dialogSub, and
        // both are assigned in initBasicData. Swapping these calls would throw a
        // NullPointerException.
        initBasicData();
        incrementEvent();
    }

    private void initBasicData() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("申请开通POS");

        dialogSub = new DialogSub(this);

        cityText = (TextView)  findViewById(R.id.show_city);
        nameEdit = (EditText)  findViewById(R.id.show_name);
        telEdit  = (EditText)  findViewById(R.id.show_tel);
        wxEdit   = (EditText)  findViewById(R.id.show_wx);
        otherEdit= (EditText)  findViewById(R.id.show_other);
    }

    private void incrementEvent() {
        cityText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                StateUtil.endAllEdit(ApplyPosActivity.this);
                // The callback saves both names for the request and shows them in cityText through
                // the province_city format string.
                dialogSub.showLocalCityPicker(new DialogSub.CityPickerListener() {
                    @Override
                    public void picker(String province, String city) {
                        provinceName = province;
                        cityName = city;
                        cityText.setText(String.format(getString(R.string.province_city), province, city));
                    }
                });
            }
        });

        findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Name, phone and the city text must all be non-empty. WeChat and remarks are
                // optional and are added only when filled in.
                if (!TextUtils.isEmpty(nameEdit.getText()) && !TextUtils.isEmpty(telEdit.getText())
                        && !TextUtils.isEmpty(cityText.getText())) {
                    RemindUtil.remindHUD(ApplyPosActivity.this);
                    RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                    Map<String, String> param = new HashMap<>();
                    // replaceAll with \s* removes every whitespace character, so " ab c " becomes
                    // "abc". The phone number is sent without this stripping.
                    param.put("contactsName", nameEdit.getText().toString().replaceAll("\\s*",""));
                    param.put("contactsTel", telEdit.getText().toString());
                    param.put("contactsProvince", provinceName);
                    param.put("contactsCity", cityName);
                    if (!TextUtils.isEmpty(wxEdit.getText())) {
                        param.put("contactsWechat", wxEdit.getText().toString().replaceAll("\\s*",""));
                    }
                    if (!TextUtils.isEmpty(otherEdit.getText())) {
                        param.put("remarks", otherEdit.getText().toString().replaceAll("\\s*",""));
                    }
                    // The form is posted to the terminal-apply link, and the HUD shown above is
                    // dismissed on both outcomes.
                    helper.getRequestApi().requestCommon(getString(R.string.slink_terminal_apply), param)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<TopBean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    RemindUtil.dismiss();
                                    Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(TopBean topBean) {
                                    RemindUtil.dismiss();
                                    Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                    // Only code 1 closes the form; any other code keeps the
                                    // entered data on screen so the user can correct it and submit
                                    // again.
                                    if (topBean.getCode() == 1) {
                                        finish();
                                    }
                                }
                            });
                } else {
                    // Shown when any required field is empty, and no request is sent.
                    Toast.makeText(BaseApplication.getContext(), "尚有信息没有填写", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation closes the form, and the event is still passed on to the superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
