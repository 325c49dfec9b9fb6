/*
 * Resets the login password for the phone number returned by DataUtil.getMess, which is shown in
 * telEdit and sent with the request. onCreate finds the views and then attaches the submit
 * listener. That listener checks both FillEditView fields locally, then calls requestSetNewPsw on
 * a background thread and handles the reply on the main thread. The screen closes only when the
 * server answers with code 1; any other reply leaves the entries in place so the user can try
 * again.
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
import android.widget.TextView;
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
import com.dorvonix.datacubeper.widget.FillEditView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description:登录界面忘记密码
 */

public class ResLoginPasLessActivity extends AppCompatActivity {
    /*登录密码*/
    private FillEditView passEdit;
    /*再次输入登录密码*/
    private FillEditView sureEdit;
    /*提交*/
    private TextView submitText;
    /*手机号*/
    private TextView telEdit;

    /**
     * 开启登录界面忘记密码
     */
    public static void actionStart(Context context) {
        // Unlike RechargeBalActivity.actionStart, no check or request happens before the screen
        // opens.
        Intent intent = new Intent(context, ResLoginPasLessActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_res_login_pas_less);
        initBasicData();
        incrementEvent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes this screen, and the item still goes to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化基本数据
     */
    private void initBasicData() {
        setTitle("重置密码");
        // getSupportActionBar returns null when the theme has no action bar, so the up button is
        // only enabled when one exists.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        passEdit = (FillEditView) findViewById(R.id.show_pas_new);
        sureEdit = (FillEditView) findViewById(R.id.show_share);
        submitText = (TextView) findViewById(R.id.show_submit);
        telEdit = (TextView) findViewById(R.id.show_tel);
        // The number comes from DataUtil.getMess rather than from user input, and the same call
        // supplies it to the request, so the reset targets that stored number.
        telEdit.setText(DataUtil.getMess());
    }

    /**
     * 增添事件
     */
    private void incrementEvent() {
        submitText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // Checks run in order: both fields filled, then equal, then network, so an empty
                // field is reported even when offline. For example, "abc" and "abd" get the
                // mismatch message.
                if (!passEdit.isFill() || !sureEdit.isFill()) {
                    Toast.makeText(BaseApplication.getContext(), "尚有信息没有填写", Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.equals(passEdit.getText(), sureEdit.getText())) {
                    Toast.makeText(BaseApplication.getContext(), "两次新密码不同", Toast.LENGTH_SHORT).show();
                } else if (!StateUtil.isNetworkAvailable()) {
                    Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
                } else {
                    RemindUtil.remindHUD(ResLoginPasLessActivity.this);
                    RequestHelper<String> helper = new RequestHelper<String>(false, true, false,
                            new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                    // Only the first password field is sent, together with the stored number and
                    // the literal "check_referee"; the confirmation field serves just the local
                    // comparison.
                    helper.getRequestApi().requestSetNewPsw(DataUtil.getMess(), passEdit.getText(),
                            "check_referee").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<TopBean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failure only dismisses the HUD and shows a toast; the
                                    // entered passwords stay.
                                    RemindUtil.dismiss();
                                    Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(TopBean topBean) {
                                    RemindUtil.dismiss();
                                    // The server message is shown for success and failure alike;
                                    // only code 1 finishes the screen.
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
}
