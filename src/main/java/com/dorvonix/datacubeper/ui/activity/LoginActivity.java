/*
 * Signs a user in with phone number and password. The fields are prefilled from DataUtil or from
 * credentials saved by SaveDataUtil, and one listener class routes taps on the login, forget,
 * sign-up and protocol views by view id. On a successful login, the returned user_id, key and
 * user_mobile go into BaseApplication, the typed credentials are saved, and BaseActivity replaces
 * this screen.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.dorvonix.datacubeper.utils.ResUtil;
import com.dorvonix.datacubeper.utils.SaveDataUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends AppCompatActivity {

    private TextView phoneEdit,passwordEdit,loginText;
    private static String TAG = LoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initBasicData();
    }

    private void initBasicData(){
        phoneEdit = (TextView) findViewById(R.id.show_phone);
        passwordEdit = (TextView) findViewById(R.id.show_password);
        loginText = (TextView) findViewById(R.id.show_login);
        loginText.setBackground(ResUtil.createColorShapeStroke(getResources().getColor(R.color.colorPrimary),0,getResources().getColor(R.color.colorPrimary),4,4,4,4));
        // When DataUtil.isState() is true, the phone field takes DataUtil.getMess(), which can be
        // the number ForgetPasActivity stored through setMess; otherwise it uses the saved
        // username.
        phoneEdit.setText(DataUtil.isState()?DataUtil.getMess() : SaveDataUtil.gainStringDataWithKey("username"));
        passwordEdit.setText(SaveDataUtil.gainStringDataWithKey("password"));
        // Each view gets its own CtOnClickListener instance; the shared class chooses the action
        // from the clicked view's id.
        findViewById(R.id.show_login).setOnClickListener(new CtOnClickListener());
        findViewById(R.id.show_forget).setOnClickListener(new CtOnClickListener());
        findViewById(R.id.show_sign).setOnClickListener(new CtOnClickListener());
        findViewById(R.id.show_protocol).setOnClickListener(new CtOnClickListener());
    }

    private void loginEvent() {
        // Without a network, no request is built and only a toast is shown.
        if (StateUtil.isNetworkAvailable()){
            RequestHelper requestHelper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            //发起请求
            RemindUtil.remindHUD(this);
            // The Observable runs on the io scheduler and delivers to the main thread, where the
            // toasts and the activity switch happen.
            requestHelper.getRequestApi().requestLogin(phoneEdit.getText().toString(),passwordEdit.getText().toString(),"login",getString(R.string.org_number))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    RemindUtil.dismiss();
                    Toast.makeText(LoginActivity.this,"连接超时",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(TopBean topBean) {
                    RemindUtil.dismiss();
                    // Code 1 means success. The respData object carries the session fields, which
                    // are stored in BaseApplication before BaseActivity starts.
                    if (topBean.getCode() == 1){
                        JSONObject mess  = topBean.getResponse().optJSONObject("respData");
                        BaseApplication.setUser_id(mess.optString("user_id"));
                        BaseApplication.setKey(mess.optString("key"));
                        BaseApplication.setUser_mobile(mess.optString("user_mobile"));
                        // Saving the typed phone and password here is what prefills the fields the
                        // next time this screen opens.
                        SaveDataUtil.saveUserLoginMessage(phoneEdit.getText().toString(),passwordEdit.getText().toString());
                        Toast.makeText(BaseApplication.getContext(),"登录成功",Toast.LENGTH_SHORT).show();
                        loginText.setClickable(true);
                        BaseActivity.actionStart(LoginActivity.this);
                        finish();
                    }else{
                        // Any other code keeps the user on this screen and shows the server's
                        // message.
                        Toast.makeText(BaseApplication.getContext(),topBean.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else{
            Toast.makeText(this,"当前无网络",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches by view id; an id not listed falls to the empty default and nothing happens.
     */
    private class CtOnClickListener extends NoDoubleClickListener {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.show_forget:
                    ForgetPasActivity.actionStart(LoginActivity.this);
                    break;
                case R.id.show_login:
                    loginEvent();
                    break;
                case R.id.show_sign:
                    SignActivity.actionStart(LoginActivity.this);
                    break;
                case R.id.show_protocol:
                    // Opens the registration agreement page in WebShowActivity by its file name.
                    WebShowActivity.actionStart(LoginActivity.this,"resistrate_agreement.html");
                    break;
                default:
            }
        }
    }
}
