/*
 * Shows two InformationFragment pages, today's picks and the latest news, under tabs, through the
 * shared static helper showTabs. showTabs sets the layout and title and gives each fragment its
 * type as the "type" argument. It also links tabs and pager both ways through the support
 * library's listeners.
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
import com.dorvonix.datacubeper.ui.adapter.CtPageAdapter;
import com.dorvonix.datacubeper.ui.fragment.InformationFragment;

import java.util.ArrayList;
import java.util.Arrays;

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
        showTabs(this, "最新资讯", new String[]{"今日推荐", "最新资讯"},
                new Fragment[]{new InformationFragment(), new InformationFragment()},
                new int[]{InformationFragment.TYOE_TODAY_RECOMMEND, InformationFragment.TYOE_NEW});
    }

    /**
     * Shows the titled screen of tabs (activity_tabs), one page per fragment; each fragment gets
     * its entry of types as its "type" argument. Returns the pager.
     */
    static ViewPager showTabs(AppCompatActivity activity, String title, String[] titles, Fragment[] fragments, int[] types) {
        // titles, fragments and types are read by the same index, so titles and types need at
        // least as many entries as fragments; the tab count follows fragments.length.
        activity.setContentView(R.layout.activity_tabs);
        activity.setTitle(title);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.show_tabLayout);
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewpager);
        for (int i = 0; i < fragments.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", types[i]);
            // Arguments are set here, before the adapter can attach the fragments.
            fragments[i].setArguments(bundle);
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        // Arrays.asList has a fixed size; the ArrayList copy holds the same fragments in a
        // resizable list.
        viewPager.setAdapter(new CtPageAdapter(activity.getSupportFragmentManager(), new ArrayList<>(Arrays.asList(fragments))));
        // Swipes select the matching tab, and tab taps set the pager's page. No offscreen limit is
        // set, so the pager's default applies.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        return viewPager;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true marks the Up event as handled.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
