/*
 * Lets a user who is not yet VIP upgrade their membership, either by paying through Alipay or by
 * redeeming a code. The static actionStart first fetches upgrade details from the server. If the
 * account is already VIP it stops with a toast; otherwise it stores the response data in DataUtil
 * and then launches the screen. onCreate reads that stored data for the price and the payment
 * methods offered, so the screen has to be opened through actionStart. Taps and typing go through
 * transState, which keeps at most one option selected and none while a code is entered, and the
 * submit button hands the choice to upgradeEvent.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.DealInterface;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.PayUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
 * 会员升级
 * */

public class MemUpgradeActivity extends AppCompatActivity{
    /**
     * Upgrade code input; while it holds any text, transState keeps both payment options
     * deselected and gray.
     */
    private EditText codeEdit;
    /**
     * wxView and apView are the tappable payment rows, and their selected flag is the only record
     * of the user's choice; wxText and apText are labels shown only for methods listed in the
     * server's payment array.
     */
    private View wxView, apView, wxText, apText;
    //提交
    private TextView submitText;

    /**
     * Checks the network, shows a progress indicator and asks the server for the upgrade details.
     * The result decides whether the screen opens at all.
     */
    public static void actionStart(final Context context){
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        RemindUtil.remindHUD(context);
        RequestHelper helper = new RequestHelper(false,
                true,
                false,
                new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        // Sends the logged-in user's id and key with the request string held in the upgrade-detail
        // resource.
        helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), context.getString(R.string.slink_data_upgrade_detail))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean> () {
                    @Override
                    public void onCompleted() {

                    }

                    // Only hides the progress indicator, so a failed lookup opens nothing and
                    // shows the user no message.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        RemindUtil.dismiss();
                    }

                    @Override
                    public void onNext(TopBean s) {
                        RemindUtil.dismiss();
                        // A vip_status of 1 ends here with a notice. Any other value, including a
                        // missing one, which optInt reads as 0, stores respData for onCreate and
                        // opens the screen.
                        if (s.getResponse().optJSONObject("respData").optInt("vip_status") == 1){
                            Toast.makeText(BaseApplication.getContext(), "已经是VIP会员", Toast.LENGTH_SHORT).show();
                        }else {
                            DataUtil.setResponse(s.getResponse().optJSONObject("respData"));
                            context.startActivity(new Intent(context, MemUpgradeActivity.class));
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mem_upgrade);
        initBasicData();
        incrementEvent();
    }

    /**
     * Sets up the action bar, binds the views, fills in the price and decides which payment labels
     * appear, all from the data actionStart stored in DataUtil.
     */
    private void initBasicData(){
        setTitle("会员升级");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        codeEdit = (EditText)findViewById(R.id.show_code);
        wxView = findViewById(R.id.show_wx);
        apView = findViewById(R.id.show_card);
        submitText = (TextView)findViewById(R.id.show_submit);
        //显示钱
        ((TextView)findViewById(R.id.show_money)).setText(DataUtil.getResponse().optString("upgrade_vip_price"));
        wxText = findViewById(R.id.textView4); //限制的文字
        apText = findViewById(R.id.textView5);
        // Both labels start hidden, so a method not named in the payment array stays hidden.
        wxText.setVisibility(View.GONE);
        apText.setVisibility(View.GONE);
        JSONArray payment = DataUtil.getResponse().optJSONArray("payment");
        // Scans every payment entry; an entry with payment_code "alipay" shows apText and one with
        // "wxpay" shows wxText, and any other code is ignored.
        for ( int i = 0; i < payment.length() ; i++){
            JSONObject object = payment.optJSONObject(i);
            if (object.optString("payment_code").equals("alipay")){
                apText.setVisibility(View.VISIBLE);
            }
            if (object.optString("payment_code").equals("wxpay")){
                wxText.setVisibility(View.VISIBLE);
            }
        }
    }

