/*
 * Runs a registration screen that takes an account name, a password entered twice and an optional
 * code, then signs the user in straight away. Text watchers on the three required fields toggle
 * the selected look of the next button, while the click handler runs its own checks. The checks go
 * in order: no required field empty, the two passwords equal, network present. Only then is a
 * "register" sign request sent off the main thread. A response with code 1 sets DataUtil's state
 * flag and calls loginEvent, which issues a "login" request. On success it copies the returned ids
 * into BaseApplication, saves the credentials, opens BaseActivity and finishes. A progress HUD
 * from RemindUtil is shown before each request and dismissed in each callback.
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
import android.view.Menu;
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
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SaveDataUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SureMessActivity extends AppCompatActivity {

    /**
     * The four input fields are read by both the click handler and loginEvent; codeEdit is
     * optional and, unlike the other three, has no text watcher.
     */
    private EditText nameEdit;
    private EditText passwordEdit;
    private EditText sureEdit;
    private EditText codeEdit;

    /**
     * Acts as the submit button; its selected state only reflects whether the required fields are
     * filled, and clicks are validated separately either way.
     */
    private TextView nextText;


    /**
     * Starts the screen with no extras; everything it sends besides the typed fields comes from
     * DataUtil and string resources.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SureMessActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_mess);

        // initBasicData must run first, because incrementEvent attaches the click listener to
        // nextText, which it looks up.
        initBasicData();
        incrementEvent();
    }

    private void initBasicData() {
        setTitle("快速注册");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        nameEdit = (EditText) findViewById(R.id.show_mess);
        passwordEdit = (EditText) findViewById(R.id.show_password);
        sureEdit = (EditText) findViewById(R.id.show_share);
        codeEdit=(EditText) findViewById(R.id.show_code);

        // Each required field gets its own watcher instance, and each recomputes the state from
        // all three fields; typing in codeEdit never changes the button's look.
        nameEdit.addTextChangedListener(new CtTextWitch());
        passwordEdit.addTextChangedListener(new CtTextWitch());
        sureEdit.addTextChangedListener(new CtTextWitch());

        nextText = (TextView) findViewById(R.id.show_next);
    }

    private void incrementEvent() {
        nextText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Emptiness is checked before equality, so two empty password fields, which
                // TextUtils.equals treats as equal, are still rejected by the first toast.
                boolean isEmpty = TextUtils.isEmpty(nameEdit.getText()) ||
                        TextUtils.isEmpty(passwordEdit.getText()) ||
                        TextUtils.isEmpty(sureEdit.getText());
                boolean isEqualPass = TextUtils.equals(passwordEdit.getText(), sureEdit.getText());
                if (isEmpty) {
                    Toast.makeText(BaseApplication.getContext(), "数据没有填写完成", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!isEqualPass) {
                    Toast.makeText(BaseApplication.getContext(), "两次密码填写不同", Toast.LENGTH_SHORT).show();
                    return;
                }

                //确认是否有网络
                if (!StateUtil.isNetworkAvailable()) {
                    Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The HUD is shown only after the network check passes, so the early returns above
                // never leave it open.
                RemindUtil.remindHUD(SureMessActivity.this);
                // Same helper setup and single-object converter as loginEvent uses, so both
                // requests yield a TopBean.
                RequestHelper helper = new RequestHelper(false, true, false,
                        new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                Observable<TopBean> observable = null;
                // An empty code field selects the five-argument requestSign; otherwise the code
                // text is sent as a sixth argument.
                if (TextUtils.isEmpty(codeEdit.getText())) {
                    observable = helper.getRequestApi()
                            .requestSign(DataUtil.getMess(), nameEdit.getText().toString(),
                                    passwordEdit.getText().toString(), "register", getString(R.string.org_number));
                } else {
                    observable = helper.getRequestApi()
                            .requestSign(DataUtil.getMess(), nameEdit.getText().toString(),
                                    passwordEdit.getText().toString(), "register", getString(R.string.org_number), codeEdit.getText().toString());
                }
                // The request runs on the io scheduler and results come back on the main thread,
                // so the callbacks can dismiss the HUD and show toasts directly.
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<TopBean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Any failure, whatever its cause, closes the HUD and shows the
                                // same fixed toast; the fields keep their contents.
                                RemindUtil.dismiss();
                                Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(TopBean topBean) {
                                RemindUtil.dismiss();
                                // The server's message is shown for every response; only code 1
                                // moves on to signing in.
                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                if (topBean.getCode() == 1) {
                                    // The state flag is set before the login request, so it stays
                                    // set even if the login that follows fails.
                                    DataUtil.setState(true);
                                    loginEvent();
                                }
                            }
                        });
            }
        });
    }


    /**
     * Signs in with the account from DataUtil.getMess() and the password still held in
     * passwordEdit, read at call time. Without network it shows a toast and opens no HUD.
     */
    private void loginEvent() {
        if (StateUtil.isNetworkAvailable()) {
            RequestHelper requestHelper = new RequestHelper(false, true, false,
                    new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            RemindUtil.remindHUD(SureMessActivity.this);
            requestHelper.getRequestApi()
                    .requestLogin(DataUtil.getMess(), passwordEdit.getText().toString(), "login",getString(R.string.org_number))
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
                            Toast.makeText(SureMessActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            RemindUtil.dismiss();
                            if (topBean.getCode() == 1) {
                                // The respData object carries user_id, key and user_mobile, which
                                // are stored as BaseApplication statics for later requests.
                                JSONObject mess = topBean.getResponse().optJSONObject("respData");
                                BaseApplication.setUser_id(mess.optString("user_id"));
                                BaseApplication.setKey(mess.optString("key"));
                                BaseApplication.setUser_mobile(mess.optString("user_mobile"));
                                //保存登录信息
                                SaveDataUtil.saveUserLoginMessage(DataUtil.getMess(),
                                        passwordEdit.getText().toString());

                                // finish() after starting BaseActivity removes this screen, so
                                // going back does not return to the registration form.
                                Toast.makeText(BaseApplication.getContext(), "登录成功", Toast.LENGTH_SHORT).show();
                                BaseActivity.actionStart(SureMessActivity.this);
                                finish();
                            } else {
                                // A login response with a code other than 1 only shows the server
                                // message, and the user stays on this screen.
                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            Toast.makeText(SureMessActivity.this, "当前无网络", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Only onTextChanged does work; the other two callbacks are empty.
     */
    private class CtTextWitch implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: name "a", password "1", confirm "" gives false, so the button stays
            // unselected until the confirm field gets a character.
            Boolean isCan =
                    nameEdit.getText().toString().length() > 0 &&
                            passwordEdit.getText().toString().length() > 0 &&
                            sureEdit.getText().toString().length() > 0;
            nextText.setSelected(isCan);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Adds no items of its own; the only menu action handled is the home arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen; every item still falls through to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
