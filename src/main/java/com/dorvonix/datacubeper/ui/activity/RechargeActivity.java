package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.ui.adapter.CtPageAdapter;
import com.dorvonix.datacubeper.ui.fragment.RechargeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 类  描  述 : 充值, one RechargeFragment page per RechargeType, opened on the given type
 */
public class RechargeActivity extends AppCompatActivity {

    public static void actionStart(Context from, RechargeType type) {
        Intent intent = new Intent(from, RechargeActivity.class);
        intent.putExtra("type", type.value());
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        initBasicData();
    }

    private void initBasicData() {
        setTitle("充值");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The page index is the fragment's "type" argument, i.e. RechargeType.value().
        String[] titles = {"话费充值", "流量充值"};
        TabLayout tabLayout = (TabLayout) findViewById(R.id.show_tabLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        List<Fragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            Fragment fragment = new RechargeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        viewPager.setAdapter(new CtPageAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.setCurrentItem(getIntent().getIntExtra("type", 0));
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
