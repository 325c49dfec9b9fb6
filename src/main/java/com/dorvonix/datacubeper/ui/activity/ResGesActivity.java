/*
 * Records a new gesture lock by asking for the same pattern twice. The listener on the pattern
 * view works in two steps. While isSure is false, it takes the first drawing and, if the drawing
 * is long enough, stores it in surePassword. Once isSure is true, it compares each later drawing
 * with that stored pattern. A match saves the lock flag and the pattern through SaveDataUtil and
 * closes the screen.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.utils.SaveDataUtil;

import java.util.List;

/**
 * Description:设置手势密码
 */

public class ResGesActivity extends AppCompatActivity {
    /*手势密码*/
    private PatternLockView patternLockView;
    /*标题*/
    private Toolbar toolbar;
    /*状态文字*/
    private TextView stateText;
    /*是否是确认密码*/
    private boolean isSure = false;
    /*首次输入的密码，待再次输入确认*/
    private String surePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_res_ges);
        initBasicData();
    }

    /**
     * 初始化基本数据
     */
    private void initBasicData() {
        toolbar = (Toolbar) findViewById(R.id.show_tool);
        toolbar.setTitle("设置手势密码");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The status bar color is set only on API levels above 21.
        if (Build.VERSION.SDK_INT > 21) {
            getWindow().setStatusBarColor(Color.parseColor("#001123"));
        }
        stateText = (TextView) findViewById(R.id.show_state);
        patternLockView = (PatternLockView) findViewById(R.id.show_pattern);
        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {
                // Starting a new drawing wipes the previous error text.
                stateText.setText("");
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                String password = PatternLockUtils.patternToString(patternLockView, pattern);
                if (isSure) {
                    // A mismatch keeps isSure and surePassword, so the user retries only the
                    // confirmation; the first step can't be redone without leaving the screen.
                    if (TextUtils.equals(surePassword, password)) {
                        // Both keys are written only on a match, so leaving midway stores nothing.
                        SaveDataUtil.saveState("lock", true);
                        SaveDataUtil.saveMess("ges", surePassword);
                        Toast.makeText(BaseApplication.getContext(), "设置成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        stateText.setText("两次手势密码不同");
                        patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                    }
                } else if (password.length() < 4) {
                    patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                    stateText.setText("请至少连接4个点");
                } else {
                    surePassword = password;
                    toolbar.setTitle("再次输入手势密码");
                    isSure = true;
                    // The first pattern is cleared so the view is ready for the confirmation
                    // drawing under the new title.
                    patternLockView.clearPattern();
                }
            }

            @Override
            public void onCleared() {

            }
        });
    }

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
