/*
 * Builds one design type's tabbed pager from the fragment's arguments. initBasicData creates three
 * DesignNewFragments, each tagged with design_type and its index_type 0–2, and adds a tab per page
 * in the same order, so tab i and page i match. Tab and pager listeners keep the two in step. Each
 * page selection, plus one posted call for the starting page, runs load, which posts an EventBus
 * event naming the page's design and index type.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.ui.adapter.CtPageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * One design type (argument "design_type": 0 today, 1 plan) in three pages of DesignNewFragment by
 * kind of plan (index_type 0 自动, 1 POS, 2 其他); optional argument "index_type" is the first page.
 * The page shown, when it opens or is selected, is told to load by an event from this class.
 */
public class DesignSubFragment extends Fragment {
    private View contentView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Read once from the arguments and reused by every load event.
     */
    private int designType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_design_sub, container, false);
        initBasicData();
        return contentView;
    }

    private void initBasicData() {
        // Arguments must be set before the view is created; a missing "design_type" reads as 0.
        designType = getArguments().getInt("design_type");
        String[] titles = {"自动", "POS", "其他"};
        List<Fragment> fragmentList = new ArrayList<>();
        tabLayout = (TabLayout) contentView.findViewById(R.id.show_tabLayout);
        for (int i = 0; i < titles.length; i++) {
            DesignNewFragment fragment = new DesignNewFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("design_type", designType);
            bundle.putInt("index_type", i);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager; the pager's own listener then selects the tab
                // and loads.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        viewPager.setAdapter(new CtPageAdapter(getChildFragmentManager(), fragmentList));
        // A limit of 3 keeps all three pages alive, so a page is not rebuilt when the user leaves
        // and returns.
        viewPager.setOffscreenPageLimit(titles.length);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the tab indicator along with the finger during a swipe.
                tabLayout.setScrollPosition(position, positionOffset, true);
            }

            @Override
            public void onPageSelected(int position) {
                // Every selection posts a load event, so returning to a page asks it to load
                // again.
                tabLayout.getTabAt(position).select();
                load(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // A missing "index_type" reads as 0, the 自动 page.
        final int index = getArguments().getInt("index_type");
        // The jump is made without animation. For index 0 the pager is already on page 0, so
        // onPageSelected does not fire; the posted load below covers the starting page in every
        // case.
        viewPager.setCurrentItem(index, false);
        // The pages exist once the pager is laid out.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                load(index);
            }
        });
    }

    /**
     * Posts the event to every EventBus subscriber. It carries this class and DesignNewFragment's
     * names, the position and a map of design_type and index_type; for example, position 1 of
     * design type 0 sends {design_type: 0, index_type: 1}.
     */
    private void load(int position) {
        Map<String, Integer> param = new HashMap<>();
        param.put("design_type", designType);
        param.put("index_type", position);
        EventBus.getDefault().post(new EventBusBean<>(DesignSubFragment.class.getName(),
                DesignNewFragment.class.getName(), position, false, param));
    }
}
