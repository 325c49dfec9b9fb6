package com.dorvonix.datacubeper.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.others.ClintDB;
import com.dorvonix.datacubeper.others.ClintDBRes;
import com.dorvonix.datacubeper.ui.adapter.CtPageAdapter;
import com.dorvonix.datacubeper.ui.fragment.NewsFragment;
import com.dorvonix.datacubeper.widget.DeactivatedViewPager;
import com.dorvonix.datacubeper.widget.SegmentView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 类  描  述 : 消息页面
 */

public class NewsActivity extends AppCompatActivity
{
    /*
       注意：请按照下标的顺序排列
    */
    public static final int News_Notice = 0,             //公告
            News_System = 1;               //系统消息

    private TextView messText,newsText;

    private DeactivatedViewPager viewPager;

    /**
     * Each fragment gets its type from its array position, so News_Notice and News_System must
     * match the order of the fragments array.
     */
    private NewsFragment noticeFragment, systemFragment;

    private ClintDB clintDB;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        initBasicData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Recounted on every resume so the badges reflect changes made while the screen was
        // hidden.
        requestNewNum();
    }

    private void requestNewNum()
    {
        // Both badges are hidden first and shown again only for a count above zero. Counts over 99
        // show as "99+", e.g. 150 gives "99+".
        messText.setVisibility(View.GONE);
        newsText.setVisibility(View.GONE);

        // Counts rows whose read column equals "0".
        Cursor messageCursor = clintDB.selectData(ClintDBRes.ClintDBTbName.Tbl_Message, new String[]{ClintDB
                .state("read", ClintDB.ClintDBStateType.StateType_Equal, "0")}, null);
        if (messageCursor.getCount() > 0)
        {
            messText.setText(messageCursor.getCount() > 99 ? "99+" : "" + messageCursor.getCount());
            messText.setVisibility(View.VISIBLE);
        }
        messageCursor.close();

        Cursor newsCursor = clintDB.selectData(ClintDBRes.ClintDBTbName.Tbl_News, new String[]{ClintDB
                .state("read", ClintDB.ClintDBStateType.StateType_Equal, "0")}, null);
        if (newsCursor.getCount() > 0)
        {
            newsText.setText(newsCursor.getCount() > 99 ? "99+" : "" + newsCursor.getCount());
            newsText.setVisibility(View.VISIBLE);
        }
        newsCursor.close();
    }

    /**
     * 初始化基础数据
     */
    private void initBasicData()
    {
        setTitle("消息");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        clintDB = new ClintDB(this);
        messText = (TextView) findViewById(R.id.show_mess_num);
        newsText = (TextView) findViewById(R.id.show_news_num);

        viewPager = (DeactivatedViewPager) findViewById(R.id.viewpager);
        noticeFragment = new NewsFragment();
        systemFragment = new NewsFragment();
        Fragment[] fragments = {noticeFragment, systemFragment};
        for (int i = -1; ++i < fragments.length; )
        {
            Bundle bundle = new Bundle();
            // type is the array index: 0 for the notice fragment and 1 for the system fragment.
            bundle.putInt("type", i);
            fragments[i].setArguments(bundle);
        }
        List<Fragment> fragmentList = new ArrayList<>(Arrays.asList(fragments));
        CtPageAdapter adapter = new CtPageAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive, so each fragment stays attached while the other is
        // shown.
        viewPager.setOffscreenPageLimit(2);

        SegmentView segmentView = (SegmentView) findViewById(R.id.show_seg);
        segmentView.setOnSelectChangeListener(new SegmentView.OnSelectChangeListener()
        {
            @Override
            public void onChange(int index, SegmentView segmentView)
            {
                viewPager.setCurrentItem(index);
                // Posted after the page switch with the new index, addressed from NewsActivity to
                // NewsFragment by class name.
                EventBus.getDefault().post(new EventBusBean<>(NewsActivity.class.getName(), NewsFragment.class.getName(), index, false, null));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
