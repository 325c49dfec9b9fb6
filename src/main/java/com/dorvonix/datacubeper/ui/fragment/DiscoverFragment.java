/*
 * Builds a fixed menu of feature tiles in two sections with headings, three tiles per row, and
 * opens other screens when some of the tiles are tapped. initBasicData turns parallel title and
 * image arrays into disBeanData, one TopBean per section. The adapter's section, heading and item
 * callbacks all read from that list. A separate button opens a city picker for a result, and
 * onActivityResult shows the picked city as a toast.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementDecoration;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.HomeBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.ui.activity.DesignActivity;
import com.dorvonix.datacubeper.ui.activity.RechargeActivity;
import com.dorvonix.datacubeper.ui.activity.VertifiedActivity;
import com.zaaach.citypicker.CityPickerActivity;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends Fragment {
    /**
     * Request code that onActivityResult matches to recognise the city picker's result.
     */
    private static final int PICKER_CITY = 3;
    private View contentView;
    //下面是适配器相关的
    private IncrementAdapter incrementAdapter;
    /**
     * One entry per section: the message holds the heading and the data holds the tiles.
     */
    private List<TopBean<HomeBean>> disBeanData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_discover, container, false);
        initBasicData();
        incrementEvent();
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with data for PICKER_CITY is handled; the city is read from the
        // "picked_city" extra and shown, not stored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICKER_CITY:
                    if (data != null) {
                        String city = data.getStringExtra("picked_city");
                        Toast.makeText(BaseApplication.getContext(), city, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 点击选择城市
     */
    private void incrementEvent() {
        contentView.findViewById(R.id.show_select).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with PICKER_CITY.
                startActivityForResult(new Intent(getActivity(), CityPickerActivity.class),PICKER_CITY);
            }
        });

    }

    /**
     * 初始化一次性操作
     */
    private void initBasicData() {
        String[] titleGroup = new String[]{"常用功能", "生活服务"};
        // titleArr and imageArr are parallel: entry [g][i] of one matches [g][i] of the other.
        // Each group needs the same count in both (9 and 6 here), or building the tiles goes out
        // of bounds.
        String[][] titleArr = new String[][]{{"一键办卡", "实名认证", "我要分享","账单查询","智能规划","交易管理","银行资讯","技术专区","会员查询"}, {"话费充值", "流量充值","信用查询","违章查询","保险服务","医保查询"}};
        Integer[][] imageArr = new Integer[][]{{R.drawable.icon_home0201, R.drawable.icon_home0200, R.drawable.icon_home0208,
               R.drawable.icon_dis0000,R.drawable.icon_dis0005,R.drawable.icon_dis0006, R.drawable.icon_home0206,R.drawable.icon_home0201,R.drawable.icon_home0202},
                {R.drawable.icon_home0205, R.drawable.icon_dis0002, R.drawable.icon_home0203,R.drawable.icon_dis0003,R.drawable.icon_home0204,R.drawable.icon_dis0004}};
        // Each group becomes one section. The TopBean message holds the heading, and its data
        // holds that group's tiles. A view created again starts from no sections.
        disBeanData.clear();
        for (int first = 0; first < titleGroup.length; first++) {
            TopBean<HomeBean> bean = new TopBean<>();
            bean.setMessage(titleGroup[first]);
            List<HomeBean> homeBeen = new ArrayList<>();
            // Each tile gets its title, its image and the fixed third value "-".
            for (int second = 0; second < titleArr[first].length; second++) {
                homeBeen.add(new HomeBean(titleArr[first][second], imageArr[first][second], "-"));
            }
            bean.setData(homeBeen);
            disBeanData.add(bean);
        }
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.show_recycler);
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // Tile count per section: 9 for section 0 and 6 for section 1.
                return disBeanData.get(section).getData().size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.home_recycler_item_three;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {

                HomeBean bean = disBeanData.get(indexPath.getSection()).getData().get(indexPath.getRow());
                ((TextView) holder.itemView.findViewById(R.id.show_title)).setText(bean.getTitle());
                ((ImageView) holder.itemView.findViewById(R.id.show_img)).setImageResource(bean.getImage());
            }
        });
        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                return disBeanData.size();
            }
        });
        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                return R.layout.dis_recycler_head;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder holder) {
                ((TextView) holder.itemView.findViewById(R.id.show_title)).setText(disBeanData.get(section).getMessage());
            }
        });
        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {
                // Tiles are chosen by position, so reordering the arrays changes which tile opens
                // what. Section 0 rows 1 and 4 and section 1 rows 0 and 1 open screens; every
                // other tile does nothing.
                if (indexPath.getSection() == 0 && indexPath.getRow() == 1)
                    VertifiedActivity.actionStart(getActivity());
                if (indexPath.getSection() == 0 && indexPath.getRow() == 4)
                    DesignActivity.actionStart(getActivity());
                if (indexPath.getSection() == 1 && indexPath.getRow() == 0) {
                    RechargeActivity.actionStart(getActivity(), RechargeActivity.RechargeType.RechargeBill);
                }
                if (indexPath.getSection() == 1 && indexPath.getRow() == 1) {
                    RechargeActivity.actionStart(getActivity(), RechargeActivity.RechargeType.RechargeFlow);
                }
            }
        });
        GridLayoutManager layoutManger = new GridLayoutManager(getActivity(), 3);
        layoutManger.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //类型为3的条目占一列，其余占满整行
                Integer spanSize = 3;
                // Each tile takes one of the three spans, and any other position (the section
                // headings) takes the full row. Example: section 0 is a heading row, then 9 tiles
                // in 3 rows; section 1 is a heading, then 6 tiles in 2 rows.
                if (incrementAdapter.getTypePlaceList().get(position).getType() == IncrementAdapter.TYPE_ITEM) {
                    spanSize = 1;
                }
                return spanSize;
            }
        });
        recyclerView.setLayoutManager(layoutManger);
        recyclerView.setAdapter(incrementAdapter);
        // A line of width 1 is drawn on both axes at every position.
        recyclerView.addItemDecoration(new IncrementDecoration(1, Color.parseColor("#e6e6e6"), new IncrementDecoration.DrawInterface() {
            @Override
            public boolean drawHorizontal(int position) {
                return true;
            }

            @Override
            public boolean drawVertical(int position) {
                return true;
            }
        }));
        // Called last, once the list, the callbacks and the layout manager are all in place.
        incrementAdapter.notifyAllDataSetChanged();
    }
}
