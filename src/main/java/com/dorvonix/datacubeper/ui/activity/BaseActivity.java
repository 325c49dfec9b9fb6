package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.ui.adapter.CtPageAdapter;
import com.dorvonix.datacubeper.ui.fragment.AccountFragment;
import com.dorvonix.datacubeper.ui.fragment.MineFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen after login: one tab per fragment, each drawing its own top bar. Every tab's
 * view is kept alive, and a selected tab is sent the reload event addressed to its class.
 */
public class BaseActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragmentList = new ArrayList<>();

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, BaseActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        initBasicData();
    }

    private void initBasicData() {
        tabLayout = (TabLayout) findViewById(R.id.show_tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The tabs, in their order.
        addTab(new AccountFragment(), getString(R.string.menu_account));
        addTab(new MineFragment(), getString(R.string.menu_mine));

        viewPager.setAdapter(new CtPageAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.setOffscreenPageLimit(Math.max(1, fragmentList.size() - 1));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                EventBus.getDefault().post(new EventBusBean<>(fragmentList.get(tab.getPosition()).getClass().getName(), 0, null));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (tabLayout.getTabCount() > 0) {
            tabLayout.getTabAt(0).select();
        }
    }

    private void addTab(Fragment fragment, String title) {
        fragmentList.add(fragment);
        tabLayout.addTab(tabLayout.newTab().setText(title), false);
    }
}
