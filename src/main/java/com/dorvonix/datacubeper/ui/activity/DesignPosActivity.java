/*
 * Opens a screen holding one DesignSubFragment for a given card. actionStart hands the CardBean to
 * DataUtil.setCardBean rather than putting it in the intent extras. onCreate adds the fragment
 * with fixed design_type and index_type arguments of 1.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.ui.fragment.DesignSubFragment;
import com.dorvonix.datacubeper.utils.DataUtil;

/**
 * POS规划（手动刷卡）: the plan's rows on the POS page, where each repayment is adjusted and marked
 * by hand once it has been swiped on the POS terminal.
 */
public class DesignPosActivity extends AppCompatActivity {

    public static void actionStart(Context from, CardBean cardBean) {
        DataUtil.setCardBean(cardBean);
        from.startActivity(new Intent(from, DesignPosActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust);
        setTitle("POS规划（手动刷卡）");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // After a recreation the fragment manager restores the fragment itself, so adding it only
        // on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            DesignSubFragment fragment = new DesignSubFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("design_type", 1);
            bundle.putInt("index_type", 1);
            fragment.setArguments(bundle);
            // commitNow applies the replace at once, before onCreate returns.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commitNow();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
