/*
 * Displays the activity_inform_query layout, then calls initBasicData, whose body is empty.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ct.incrementadapter.IncrementAdapter;
import com.dorvonix.datacubeper.R;

public class InformQueryActivity extends AppCompatActivity {

    private IncrementAdapter incrementAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inform_query);
        initBasicData();
    }

    private void initBasicData() {
    }
}
