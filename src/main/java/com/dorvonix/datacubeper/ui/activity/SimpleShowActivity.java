/*
 * Shows a single status screen in the POS application flow, choosing layout, step indicator, texts
 * and button from an integer type passed in the launching intent. onCreate reads the type and an
 * optional message. initBasicData then builds the screen, and requestData fetches shipping details
 * for the mailing state only, rewriting the title when they arrive. The submit button either
 * restarts the application or opens the photo upload screen for a result. A successful upload
 * result switches the type to the photo-submitted state and rebuilds the screen through
 * initBasicData again, so type is the shared state every method branches on.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.widget.PedometerView;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 简单的界面展示
 * 如开通成功等
 */

public class SimpleShowActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Screen states carried in the "type" extra. Values 1 to 3 are also used as offsets:
     * initBasicData indexes its title and detail arrays with type - 1 and selects step type + 1,
     * so their order must not change.
     */
    public static final int Apply_Audit = 1;
    public static final int Apply_Mail = 2;
    public static final int Apply_Finish = 3;
    public static final int Apply_Image_Submit = 4;
    public static final int Apply_Image_Fail = 5;
    public static final int Apply_POS_Success = 6;
    public static final int Apply_Data_Fail = 7;
    public static final int Apply_Data_Success = 8;
    /**
     * Zero is also what onCreate falls back to when no "type" extra is present, so an intent
     * without it shows the payment-success screen.
     */
    public static final int Pay_Success = 0;

    /**
     * Ties the upload screen started in onClick to the result checked in onActivityResult.
     */
    private final int REQUEST_CODE_UPLOAD = 1001;

    private int type;
    private String title;
    private String mMessage;
    private Button mButtonSubmit;

    /**
     * Puts no "message" extra, so the two failure states started this way show an empty detail
     * text.
     */
    public static void actionStart(Context from, int type, @NonNull String title) {
        Intent intent = new Intent(from, SimpleShowActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        mMessage = getIntent().getStringExtra("message");

        // initBasicData must run first, because it sets the content view in which requestData's
        // later callback looks up show_title.
        initBasicData();
        requestData();
    }

    /**
     * Builds the whole screen from type. It also runs again from onActivityResult, where the
     * second setContentView replaces the earlier views and the listener is attached to the new
     * button.
     */
    private void initBasicData() {
        title = getIntent().getStringExtra("title");
        // Pay_Success gets its own layout with no submit button. Every Apply_ state shares one
        // template layout whose button_submit is bound here and made visible explicitly by the
        // states below that need it.
        switch (type) {
            case Pay_Success:
                setContentView(R.layout.pos_apply_pay_success_layout);
                break;
            case Apply_Audit:
            case Apply_Mail:
            case Apply_Finish:
            case Apply_Image_Submit:
            case Apply_Image_Fail:
            case Apply_POS_Success:
            case Apply_Data_Fail:
            case Apply_Data_Success:
                setContentView(R.layout.pos_apply_tmp_layout);
                mButtonSubmit = (Button) findViewById(R.id.button_submit);
                mButtonSubmit.setOnClickListener(this);
                break;
        }

        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The step indicator is advanced per state: steps 2 to 4 come from the type for the first
        // three states, and the rest use a fixed step of 2 or 4.
        PedometerView topView = (PedometerView) findViewById(R.id.show_top);

        switch (type) {
            case Pay_Success: {// 支付成功

                // Continues to the POS application screen and finishes this one, so back
                // navigation does not return here.
                findViewById(R.id.show_next).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        PosApplyActivity.actionStart(SimpleShowActivity.this);
                        finish();
                    }
                });
            }
            break;
            case Apply_Audit: // 审核中
            case Apply_Mail: // POS机邮寄中
            case Apply_Finish: { // POS开通成功

                // Example: Apply_Mail is 2, so step 3 is selected and both texts come from index 1
                // of the arrays below.
                topView.setSelect(type + 1);

                String[] title = {"资料提交成功", "POS机邮寄中", "已经成功开通POS，可在“我的-POS管理 ”查看终端信息和结算信息。"};
                String[] details = {"我们正在审核中，\n大概3～5个工作日审核完成，\n请耐心等待审核结果！",
                        "注意：收到POS机后，\n请上传本人手持POS机的照片。", ""};

                ((TextView) findViewById(R.id.show_title)).setText(title[type - 1]);
                ((TextView) findViewById(R.id.show_detail)).setText(details[type - 1]);

                // Only the mailing state shows the button here, with red detail text and the
                // layout's own label; onClick sends it to the photo upload.
                if (type == Apply_Mail) {
                    ((TextView) findViewById(R.id.show_detail)).setTextColor(Color.parseColor("#FF3B30"));
                    mButtonSubmit.setVisibility(View.VISIBLE);
                }
            }
            break;
            case Apply_Image_Submit: { // 照片提交成功

                topView.setSelect(4);

                ((TextView) findViewById(R.id.show_title)).setText("照片提交成功");
                ((TextView) findViewById(R.id.show_detail)).setText("我们正在审核中，\n大概1～2个工作日审核完成，\n请耐心等待审核结果！");
            }
            break;
            // Both failure states take their detail text from the optional "message" extra. They
            // differ in step, button label and what onClick does with the button.
            case Apply_Image_Fail: { // 审核不通过

                topView.setSelect(4);

                ((ImageView) findViewById(R.id.imageView1)).setImageResource(R.drawable.ic_fail);

                ((TextView) findViewById(R.id.show_title)).setText("审核不通过");
                ((TextView) findViewById(R.id.show_detail)).setText(TextUtils.isEmpty(mMessage) ? "" : mMessage);

                ((TextView) findViewById(R.id.show_detail)).setTextColor(Color.parseColor("#FF3B30"));

                mButtonSubmit.setText("上传手持POS机照片");
                mButtonSubmit.setVisibility(View.VISIBLE);
            }
            break;
            case Apply_POS_Success: { // POS开通成功

                topView.setSelect(4);

                ((TextView) findViewById(R.id.show_title)).setText("POS开通成功");
                ((TextView) findViewById(R.id.show_detail)).setText("可在“我的-POS管理”查看到\n终端和结算信息");
            }
            break;
            case Apply_Data_Fail: { // 审核不通过

                topView.setSelect(2);

                ((ImageView) findViewById(R.id.imageView1)).setImageResource(R.drawable.ic_fail);

                ((TextView) findViewById(R.id.show_title)).setText("审核不通过");
                ((TextView) findViewById(R.id.show_detail)).setText(TextUtils.isEmpty(mMessage) ? "" : mMessage);

                ((TextView) findViewById(R.id.show_detail)).setTextColor(Color.parseColor("#FF3B30"));
                // This label matches onClick's Apply_Data_Fail branch, which restarts the
                // application instead of uploading a photo.
                mButtonSubmit.setText("重新申请POS");
                mButtonSubmit.setVisibility(View.VISIBLE);
            }
            break;
            case Apply_Data_Success:{ // 审核通过

                topView.setSelect(2);

                ((TextView) findViewById(R.id.show_title)).setText("审核通过");
                ((TextView) findViewById(R.id.show_detail)).setText(" 审核已通过，货物即将邮寄，请耐心等待！");
            }
            break;
        }
    }

    /**
     * For the mailing state only, asks for the shipping record with the user id and key. On a
     * response with code 1 it replaces the title with the carrier and tracking number; errors
     * leave the static title from initBasicData in place.
     */
    private void requestData() {

        if (type == Apply_Mail) {

            RequestHelper<TopBean> helper = new RequestHelper<>(false, true, false,
                    new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));

            helper.getRequestApi().requestMess(BaseApplication.getUser_id(),
                    BaseApplication.getKey(), getString(R.string.slink_kd_info))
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
                            Log.e("2018", "POS申请，快递信息->" + topBean.getResponse().toString());
                            if (topBean.getCode() == 1) {
                                JSONObject respData = topBean.getResponse().optJSONObject("respData");

                                // Either field that is JSON null shows as "-". Example: kd_company
                                // present and kd_number null gives three lines, the last being the
                                // tracking label followed by "-".
                                String title = "POS机邮寄中\n"
                                        + (respData.isNull("kd_company") ? "-" : respData.optString("kd_company"))
                                        + "\n快递："
                                        + (respData.isNull("kd_number") ? "-" : respData.optString("kd_number"));

                                ((TextView) findViewById(R.id.show_title)).setText(title);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the upload started in onClick counts; a cancelled upload
        // leaves the current state and screen unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_UPLOAD) {
            // Setting the state before rebuilding makes initBasicData show the photo-submitted
            // texts at step 4.
            this.type = Apply_Image_Submit;
            initBasicData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // On a failed data review the button reapplies, as after payment; otherwise it opens
            // the photo upload screen.
            case R.id.button_submit: { // 上传手持POS机照片
                if (type == Apply_Data_Fail) {
                    PosApplyActivity.actionStart(this);
                    finish();
                    break;
                }
                // Asks the upload screen for the handheld POS photo kind and starts it for a
                // result, so that onActivityResult can advance the state.
                Intent intent = new Intent(this, PosApplyUploadImageActivity.class);
                intent.putExtra("type", PosApplyUploadImageActivity.Image_Head_POS);
                startActivityForResult(intent, REQUEST_CODE_UPLOAD);
            }
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the screen, and the item is still passed on to the superclass
            // afterwards.
            case android.R.id.home: {
                finish();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
