/*
 * Changes the logged-in user's password using three fields: the old password, the new one and its
 * repeat. A submit click runs submitEvent, which checks the fields in a fixed order and only then
 * sends the old and the new password. FinishSubscriber receives the result.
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
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.request.FinishSubscriber;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.FillEditView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description:修改登录密码 (logged in: the old password, the new one twice)
 */
public class ResetPasActivity extends AppCompatActivity {
    /**
     * Bound once in initBasicData; sureEdit holds the repeated new password.
     */
    private FillEditView oldEdit, passEdit, sureEdit;

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, ResetPasActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pas);
        initBasicData();
    }

    private void initBasicData() {
        setTitle("修改密码");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        oldEdit = (FillEditView) findViewById(R.id.show_pas_old);
        passEdit = (FillEditView) findViewById(R.id.show_pas_new);
        sureEdit = (FillEditView) findViewById(R.id.show_share);
        findViewById(R.id.show_submit).setOnClickListener(new CtOnClickListener());
    }

    private class CtOnClickListener extends NoDoubleClickListener {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.show_submit:
                    submitEvent();
                    break;
                default:
            }
        }
    }

    private void submitEvent() {
        // The checks go in order, each ending in its own toast: any empty field, then a mismatch
        // between the two new passwords, then no network. The HUD is shown and the request made
        // only when all three pass.
        if (!oldEdit.isFill() || !passEdit.isFill() || !sureEdit.isFill()) {
            Toast.makeText(BaseApplication.getContext(), "尚有信息没有填写", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.equals(passEdit.getText(), sureEdit.getText())) {
            Toast.makeText(BaseApplication.getContext(), "两次新密码不同", Toast.LENGTH_SHORT).show();
        } else if (!StateUtil.isNetworkAvailable()) {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
        } else {
            RemindUtil.remindHUD(this);
            // Only the old and the new password are sent. The repeat is compared on the device and
            // is not part of the request.
            new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                    .getRequestApi().requestResetLogin(oldEdit.getText(), passEdit.getText())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new FinishSubscriber(ResetPasActivity.this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
