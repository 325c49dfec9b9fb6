/*
 * Shows the activity_pos_apply_one layout, with no data loading or event handling of its own.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorvonix.datacubeper.R;

public class PosApplyOneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_apply_one);

    }
}
