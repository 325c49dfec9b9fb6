/*
 * Shows two DesignFragment pages, today's operations and all plans, under matching tabs. Each
 * fragment gets its page index as the "type" argument, and the DesignType enum maps that same
 * index both ways. Tab taps move the pager. Pager scrolling moves the tab indicator, and whenever
 * the pager rests on a page it posts an EventBusBean keyed by DesignFragment's simple name with
 * that page's type value.
 */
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
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.ui.adapter.CtPageAdapter;
import com.dorvonix.datacubeper.ui.fragment.DesignFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 今日操作: pages of DesignFragment, one per DesignType (today's operations, all planned ones).
 */
public class DesignActivity extends AppCompatActivity {

    /**
     * Both fields are read inside the listeners, so viewPager must be assigned before any tab
     * event reaches the listener.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public static void actionStart(Context from) {
        from.startActivity(new Intent(from, DesignActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design);
        initBasicData();
    }

    private void initBasicData() {
        setTitle("今日操作");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        String[] titles = {"今日操作", "全部规划"};
        List<Fragment> fragmentList = new ArrayList<>();
        tabLayout = (TabLayout) findViewById(R.id.show_tabLayout);
        for (int i = 0; i < titles.length; i++) {
            // The "type" argument is the page index, which is DesignType.value().
            DesignFragment fragment = new DesignFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
            // The first tab added is selected by default before the listener below exists, so no
            // event reaches the still unassigned pager.
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            // Reselecting a tab moves the pager as well.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new CtPageAdapter(getSupportFragmentManager(), fragmentList));
        // A limit of 2 with two pages keeps both fragments alive.
        viewPager.setOffscreenPageLimit(titles.length);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the indicator with the swipe; the final true also updates which tab is
                // selected.
                tabLayout.setScrollPosition(position, positionOffset, true);
                // Resting on a page asks that page for its first load.
                if (positionOffset == 0F) {
                    // With two pages the position is only 0 or 1, so valueOf never returns null
                    // here.
                    refreshFragmentData(DesignType.valueOf(position));
                }
            }

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    private void refreshFragmentData(DesignType type) {
        // Keyed by the simple class name, with the page's type value as the second argument.
        EventBus.getDefault().post(new EventBusBean<String>(DesignFragment.class.getSimpleName(), type.value(), null, false));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The value of each constant is the pager index and the fragment "type" argument.
     */
    public enum DesignType {

        DesignTypeToday(0), DesignTypeDesign(1);

        /**
         * Set only by the constructor.
         */
        private int value;

        DesignType(int value) {
            this.value = value;
        }

        /**
         * Returns null for any value other than 0 or 1.
         */
        public static DesignType valueOf(int value) {
            // The reverse of value(): 0 gives DesignTypeToday and 1 gives DesignTypeDesign.
            switch (value) {
                case 0:
                    return DesignTypeToday;
                case 1:
                    return DesignTypeDesign;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }
    }
}
