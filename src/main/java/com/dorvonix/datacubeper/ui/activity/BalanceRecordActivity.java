/*
 * Displays the activity_balance_record layout and nothing more; no data is loaded and no listeners
 * are set.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorvonix.datacubeper.R;

public class BalanceRecordActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_record);
    }
}
