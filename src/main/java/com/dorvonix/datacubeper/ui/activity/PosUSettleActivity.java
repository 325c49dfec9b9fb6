/*
 * Collects a new settlement card for an opened POS and submits it as a change request. The current
 * card is shown from the JSON record passed in. The form gathers the card number and bank, the
 * province and city from a picker, and the branch with its CNAPS code from
 * BranchInformationActivity through an activity result. It also takes two photo pairs from
 * PosApplyUploadImageActivity through EventBus. The picked location and the photos wait in fields
 * until submit copies them, with the row texts, into one request. On success the user moves to the
 * waiting state page with the same record.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.DialogSub;
import com.dorvonix.datacubeper.widget.Input2View;
import com.dorvonix.datacubeper.widget.Input3View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Changes the settlement card of an opened POS. Shows the current settlement from the POS record
 * it is given (mess, JSON), takes the new card, its area and branch, and the photos of the new
 * card (upload type 4) and of the user holding it (type 5), which PosApplyUploadImageActivity
 * hands back by EventBus. manage: true when opened from POS management, false when a refused
 * change is submitted again.
 */
public class PosUSettleActivity extends AppCompatActivity {

    /**
     * Matched in onActivityResult to pick out the reply of the branch lookup.
     */
    private static final int REQUEST_CODE_BRANCH = 1001;
    /**
     * The raw record as received, kept so it can be passed on to PosUStateActivity after a
     * successful submit.
     */
    private String mess;
    private Input2View numView, bankView, linkView;
    private Input3View locationView, subView, cardView, headView;
    /**
     * Set only by the city picker. They are sent as deposit_province and deposit_city and handed
     * to the branch lookup, while the location row shows them formatted. Both stay empty until a
     * city is picked.
     */
    private String provinceName = "", cityName = "";
    /**
     * Each holds the "front,back" pair from one upload event; for example, front a.jpg and back
     * b.jpg give "a.jpg,b.jpg". Each stays empty until its matching event arrives.
     */
    private String cardImg = "", headImg = "";

