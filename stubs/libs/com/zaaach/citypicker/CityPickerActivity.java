/* Stand-in for CityPicker's CityPickerActivity (com.zaaach.citypicker): a list of cities; the tapped one is returned in extra "picked_city". */
package com.zaaach.citypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** Needs its own manifest entry. Back returns RESULT_CANCELED without data. */
public class CityPickerActivity extends Activity {

    private static final String KEY_PICKED_CITY = "picked_city";

    /** Municipalities and provincial capitals, plus a few large cities. */
    private static final String[] CITIES = {
            "北京", "上海", "天津", "重庆", "广州", "深圳", "杭州", "南京", "武汉", "成都",
            "西安", "苏州", "长沙", "郑州", "青岛", "厦门", "沈阳", "大连", "济南", "福州",
            "合肥", "昆明", "南昌", "南宁", "贵阳", "太原", "石家庄", "哈尔滨", "长春", "呼和浩特",
            "兰州", "西宁", "银川", "乌鲁木齐", "拉萨", "海口"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择城市");
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, CITIES));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(KEY_PICKED_CITY, (String) parent.getItemAtPosition(position)));
                finish();
            }
        });
        setContentView(list);
    }
}
