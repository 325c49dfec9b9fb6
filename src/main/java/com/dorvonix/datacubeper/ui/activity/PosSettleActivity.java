/*
 * Collects the settlement bank account for a POS application and submits it to the server. On
 * create it wires the views and attaches the listeners, then asks the server for a saved
 * application to prefill the fields. Typing the card number triggers a bank-name lookup, and the
 * location picker sets the region. The branch row opens BranchInformationActivity, whose result
 * fills the branch and CNAPS rows. provinceName and cityName are written by the picker and by the
 * prefill, and read by the branch request and the submit, so whichever wrote last decides the
 * region that is sent.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.DialogSub;
import com.dorvonix.datacubeper.widget.Input2View;
import com.dorvonix.datacubeper.widget.Input3View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PosSettleActivity extends AppCompatActivity implements View.OnClickListener {
    private Input2View nameView, numView, bankView, linkView;
    private Input3View locationView, subView;
    private Button submitButton;
    /**
     * Matched in onActivityResult to recognise the branch picker's result; results with any other
     * request code are ignored there.
     */
    private final int REQUEST_CODE_BRANCH = 1001;
    private DialogSub dialogSub;
    /**
     * Last branch name and CNAPS number returned by the branch picker. They are copied into
     * subView and linkView, and submit reads those views, not these fields.
     */
    private String mBranchName;//支行名称
    private String mBankCnaps;//联行号
    /**
     * Region sent by the branch lookup and the submit until the city picker or the server prefill
     * replaces it. Because it starts non-empty, the branch row can open before any region is
     * picked.
     */
    private String provinceName = "广东省", cityName = "广州市";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_settle);
        // Order matters: the listeners need the views found in initBasicData, and requestData's
        // callback writes into those same views.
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
        bankView = (Input2View) findViewById(R.id.show_bank);
        locationView = (Input3View) findViewById(R.id.show_location);
        subView = (Input3View) findViewById(R.id.show_sub);
        linkView = (Input2View) findViewById(R.id.show_link);
        submitButton = (Button) findViewById(R.id.show_submit);

        // The name row is filled from DataUtil rather than from the server prefill. Submit never
        // sends it; it only counts toward the completeness check.
        nameView.setMess(DataUtil.getMess());
        // Of all the rows, only subView is routed to this activity's onClick; the others get their
        // own listeners in incrementEvent.
        subView.setOnClickListener(this);
        dialogSub = new DialogSub(this);
    }

    private void incrementEvent() {
        //银行卡号输入到10位时查询所属银行
        numView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when the length is exactly 10. Typing an 11th digit sends nothing
                // new, but deleting back to 10 digits queries again. A paste that jumps from 0 to
                // 16 characters never passes through 10, so it sends no lookup.
                if (s.length() == 10) {
                    requestBankName(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        locationView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Ends any edit in progress before the picker dialog is shown.
                StateUtil.endAllEdit(PosSettleActivity.this);
                dialogSub.showLocalCityPicker(new DialogSub.CityPickerListener() {
                    @Override
                    public void picker(String province, String city) {
                        // Stored here, and not only in the label, so that the branch request and
                        // the submit send the picked region.
                        provinceName = province;
                        cityName = city;
                        locationView.setMess(String.format(getString(R.string.province_city_1), province, city));
                    }
                });
            }
        });
        submitButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // All six rows must report filled. The location row is checked as well, even
                // though the region that is sent comes from provinceName and cityName.
                boolean finish = nameView.isFill() && numView.isFill() &&
                        bankView.isFill() && subView.isFill() &&
                        linkView.isFill() && locationView.isFill();
                if (!finish) {
                    Toast.makeText(BaseApplication.getContext(), "尚有信息没有填写", Toast.LENGTH_SHORT).show();
                } else if (!StateUtil.isNetworkAvailable()) {
                    Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
                } else {
                    // The progress HUD shown here is dismissed in both onNext and onError, so each
                    // result path must call RemindUtil.dismiss.
                    RemindUtil.remindHUD(PosSettleActivity.this);

                    Map<String, String> param = new HashMap<>();
                    // The region is taken from the two fields rather than from locationView's
                    // text, and the name row is left out of the request.
                    param.put("account_number", numView.mess());
                    param.put("account_bank_name", bankView.mess());
                    param.put("deposit_bank", subView.mess());
                    param.put("deposit_province", provinceName);
                    param.put("deposit_city", cityName);
                    param.put("tua_cnaps", linkView.mess());

                    RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                    // The request runs on the io scheduler and the callbacks on the main thread,
                    // because they show toasts and may finish the activity.
                    helper.getRequestApi()
                            .requestCommon(getString(R.string.slink_apply_info_deposit), param)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<TopBean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    RemindUtil.dismiss();
                                    // Every failure, not only a timeout, shows the same timeout
                                    // message.
                                    Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(TopBean topBean) {
                                    RemindUtil.dismiss();
                                    // The server message is shown whatever the code. Only code 1
                                    // closes the screen; any other code leaves the form open for
                                    // another try.
                                    Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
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
     * Looks up the bank for a ten-character card prefix and writes its name into bankView when
     * respCode is "0000". Any other code, or an error, leaves bankView as it was and shows no
     * message.
     */
    private void requestBankName(String num) {
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi()
                .requestCheckCard(num)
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
                        JSONObject response = topBean.getResponse();
                        // optString returns "" for a missing key, so a response without respCode
                        // falls through without writing anything.
                        if (response.optString("respCode").equals("0000")) {
                            JSONObject respData = response.optJSONObject("respData");
                            bankView.setMess(respData.optString("bank_name"));
                        }
                    }
                });
    }

    /**
     * Loads the current user's saved application and prefills the form. Errors are ignored, so on
     * failure the form keeps its empty rows and the default region.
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
                        // Prefill happens only for code 1 when account_number is present and not
                        // JSON null. Otherwise the rows and the default region stay as set in
                        // initBasicData.
                        if (topBean.getCode() == 1) {
                            JSONObject sendData = topBean.getResponse().optJSONObject("respData");
                            if (!sendData.isNull("account_number")) {
                                numView.setMess(sendData.optString("account_number"));
                                bankView.setMess(sendData.optString("account_bank_name"));
                                subView.setMess(sendData.optString("deposit_bank"));
                                linkView.setMess(sendData.optString("tua_cnaps"));
                                // The saved region becomes the one that submit and the branch lookup
                                // send, as a pick in the city picker does.
                                provinceName = sendData.optString("deposit_province");
                                cityName = sendData.optString("deposit_city");
                                // Uses the same province_city_1 format as the picker, so a
                                // prefilled label matches a picked one.
                                locationView.setMess(String.format(getString(R.string.province_city_1), provinceName, cityName));
                            }
                        }
                    }
                });
    }

    //界面点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_sub:
                // The branch lookup needs the card number, the bank name and a region.
                // provinceName and cityName start non-empty, so the region check fails only if a
                // later assignment made one of them empty.
                if(!numView.isFill() || !bankView.isFill() || TextUtils.isEmpty(provinceName) || TextUtils.isEmpty(cityName)){
                    Toast.makeText(PosSettleActivity.this, "请先完善信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(PosSettleActivity.this, BranchInformationActivity.class);
                intent.putExtra("card_number", numView.mess());
                intent.putExtra("bank_name", bankView.mess());
                intent.putExtra("deposit_province", provinceName);
                intent.putExtra("deposit_city", cityName);
                // The chosen branch comes back through onActivityResult with REQUEST_CODE_BRANCH.
                PosSettleActivity.this.startActivityForResult(intent, REQUEST_CODE_BRANCH);
                break;
        }
    }

    //跳转支行信息回调处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled branch pick leaves the branch and CNAPS rows unchanged. The extras are read
        // only for RESULT_OK together with REQUEST_CODE_BRANCH.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_BRANCH) {
                mBranchName = data.getStringExtra("bank_name");
                mBankCnaps =  data.getStringExtra("bank_cnaps");
                // Both rows are overwritten together, so the branch and its CNAPS number match the
                // last pick.
                subView.setMess(mBranchName);
                linkView.setMess(mBankCnaps);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen. The item is still passed to super, and super's result is
        // what gets returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

}