    public static void actionStart(Context from, String mess, boolean manage) {
        Intent intent = new Intent(from, PosUSettleActivity.class);
        intent.putExtra("mess", mess);
        intent.putExtra("manage", manage);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_u_settle);
        EventBus.getDefault().register(this);
        initBasicData();
    }

    private void initBasicData() {
        // The management title is the default when the manage extra is missing.
        setTitle(getIntent().getBooleanExtra("manage", true) ? "变更结算卡" : "重新提交结算卡");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mess = getIntent().getStringExtra("mess");
        // Starts as an empty object, so a null or malformed mess still lets the header build: each
        // optString then returns an empty string.
        JSONObject respData = new JSONObject();
        try {
            respData = new JSONObject(mess);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.show_old)).setText("当前结算卡：" + respData.optString("account_name") + "  "
                + respData.optString("tu_bank") + "  " + respData.optString("account_number"));
        numView = (Input2View) findViewById(R.id.show_num);
        bankView = (Input2View) findViewById(R.id.show_bank);
        linkView = (Input2View) findViewById(R.id.show_link);
        locationView = (Input3View) findViewById(R.id.show_location);
        subView = (Input3View) findViewById(R.id.show_sub);
        cardView = (Input3View) findViewById(R.id.show_card);
        headView = (Input3View) findViewById(R.id.show_head);
        CtOnClickListener listener = new CtOnClickListener();
        // One listener serves the four rows and the submit button and dispatches on the view id.
        for (View view : new View[]{locationView, subView, cardView, headView, findViewById(R.id.show_submit)}) {
            view.setOnClickListener(listener);
        }
    }

    /** The photos of upload types 4 (new card) and 5 (holding the new card): {front, back}. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoEvent(EventBusBean<Map<String, String>> bean) {
        // Other screens' events use this same bean type, so the class name in cla filters out any
        // event not addressed to this activity.
        if (!PosUSettleActivity.class.getName().equals(bean.getCla())) {
            return;
        }
        // Joins the two sides with a comma; for example, front x and back y become "x,y".
        String photos = bean.getObject().get("front") + "," + bean.getObject().get("back");
        // The type decides which row the pair belongs to. Any other type changes neither field.
        if (bean.getType() == PosApplyUploadImageActivity.Image_Card_New) {
            cardImg = photos;
            cardView.setMess("已上传");
        } else if (bean.getType() == PosApplyUploadImageActivity.Image_Head_Card_New) {
            headImg = photos;
            headView.setMess("已上传");
        }
    }

    private class CtOnClickListener extends NoDoubleClickListener {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.show_location:
                    StateUtil.endAllEdit(PosUSettleActivity.this);
                    new DialogSub(PosUSettleActivity.this).showLocalCityPicker(new DialogSub.CityPickerListener() {
                        @Override
                        public void picker(String province, String city) {
                            // The raw names are kept for the request and the branch lookup, while
                            // the row shows them through the province_city_1 format.
                            provinceName = province;
                            cityName = city;
                            locationView.setMess(String.format(getString(R.string.province_city_1), province, city));
                        }
                    });
                    break;
                case R.id.show_sub:
                    // The branch lookup needs the card number, the bank name and the location, so
                    // it stays blocked until those three rows are filled.
                    if (!numView.isFill() || !bankView.isFill() || !locationView.isFill()) {
                        Toast.makeText(PosUSettleActivity.this, "请先完善信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(PosUSettleActivity.this, BranchInformationActivity.class);
                    intent.putExtra("card_number", numView.mess());
                    intent.putExtra("bank_name", bankView.mess());
                    intent.putExtra("deposit_province", provinceName);
                    intent.putExtra("deposit_city", cityName);
                    startActivityForResult(intent, REQUEST_CODE_BRANCH);
                    break;
                case R.id.show_card:
                    // The upload screen reports back through onPhotoEvent, not through an activity
                    // result.
                    PosApplyUploadImageActivity.actionStart(PosUSettleActivity.this, PosApplyUploadImageActivity.Image_Card_New);
                    break;
                case R.id.show_head:
                    PosApplyUploadImageActivity.actionStart(PosUSettleActivity.this, PosApplyUploadImageActivity.Image_Head_Card_New);
                    break;
                case R.id.show_submit:
                    submit();
                    break;
            }
        }
    }

    private void submit() {
        // All seven rows must be filled. The two photo rows get their text only from onPhotoEvent,
        // and the branch and CNAPS rows can be filled by onActivityResult.
        if (!(numView.isFill() && bankView.isFill() && locationView.isFill() && subView.isFill() && linkView.isFill()
                && cardView.isFill() && headView.isFill())) {
            Toast.makeText(BaseApplication.getContext(), "尚有信息没有填写", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RemindUtil.remindHUD(this);
        Map<String, String> param = new HashMap<>();
        param.put("account_number", numView.mess());
        param.put("account_bank_name", bankView.mess());
        // deposit_bank takes the branch name that onActivityResult put in subView, and tua_cnaps
        // takes the CNAPS code it put in linkView.
        param.put("deposit_bank", subView.mess());
        param.put("deposit_province", provinceName);
        param.put("deposit_city", cityName);
        param.put("tua_cnaps", linkView.mess());
        param.put("bank_card_img", cardImg);
        param.put("holding_bcard_img", headImg);
        new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi()
                .requestCommon(getString(R.string.slink_change_settle), param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both callbacks dismiss the HUD that submit showed before the request.
                        RemindUtil.dismiss();
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        // The server message is shown whatever the code. Only code 1 opens the
                        // waiting state page and closes this form; any other code leaves the form
                        // filled for another try.
                        if (topBean.getCode() == 1) {
                            PosUStateActivity.actionStart(PosUSettleActivity.this, PosUStateActivity.Pos_U_Wait, mess);
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful branch lookup fills the rows. A cancelled one leaves the earlier
        // branch and CNAPS code in place.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_BRANCH) {
            subView.setMess(data.getStringExtra("bank_name"));
            linkView.setMess(data.getStringExtra("bank_cnaps"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so posts made after this screen is destroyed no
        // longer reach it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
