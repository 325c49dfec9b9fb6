/*
 * Lets the user change either the legal person's phone number or the account email, with one
 * screen serving both. Callers start it through actionStart with a type and a JSON string.
 * onCreate parses the JSON, picks the layout and title by type, shows the current value, and then
 * wires the submit button. Submit sends the typed text to the phone or email endpoint that matches
 * the type, and closes the screen when the server answers with code 1.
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
import com.dorvonix.datacubeper.utils.OtherUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PosUActivity extends AppCompatActivity {
    /**
     * Values for the type extra; any value other than Up_Faren gets the email screen.
     */
    public final static int Up_Faren = 0;
    public final static int Up_Mail = 1;
    /**
     * Starts as an empty object, so the current-value labels read empty text if mess is missing or
     * is not valid JSON.
     */
    private JSONObject respData = new JSONObject();
    private EditText inputEdit;
    private int type;

    /**
     * mess should be a JSON object string holding the faren_phone or email key that initBasicData
     * reads.
     */
    public static void actionStart(Context from, int type, String mess) {
        Intent intent = new Intent(from, PosUActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("mess", mess);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initBasicData must run first: it calls setContentView, so the submit button that
        // incrementEvent looks up only exists afterwards.
        initBasicData();
        incrementEvent();
    }

    private void initBasicData() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        try {
            // A null or malformed extra throws here and is caught, leaving the empty object from
            // the field initializer.
            respData = new JSONObject(getIntent().getStringExtra("mess"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default of 0 equals Up_Faren, so a missing type opens the phone screen.
        type = getIntent().getIntExtra("type", 0);
        if (type == Up_Faren) {
            setTitle("变更法人手机号码");
            setContentView(R.layout.activity_pos_utel);
            ((TextView) findViewById(R.id.show_mess)).setText(OtherUtil.transTel(respData.optString("faren_phone")));
        } else {
            setTitle("变更邮箱地址");
            setContentView(R.layout.activity_pos_umail);
            ((TextView) findViewById(R.id.show_mess)).setText(respData.optString("email"));
        }

        // Both layouts must define show_mess, show_input and show_submit, since these lookups do
        // not depend on type.
        inputEdit = (EditText) findViewById(R.id.show_input);
    }

    private void incrementEvent() {
        findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Only emptiness is checked; the text is sent as typed, with no phone or email
                // format check.
                if (TextUtils.isEmpty(inputEdit.getText())) {
                    Toast.makeText(BaseApplication.getContext(), "尚有数据没有填写", Toast.LENGTH_SHORT).show();
                } else if (!StateUtil.isNetworkAvailable()) {
                    Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
                } else {
                    RemindUtil.remindHUD(PosUActivity.this);

                    String url;
                    Map<String, String> param = new HashMap<>();
                    // The type chooses both the parameter key and the endpoint, so the two always
                    // match.
                    if (type == Up_Faren) {
                        param.put("faren_phone", inputEdit.getText().toString());
                        url = getString(R.string.slink_change_phone);
                    } else {
                        param.put("email", inputEdit.getText().toString());
                        url = getString(R.string.slink_change_email);
                    }
                    RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                    helper.getRequestApi()
                            .requestCommon(url, param)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<TopBean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Every failure dismisses the HUD and shows the same timeout
                                    // message.
                                    RemindUtil.dismiss();
                                    Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(TopBean topBean) {
                                    RemindUtil.dismiss();
                                    Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                    // Only code 1 closes the screen; any other code leaves the
                                    // input in place for another try.
                                    if (topBean.getCode() == 1) {
                                        finish();
                                    }
                                }
                            });
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the item is still passed to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
}
