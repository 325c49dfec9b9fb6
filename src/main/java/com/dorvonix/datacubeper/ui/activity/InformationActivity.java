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
import com.dorvonix.datacubeper.ui.fragment.InformationFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 类  描  述 : 最新资讯, one tab of InformationFragment per news type
 */
public class InformationActivity extends AppCompatActivity {

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, InformationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        initBasicData();
    }

    private void initBasicData() {
        setTitle("最新资讯");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        String[] titles = {"今日推荐", "最新资讯"};
        int[] types = {InformationFragment.TYOE_TODAY_RECOMMEND, InformationFragment.TYOE_NEW};
        TabLayout tabLayout = (TabLayout) findViewById(R.id.show_tabLayout);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        List<Fragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            InformationFragment fragment = new InformationFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", types[i]);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        viewPager.setAdapter(new CtPageAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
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
