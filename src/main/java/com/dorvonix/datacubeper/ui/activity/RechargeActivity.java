/*
 * Shows the bill top-up and data top-up pages as two tabs built by InformationActivity.showTabs,
 * each one a RechargeFragment, and opens on the tab named by the type extra. RechargeType maps the
 * two pages to the ints 0 and 1 that travel in the intent.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dorvonix.datacubeper.ui.fragment.RechargeFragment;

/**
 * 类  描  述 : 充值, one RechargeFragment page per RechargeType, opened on the given type
 */
public class RechargeActivity extends AppCompatActivity {

    public static void actionStart(Context from, RechargeType type) {
        Intent intent = new Intent(from, RechargeActivity.class);
        // Only the int goes into the extra. onCreate reads it back with a default of 0, so a
        // missing extra opens the bill tab.
        intent.putExtra("type", type.value());
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page index is the fragment's "type" argument, i.e. RechargeType.value().
        InformationActivity.showTabs(this, "充值", new String[]{"话费充值", "流量充值"},
                new Fragment[]{new RechargeFragment(), new RechargeFragment()}, new int[]{0, 1})
                .setCurrentItem(getIntent().getIntExtra("type", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public enum RechargeType {

        /**
         * Each value equals a tab index; for example, RechargeFlow is 1 and selects the second
         * tab, 流量充值.
         */
        RechargeBill(0), RechargeFlow(1);

        private int value;

        RechargeType(int value) {
            this.value = value;
        }

        /**
         * Returns null for any value other than 0 or 1.
         */
        public static RechargeType valueOf(int value) {
            switch (value) {
                case 0:
                    return RechargeBill;
                case 1:
                    return RechargeFlow;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }
    }
}
