/*
 * Gates the app behind a gesture pattern. The drawn pattern is turned into a string and compared
 * with the value saved under "ges", and a match finishes this activity. A wrong pattern shows an
 * error and puts the view into its wrong mode. The forget link opens LoginActivity instead, and
 * the back key is consumed so back does not close the lock.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.utils.SaveDataUtil;

import java.util.List;

public class LockActivity extends AppCompatActivity {

    private PatternLockView patternLockView;
    private TextView stateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        initBasicData();
    }

    private void initBasicData() {
        stateText = (TextView) findViewById(R.id.show_state);
        patternLockView = (PatternLockView) findViewById(R.id.show_pattern);
        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {
                // Starting a new pattern clears any earlier error message.
                stateText.setText("");
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // PatternLockUtils converts the dot list into the string form that the saved value
                // is compared against.
                String password = PatternLockUtils.patternToString(patternLockView,pattern);
                String savedPassword = SaveDataUtil.gainStringDataWithKey("ges");
                // TextUtils.equals accepts null arguments, so a missing saved value does not throw
                // here.
                if (TextUtils.equals(password,savedPassword)) {
                    finish();
                }else {
                    stateText.setText("密码错误");
                    patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                }
            }

            @Override
            public void onCleared() {

            }
        });
        findViewById(R.id.show_forget).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                startActivity(new Intent(LockActivity.this,LoginActivity.class));
                finish();
            }
        });
    }

    /**
     * Returning true for the back key's down event consumes it, so the default back handling does
     * not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            return true;
        }else {
            return super.onKeyDown(keyCode,event);
        }
    }
}
