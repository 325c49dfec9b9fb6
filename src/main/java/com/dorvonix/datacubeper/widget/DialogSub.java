/*
 * Builds an AlertDialog with two NumberPickers side by side: provinces on the left and the cities
 * of the chosen province on the right, both taken from the fixed AREAS table. Turning the province
 * wheel refills the city wheel and puts it back on its first city. The positive button reads both
 * wheels and passes the two names to the CityPickerListener, and the negative button only closes
 * the dialog. Each call builds a new dialog, and the only state kept between calls is the Activity
 * the dialog is shown in.
 */
package com.dorvonix.datacubeper.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dialogs shared by the forms: a province and city picker over the areas that ship with the app.
 */
public class DialogSub {

    /**
     * Receives a province name and one of that province's city names, both taken from AREAS.
     */
    public interface CityPickerListener {
        void picker(String province, String city);
    }

    /**
     * Maps a province name to its city names. A LinkedHashMap keeps the insertion order below as
     * the order of the province wheel. Every entry holds at least one city, which setCities needs
     * to get a max value of 0 or more.
     */
    private static final Map<String, String[]> AREAS = new LinkedHashMap<>();

    static {
        // The first four entries use the same name for the province and for its only city.
        AREAS.put("北京市", new String[]{"北京市"});
        AREAS.put("上海市", new String[]{"上海市"});
        AREAS.put("天津市", new String[]{"天津市"});
        AREAS.put("重庆市", new String[]{"重庆市"});
        AREAS.put("广东省", new String[]{"广州市", "深圳市", "珠海市", "佛山市", "东莞市", "中山市"});
        AREAS.put("浙江省", new String[]{"杭州市", "宁波市", "温州市", "绍兴市"});
        AREAS.put("江苏省", new String[]{"南京市", "苏州市", "无锡市", "常州市"});
        AREAS.put("山东省", new String[]{"济南市", "青岛市", "烟台市"});
        AREAS.put("四川省", new String[]{"成都市", "绵阳市"});
        AREAS.put("湖北省", new String[]{"武汉市", "宜昌市"});
        AREAS.put("湖南省", new String[]{"长沙市", "株洲市"});
        AREAS.put("福建省", new String[]{"福州市", "厦门市", "泉州市"});
    }

    private Activity activity;

    public DialogSub(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the same picker as showCityPicker, over the same AREAS table.
     */
    public void showLocalCityPicker(CityPickerListener listener) {
        showCityPicker(listener);
    }

    public void showCityPicker(final CityPickerListener listener) {
        // Value i on the province wheel stands for provinces[i], in the order of AREAS' keys. Both
        // listeners below map wheel values back to names through this array.
        final String[] provinces = AREAS.keySet().toArray(new String[0]);
        final NumberPicker provincePicker = new NumberPicker(activity);
        final NumberPicker cityPicker = new NumberPicker(activity);
        provincePicker.setDisplayedValues(provinces);
        provincePicker.setMinValue(0);
        provincePicker.setMaxValue(provinces.length - 1);
        // Fills the city wheel with the first province's cities, to match the province wheel's
        // starting value of 0.
        setCities(cityPicker, AREAS.get(provinces[0]));
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setCities(cityPicker, AREAS.get(provinces[newVal]));
            }
        });
        LinearLayout layout = new LinearLayout(activity);
        // A width of 0 with a weight of 1 gives each wheel half of the row.
        layout.addView(provincePicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(cityPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        new AlertDialog.Builder(activity)
                .setTitle("选择地区")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both wheels are read when the button is pressed. The city index fits
                        // this province's array because every province change reset the city wheel
                        // to that province's list.
                        String province = provinces[provincePicker.getValue()];
                        listener.picker(province, AREAS.get(province)[cityPicker.getValue()]);
                    }
                })
                .show();
    }

    /**
     * Clears the displayed values first, so the range can change without the old array and the new
     * range disagreeing. The new array is set after the new max, so its length equals the range.
     * For example, going from a province with six cities to one with two sets max to 1 and then
     * shows the 2-name array. The wheel then goes back to the first city.
     */
    private void setCities(NumberPicker cityPicker, String[] cities) {
        cityPicker.setDisplayedValues(null);
        cityPicker.setMinValue(0);
        cityPicker.setMaxValue(cities.length - 1);
        cityPicker.setDisplayedValues(cities);
        cityPicker.setValue(0);
    }
}
