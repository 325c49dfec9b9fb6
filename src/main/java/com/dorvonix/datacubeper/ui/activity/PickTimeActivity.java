/*
 * Shows the days from tomorrow through the card's repay date as a seven-column calendar grouped
 * into sections, lets the user toggle days, and posts the selected timestamps over EventBus when
 * confirmed. actionStart hands the preselected times to DataUtil. onCreate then runs
 * initBasicData, which calls evaTime to build the sections into timeList before wiring the adapter
 * callbacks. The item, head, tap and confirm handlers all read or change that one timeList, so its
 * beans' select flags hold the user's choice until confirmation.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IncrementModel;
import com.ct.incrementadapter.IndexPath;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.PickTimeBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;

public class PickTimeActivity extends AppCompatActivity {

    private final static String TAG = PickTimeActivity.class.getSimpleName();


    private IncrementAdapter incrementAdapter;


    /**
     * One TopBean per section, each holding its day beans after any leading blanks; a bean with
     * time 0 is a padding cell, and every handler below treats time 0 as empty and not selectable.
     */
    private List<TopBean<PickTimeBean>> timeList = new ArrayList<>();

    public static void actionStart(Context from, List<Long> time) {
        Intent intent = new Intent(from, PickTimeActivity.class);
        // The preselected times travel through DataUtil.setTimes, not as Intent extras; evaTime
        // reads them back with DataUtil.getTimes when the screen builds its list.
        DataUtil.setTimes(time);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_time);

        initBasicData();

    }


    private void initBasicData() {

        setTitle("选择时间");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // timeList must be filled before the adapter exists, because its count callbacks index
        // into it; if the repay date is not after now, the list stays empty and the grid shows
        // nothing.
        timeList.addAll(evaTime());

        RecyclerView recyclerView = findViewById(R.id.show_recycler);


        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                return timeList.get(section).getData().size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.pick_time_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                PickTimeBean bean = timeList.get(indexPath.getSection()).getData().get(indexPath.getRow());
                // Padding cells carry time 0; they get empty text and a hidden image, which also
                // clears a view recycled from a real day.
                boolean isShow = bean.getTime() != 0;

                if (isShow) {
                    boolean isSelect = bean.isSelect();
                    TextView timeText = (TextView) holder.getView(R.id.show_time);
                    // The flattened type list covers heads and items, and padding is only ever
                    // prepended, so its last position is the final day evaTime generated, the one
                    // on or after the repay date.
                    boolean last = holder.getAdapterPosition() == (incrementAdapter.getTypePlaceList().size() - 1);
                    if (isSelect) {
                        holder.getView(R.id.show_img).setVisibility(View.VISIBLE);
                        timeText.setTextColor(Color.WHITE);
                    } else {
                        if (last)
                            timeText.setTextColor(getResources().getColor(R.color.color_lower));
                        else
                            timeText.setTextColor(Color.BLACK);
                        holder.getView(R.id.show_img).setVisibility(View.GONE);
                    }
                    if (last) {
                        // That final day gets the (还) suffix, and when unselected it uses
                        // color_lower instead of black.
                        holder.setText(R.id.show_time, TimeUtil.getSign(Calendar.DAY_OF_MONTH, bean.getTime()) + "(还)");
                    } else {
                        holder.setText(R.id.show_time, "" + TimeUtil.getSign(Calendar.DAY_OF_MONTH, bean.getTime()));
                    }


                } else {
                    holder.setText(R.id.show_time, "");
                    holder.getView(R.id.show_img).setVisibility(View.GONE);
                }
            }
        });
        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                return timeList.size();
            }
        });

        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                return R.layout.pick_time_head;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder holder) {
                holder.setText(R.id.show_time, TimeUtil.format("yyyy年MM月", timeList.get(section).getTime()));
            }
        });
        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {
                PickTimeBean bean = timeList.get(indexPath.getSection()).getData().get(indexPath.getRow());

                // Taps on padding cells are ignored; a real day flips its flag and the whole
                // adapter is redrawn so the image and text color follow.
                if (bean.getTime() != 0) {//时间存在
                    bean.setSelect(!bean.isSelect());
                    incrementAdapter.notifyAllDataSetChanged();

                }
            }
        });

        recyclerView.setAdapter(incrementAdapter);
        // Seven columns give one week per row; the lookup gives day cells one span and every other
        // type, the section heads, all seven, so each head fills its own row and the padding lines
        // up the first day under its weekday column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 7);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                List<IncrementModel> typeList = incrementAdapter.getTypePlaceList();
                if (typeList.get(position).getType() == IncrementAdapter.TYPE_ITEM) {
                    return 1;
                } else {
                    return 7;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        incrementAdapter.notifyAllDataSetChanged();


    }

    /**
     * 选择时间
     */
    private List<TopBean<PickTimeBean>> evaTime() {
        List<TopBean<PickTimeBean>> pickBeanData = new ArrayList<>();

        Long repayDayDate = DataUtil.getCardBean().getRepay_day_date();

        Long currentDate = System.currentTimeMillis();
        List<Long> basicTime = new ArrayList<>();


        // Steps one calendar day at a time from now, keeping each result, so entries keep the
        // current time of day. Example: now day 1 10:00, repay day 3 00:00 yields day 2 10:00,
        // then day 3 10:00, and stops, so the repay day itself is the last entry.
        long time = currentDate;
        while (time < repayDayDate) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            time = calendar.getTimeInMillis();
            basicTime.add(time);
        }


        List<Long> selectTimes = DataUtil.getTimes();


        // The TreeSet keeps each distinct getLessTime value once, in ascending order, giving one
        // section per value.
        TreeSet<Long> treeSet = new TreeSet<>();

        List<PickTimeBean> timeList = new ArrayList<>();
        for (int index = 0; index < basicTime.size(); index++) {
            PickTimeBean bean = new PickTimeBean(basicTime.get(index));

            for (int tIndex = 0; tIndex < selectTimes.size(); tIndex++) {
                // A day starts selected when TimeUtil.equals with the yyyy-MM-dd pattern matches
                // it to any handed-in time; the break stops at the first match, so duplicate input
                // times change nothing.
                if (TimeUtil.equals("yyyy-MM-dd", basicTime.get(index), selectTimes.get(tIndex))) {
                    bean.setSelect(true);
                    break;
                }
            }

            timeList.add(bean);
            treeSet.add(bean.getLessTime());
        }

        List<Long> lessTimes = new ArrayList<>();
        lessTimes.addAll(treeSet);


        for (int index = 0; index < lessTimes.size(); index++) {
            TopBean<PickTimeBean> tmpBean = new TopBean<>();
            tmpBean.setTime(lessTimes.get(index));

            List<PickTimeBean> tmpList = new ArrayList<>();
            for (int tIndex = 0; tIndex < timeList.size(); tIndex++) {
                // Gathers the beans whose getLessTime equals this section's key; every key came
                // from at least one bean, so tmpList always has an element for get(0) below.
                if (timeList.get(tIndex).getLessTime() == (lessTimes.get(index))) {
                    tmpList.add(timeList.get(tIndex));
                }
            }

            //添加先前0000/00/00  星期一开始 周日结束
            int paddingCount = tmpList.get(0).getWeekDay() - 1;
            // Prepends getWeekDay() - 1 blank beans; for a first day whose getWeekDay() is 3, two
            // blanks go in and that day lands in the third of the seven columns.
            for (int pad = 0; pad < paddingCount; pad++) {
                tmpList.add(0, new PickTimeBean(0));
            }

            tmpBean.setData(tmpList);

            pickBeanData.add(tmpBean);
        }

        return pickBeanData;

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group 1, id 1, order 1, always in the action bar; the id is what onOptionsItemSelected
        // matches as the confirm case.
        menu.add(1, 1, 1, "确认")
                .setIcon(R.drawable.icon_sure_white)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 1:

                List<Long> resultList = new ArrayList<>();
                // Walks sections and rows in display order, skipping padding, so the result lists
                // selected days in ascending time; if nothing is selected an empty list is still
                // posted.
                for (int index = 0; index < timeList.size(); index++) {
                    TopBean<PickTimeBean> tmpBean = timeList.get(index);
                    for (int sIndex = 0; sIndex < tmpBean.getData().size(); sIndex++) {
                        if (tmpBean.getData().get(sIndex).getTime() != 0 && tmpBean.getData().get(sIndex).isSelect()) {
                            resultList.add(tmpBean.getData().get(sIndex).getTime());
                        }
                    }
                }

                // The event is tagged with DesignSureActivity's class name and code 0; each value
                // is the stored timestamp, carrying the time of day set in evaTime.
                EventBus.getDefault().post(new EventBusBean<>(DesignSureActivity.class.getName(), 0, resultList));
                finish();
                break;
        }
        // Both handled cases still return the superclass result instead of true.
        return super.onOptionsItemSelected(item);
    }

}
