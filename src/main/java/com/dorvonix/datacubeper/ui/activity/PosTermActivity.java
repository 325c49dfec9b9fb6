/*
 * Collects the legal person's details and business address for a POS terminal application and
 * submits them. On create it wires the views and the submit button, then requests a saved
 * application to prefill the name, certificate number, phone, address, region and a tips text. The
 * region is held in mProvince and mCity, written either by the area picker in onClick or by the
 * prefill. Submit refuses to send until mProvince is set, then joins the two as "province-city" in
 * the region parameter.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.dorvonix.datacubeper.widget.Input2View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PosTermActivity extends AppCompatActivity implements View.OnClickListener {
    private Input2View nameView, numView, telView,mAddressView;
    private Button submitButton;
    private TextView mTextViewTips,mTextViewArea;
    private ConstraintLayout mAreaView;
    /**
     * Both are null until the area picker reports a choice or the server prefills a saved region;
     * submit asks for them to be set.
     */
    private String mProvince, mCity;
    /**
     * Created once in initBasicData and reused on every tap of the area row.
     */
    private DialogSub mDialogArea;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_term);

        // initBasicData must run first, because both incrementEvent and requestData's callback use
        // the views it finds.
        initBasicData();
        incrementEvent();
        requestData();
    }

    private void initBasicData() {
        setTitle("申请开通POS");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        nameView = (Input2View) findViewById(R.id.show_name);
        numView = (Input2View) findViewById(R.id.show_num);
        telView = (Input2View) findViewById(R.id.show_tel);
        submitButton = (Button) findViewById(R.id.show_submit);
        mTextViewTips = (TextView) findViewById(R.id.text_view_view);
        mTextViewArea = (TextView) findViewById(R.id.text_view_area);
        mAreaView = (ConstraintLayout) findViewById(R.id.input_area);
        mAddressView = (Input2View) findViewById(R.id.input_address);
        // The area label starts as a prompt and is replaced by the picked or prefilled region.
        mTextViewArea.setText("商户所在地区");
        // Taps on the area row are handled by this activity's onClick.
        mAreaView.setOnClickListener(this);
        mDialogArea = new DialogSub(this);
    }

    private void incrementEvent() {
        submitButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The area counts too: a region must be picked or prefilled.
                boolean finish = nameView.isFill() && numView.isFill() &&
                        telView.isFill() && mAddressView.isFill() && mProvince != null;
                // Missing fields are reported before the network is checked, so an offline user
                // with an incomplete form sees the missing-info message.
                if (!finish) {
                    Toast.makeText(BaseApplication.getContext(), "尚有信息没有填写", Toast.LENGTH_SHORT).show();
                } else if (!StateUtil.isNetworkAvailable()) {
                    Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
                } else {
                    // The HUD is dismissed in both onNext and onError below.
                    RemindUtil.remindHUD(PosTermActivity.this);

                    Map<String, String> param = new HashMap<>();
                    param.put("faren_name", nameView.mess());
                    param.put("faren_certificate_number", numView.mess());
                    param.put("faren_phone", telView.mess());
                    // Picking 广东省 and 广州市 sends "广东省-广州市". mCity is only ever assigned together
                    // with mProvince, so a non-null province means the city has been set too.
                    param.put("region", mProvince+"-"+ mCity);
                    param.put("manage_addr", mAddressView.mess());

                    // The request runs on the io scheduler and its callbacks on the main thread.
                    RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                    helper.getRequestApi()
                            .requestCommon(getString(R.string.slink_apply_info_terminal), param)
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
                                    // Only code 1 closes the screen; the server message is shown
                                    // in every case.
                                    if (topBean.getCode() == 1) {
                                        finish();
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Prefills the form from the user's saved application. Errors are ignored, leaving the fields
     * empty and the region unset.
     */
    private void requestData() {
        RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi()
                .requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_check_apply_info))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        if (topBean.getCode() == 1) {
                            JSONObject sendData = topBean.getResponse().optJSONObject("respData");
                            // The whole prefill is skipped unless faren_name is present and not
                            // JSON null.
                            if (!sendData.isNull("faren_name")) {
                                nameView.setMess(sendData.optString("faren_name"));
                                numView.setMess(sendData.optString("faren_certificate_number"));
                                telView.setMess(sendData.optString("faren_phone"));
                                // isNull is true for a JSON null as well as for a missing key.
                                // optString on a JSON null would return the text "null", so the
                                // ternary shows empty text instead.
                                mAddressView.setMess(sendData.isNull("recive_manage_addr")?"":sendData.optString("recive_manage_addr"));
                                // The ternary covers the whole concatenation. A null
                                // recive_province gives empty text, otherwise "province-city",
                                // and the saved region is what submit sends.
                                mTextViewArea.setText(sendData.isNull("recive_province")?"":sendData.optString("recive_province") + "-" + sendData.optString("recive_city"));
                                // Only a present, non-null province overwrites the fields, so an
                                // earlier pick survives a prefill that has no region.
                                if (!sendData.isNull("recive_province")) {
                                    mProvince = sendData.optString("recive_province");
                                    mCity = sendData.optString("recive_city");
                                }
                                // The tips text uses the same null guard, so an absent value
                                // clears the tips view rather than showing "null".
                                mTextViewTips.setText(sendData.isNull("nonsupport_area_str")?"":sendData.optString("nonsupport_area_str"));
                            }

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

    @Override
    public void onClick(View v) {
        // Only the area row is routed here.
        switch (v.getId()){
            case R.id.input_area:
                StateUtil.endAllEdit(PosTermActivity.this);
                mDialogArea.showLocalCityPicker(new DialogSub.CityPickerListener() {
                    @Override
                    public void picker(String province, String city) {
                        mProvince = province;
                        mCity = city;
                        // The picked label goes through the province_city string resource, while
                        // the prefilled label is joined with "-" directly.
                        mTextViewArea.setText(String.format(getString(R.string.province_city), province, city));
                    }
                });
                break;
        }
    }
}