    //各种事件
    private  void incrementEvent(){
        // All three views share the same listener class, which routes each tap by view id.
        submitText.setOnClickListener(new CtOnClickListener());
        wxView.setOnClickListener(new CtOnClickListener());
        apView.setOnClickListener(new CtOnClickListener());
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. With non-empty text both transState calls take the disabled
                // branch, so typing a code clears any payment choice. Emptying the field restores
                // the colored icons.
                final boolean isempty = TextUtils.isEmpty(s);
                transState(wxView, wxView.isSelected(), isempty);
                transState(apView, apView.isSelected(), isempty);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //点击事件
    private void upgradeEvent(){
        // Something counts as chosen if either payment row is selected or a code has been typed;
        // transState keeps these cases apart.
        boolean isSel = (wxView.isSelected()|| apView.isSelected()
                || !TextUtils.isEmpty(codeEdit.getText()));
        if (!isSel){
            Toast.makeText(BaseApplication.getContext(), "尚未选择升级方式", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // Branches are tried in the order WeChat, Alipay, code. A WeChat choice ends with a notice
        // and sends nothing, so only the Alipay and code paths reach the server.
        if(wxView.isSelected()){
            Toast.makeText(BaseApplication.getContext(), "当前不支持微信", Toast.LENGTH_SHORT).show();
        }else if(apView.isSelected()){
            PayUtil payUtil = new PayUtil();
            // Converts the stored price to hundredths and formats it as a float string, for
            // example "10" gives 10 × 100 = 1000.0 and so "1000.0".
            String price = "" + Float.parseFloat(DataUtil.getResponse().optString("upgrade_vip_price")) * 100;
            payUtil.aliPayEvent(
                    this,
                    PayUtil.pay_upgrade,
                    price,
                    new DealInterface<PayUtil>() {
                        @Override
                        public void success(PayUtil object) {
                            // Runs once Alipay reports success; the order number and amount kept
                            // in PayUtil are then sent to the server to confirm the upgrade.
                            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                            helper.getRequestApi().requestOrderNotify(object.getOut_trade_no(), object.getOut_trade_no(), object.getTrade_amount(), "1")
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<TopBean> () {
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
                                            // A code of 1 confirms the upgrade and closes the
                                            // screen; anything else shows the server's message and
                                            // leaves the screen open.
                                            if (topBean.getCode() == 1){
                                                Toast.makeText(BaseApplication.getContext(), "升级成功", Toast.LENGTH_SHORT).show();
                                                finish();
                                            }else {
                                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void failure() {
                            // Only a toast is shown here; no order is reported to the server.
                            Toast.makeText(BaseApplication.getContext(), "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        }else if(StateUtil.isNetworkAvailable()){
            // Reached only when a code has been typed and no payment row is selected; the typed
            // text goes to the server as-is.
            RemindUtil.remindHUD(this);
            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi().requestUpgradeWithCode(codeEdit.getText().toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean> () {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            RemindUtil.dismiss();
                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean s) {
                            RemindUtil.dismiss();
                            // The server's message is shown whatever the outcome, and the screen
                            // closes only on code 1.
                            Toast.makeText(BaseApplication.getContext(), s.getMessage(), Toast.LENGTH_SHORT).show();
                            if (s.getCode() == 1){
                                finish();
                            }
                        }
                    });
        }else {
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Extends NoDoubleClickListener, which calls onNoDoubleClick instead of onClick for each tap
     * it lets through.
     */
    private class CtOnClickListener extends NoDoubleClickListener {
        @Override
        protected void onNoDoubleClick(View v) {
            // Whether the code field is empty decides if the tapped option may be selected at all.
            final boolean isempty = TextUtils.isEmpty(codeEdit.getText());
            switch (v.getId()){
                case R.id.show_wx:
                    // Passes the inverse of the current flag, so a second tap on the same row
                    // deselects it.
                    transState(wxView, !wxView.isSelected(), isempty);
                    break;
                case R.id.show_card:
                    transState(apView, !apView.isSelected(), isempty);
                    break;
                case R.id.show_submit:
                    upgradeEvent();
                    break;
            }
        }

    }

    /*
     *选中后显示效果
     * select_I 是否选中
     * enable 是否可用
     **/
    private void transState(View transView, boolean select_I, boolean enable){
        // The arrays are index-aligned: index 0 is WeChat and index 1 is Alipay, for the rows,
        // their icons, their selection marks, and the colored and gray icon resources.
        View all[] = new View[]{wxView, apView};
        ImageView[] allImg = new ImageView[]{
                (ImageView) findViewById(R.id.show_img_wx),
                (ImageView) findViewById(R.id.show_img_ap)};
        ImageView[] allImg2 = new ImageView[]{
                (ImageView) findViewById(R.id.show_sel_wx),
                (ImageView) findViewById(R.id.show_sel_ap)};
        Integer[] allImgS = new Integer[]{R.drawable.icon_up_wx_ori, R.drawable.icon_up_ap_ori};
        Integer[] allImgS2 = new Integer[]{R.drawable.icon_up_wx_gray, R.drawable.icon_up_ap_gray};
        // Enabled: every row is first reset to deselected with a colored icon, then only transView
        // gets select_I and a matching mark. Selecting one option therefore clears the other.
        if (enable){
            for (int i = 0; i < all.length; i++ ){
                all[i].setSelected(false);
                allImg[i].setImageResource(allImgS[i]);
                allImg2[i].setImageResource(R.drawable.icon_up_sel_no);
                if (all[i] == transView){
                    all[i].setSelected(select_I);
                    allImg2[i].setImageResource(select_I ? R.drawable.icon_up_sel_yes : R.drawable.icon_up_sel_no);
                }
            }
            Log.d(MemUpgradeActivity.class.getSimpleName(), "transState: " + wxView.isSelected() + apView.isSelected());
        }else {
            // Disabled: both rows are deselected and shown with gray icons, whichever view was
            // passed in.
            for (int i = 0; i < all.length; i++ ){
                all[i].setSelected(false);
                allImg[i].setImageResource(allImgS2[i]);
                allImg2[i].setImageResource(R.drawable.icon_up_sel_no);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
