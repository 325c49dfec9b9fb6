/*
 * Lets a user apply for an upgrade by filling in a form and sending it to the server. The static
 * actionStart first asks the server whether applying is allowed, and opens the screen with isOEM
 * only if it is. onCreate binds the views, wires the city picker and the submit button, then fills
 * the type spinner. When isOEM is true the spinner gets a fixed one-entry list; otherwise the list
 * is fetched from the server. The spinner's listener keeps selProxyBean current, and submit reads
 * it together with provinceName and cityName, which the picker sets.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.ProxyBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.adapter.ProxyAdapter;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.DialogSub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApplyProxyActivity extends AppCompatActivity {

    private EditText nameEdit;
    private EditText telEdit;
    private EditText wxEdit;
    private EditText otherEdit;
    private TextView cityText;
    private AppCompatSpinner typeSpinner;

    private DialogSub dialogSub;
    /**
     * Read from the launching intent in initBasicData. requestData uses it to decide whether the
     * type list is fixed or fetched.
     */
    private boolean isOEM;
    /**
     * Set only in the city picker callback, so both stay null until the user picks a city.
     */
    private String provinceName, cityName;

    /**
     * Backs the spinner adapter and is replaced as a whole by requestData. Spinner positions index
     * into this list.
     */
    private List<ProxyBean> proxyBeans;
    /**
     * Null until requestData has at least one type to offer. Submit refuses to send while it is
     * null.
     */
    private ProxyBean selProxyBean;

    /**
     * Static entry point that opens the form only after a server check. Without a network it shows
     * a toast and returns before any HUD appears. The HUD is dismissed in both onNext and onError;
     * onCompleted does nothing.
     */
    public static void actionStart(Context activity, final boolean isOEM) {
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }

        RemindUtil.remindHUD(activity);
        // requestData uses the same helper setup and the same requestMess call shape; only the
        // string resource naming the query differs.
        RequestHelper requestHelper = new RequestHelper(false, true, false,
                new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        requestHelper.getRequestApi()
                .requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(),
                        activity.getString(R.string.slink_upgrade_apply_state))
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
                        // Code 1 opens the form and passes isOEM through. Any other code shows the
                        // server's message instead, and the screen is not opened.
                        if (topBean.getCode() == 1) {
                            Intent intent = new Intent(activity, ApplyProxyActivity.class);
                            intent.putExtra("isOEM", isOEM);
                            activity.startActivity(intent);
                        } else
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_proxy);
        // Order matters: initBasicData binds the views and reads isOEM, and both the listeners in
        // incrementEvent and requestData use them.
        initBasicData();
        incrementEvent();
        requestData();
    }

    private void initBasicData() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("我要申请");
        // One DialogSub per screen, reused by every click on the city label.
        dialogSub = new DialogSub(this);
        // Defaults to false, so a launch without the extra fetches the type list from the server.
        isOEM = getIntent().getBooleanExtra("isOEM", false);

        typeSpinner = (AppCompatSpinner) findViewById(R.id.show_type);
        cityText = (TextView) findViewById(R.id.show_city);
        nameEdit = (EditText) findViewById(R.id.show_name);
        telEdit = (EditText) findViewById(R.id.show_tel);
        wxEdit = (EditText) findViewById(R.id.show_wx);
        otherEdit = (EditText) findViewById(R.id.show_other);
    }

    private void incrementEvent() {
        cityText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                StateUtil.endAllEdit(ApplyProxyActivity.this);
                // The picker callback stores both names and writes them through the province_city
                // format string, so the label and the two fields always change together.
                dialogSub.showLocalCityPicker(new DialogSub.CityPickerListener() {
                    @Override
                    public void picker(String province, String city) {
                        provinceName = province;
                        cityName = city;
                        cityText.setText(String.format(getString(R.string.province_city),province,city));
                    }
                });
            }
        });

        findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Only name, phone, city and a type are required. City is checked through its label,
                // which this class sets only together with provinceName and cityName; the type is
                // missing while the type list has not loaded.
                if (TextUtils.isEmpty(nameEdit.getText()) || TextUtils.isEmpty(telEdit.getText()) || TextUtils.isEmpty(cityText.getText()) || selProxyBean == null)
                    Toast.makeText(BaseApplication.getContext(), "尚有信息没有填写", Toast.LENGTH_SHORT).show();
                else {
                    // Shown before the upload and dismissed in both onNext and onError.
                    RemindUtil.remindHUD(ApplyProxyActivity.this);
                    // Uses the one-argument RequestHelper constructor, unlike the two requestMess
                    // calls in this class.
                    RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                    Map<String, String> map = new HashMap<>();
                    // selProxyBean tracks the spinner's current choice. requestData first sets it
                    // to index 0 of proxyBeans.
                    map.put("apply_type", selProxyBean.getKey());
                    // replaceAll with \\s* removes every whitespace character, so " a b " is sent
                    // as "ab". The phone number, by contrast, is sent exactly as typed.
                    map.put("username", nameEdit.getText().toString().replaceAll("\\s*", ""));
                    map.put("tel", telEdit.getText().toString());
                    map.put("province", provinceName);
                    map.put("city", cityName);
                    // An empty optional field is left out of the map entirely rather than sent as
                    // an empty string.
                    if (!TextUtils.isEmpty(wxEdit.getText()))
                        map.put("wechat", wxEdit.getText().toString().replaceAll("\\s*", ""));
                    if (!TextUtils.isEmpty(otherEdit.getText()))
                        map.put("desc", otherEdit.getText().toString().replaceAll("\\s*", ""));

                    requestHelper.getRequestApi()
                            .requestUpgradeApply(map)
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
                                    // The server message is shown on every reply. The screen
                                    // closes only on code 1, so a rejected form stays open for
                                    // editing.
                                    Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                    if (topBean.getCode() == 1) finish();
                                }
                            });
                }
            }
        });
    }

    /**
     * Fills the spinner and sets the initial selection. The isOEM branch does this at once; the
     * other branch does it only when the server replies with code 1.
     */
    private void requestData() {
        if (isOEM) {
            proxyBeans = new ArrayList<>();
            proxyBeans.add(new ProxyBean("2", "机构"));
            // With a single fixed entry this check always passes, so selProxyBean starts as that
            // entry.
            if (proxyBeans.size() > 0)
                selProxyBean = proxyBeans.get(0);
            typeSpinner.setAdapter(new ProxyAdapter(proxyBeans));
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes proxyBeans, which also backs the adapter, so the two must stay
                    // the same list.
                    selProxyBean = proxyBeans.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            // Fetches the type list as an array of key/value objects under respData.
            RequestHelper requestHelper = new RequestHelper(false, true, false,
                    new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            requestHelper.getRequestApi()
                    .requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(),
                            getString(R.string.slink_data_check_nickname))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        // Errors are ignored here. The spinner stays empty, selProxyBean stays
                        // null, and submit keeps showing the missing-information toast.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            // Any other code leaves the spinner empty, the same as an error.
                            if (topBean.getCode() == 1) {
                                JSONArray array = topBean.getResponse().optJSONArray("respData");
                                proxyBeans = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    // Entries with an empty value are skipped. Spinner positions
                                    // therefore index the filtered proxyBeans, not the raw array.
                                    if (!TextUtils.isEmpty(object.optString("value")))
                                        proxyBeans.add(new ProxyBean(object.optString("key"), object.optString("value")));
                                }
                                // If every entry was filtered out, selProxyBean stays null and
                                // submit stays blocked.
                                if (proxyBeans.size() > 0)
                                    selProxyBean = proxyBeans.get(0);
                                typeSpinner.setAdapter(new ProxyAdapter(proxyBeans));
                                typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        selProxyBean = proxyBeans.get(position);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Finishes the screen when the up arrow enabled in initBasicData is pressed. The superclass is
     * still called afterwards, for that item and for all others.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
