/*
 * Shows one evaluation report. actionStart packs the report JSON string and its time in
 * milliseconds into the intent. onCreate inflates the layout, and initBasicData turns the JSON
 * into a QueryBean and its card part into a QueryCardBean. It then writes fifteen texts into
 * fifteen FillTextViews, matched by position in two parallel arrays. Coded fields (result,
 * spending group, activity, high-end) become Chinese labels through label, and the up arrow closes
 * the screen.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.QueryBean;
import com.dorvonix.datacubeper.bean.QueryCardBean;
import com.dorvonix.datacubeper.utils.TimeUtil;
import com.dorvonix.datacubeper.widget.FillTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡测评报告：显示一份测评报告（QueryBean 的 JSON）和它的时间
 */
public class TestResultActivity extends AppCompatActivity {

    /**
     * @param result 报告 JSON（apr_id、apr_query_result、other_datas、apr_send_datas）
     * @param time   报告时间（毫秒）
     */
    public static void actionStart(Context from, String result, long time) {
        // These extra keys, "result" and "time", must match the ones initBasicData reads back.
        Intent intent = new Intent(from, TestResultActivity.class);
        intent.putExtra("result", result);
        intent.putExtra("time", time);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);

        initBasicData();
    }

    private void initBasicData() {
        setTitle("测评报告");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        JSONObject json;
        try {
            // Text that is not valid JSON becomes an empty object, so the screen still fills from
            // whatever QueryBean yields for an empty object.
            json = new JSONObject(getIntent().getStringExtra("result"));
        } catch (JSONException e) {
            json = new JSONObject();
        }
        QueryBean bean = (QueryBean) new QueryBean().trans(json);
        // When the report has no card part, a card built from an empty object stands in, so the
        // card getters below need no null checks.
        QueryCardBean card = bean.getApr_send_datas() != null ? bean.getApr_send_datas() : new QueryCardBean(new JSONObject());

        // ids and texts are parallel: texts[i] goes into the view ids[i]. A new field needs an
        // entry in both arrays at the same index, or values land in the wrong views or the loop
        // runs past the end of texts.
        int[] ids = {R.id.show_time, R.id.show_num, R.id.show_state, R.id.show_other, R.id.show_name, R.id.show_id_card,
                R.id.show_card, R.id.show_tel, R.id.show_bank, R.id.show_card_name, R.id.show_code, R.id.show_type,
                R.id.show_genre1, R.id.show_genre2, R.id.show_genre3};
        // A missing time extra defaults to 0. Only the result "1" reads as success; any other
        // value, null included, shows failure. For example, card_active "3" maps through label to
        // the third activity label, 中高活跃度.
        String[] texts = {TimeUtil.format("yyyy-MM-dd HH:mm", getIntent().getLongExtra("time", 0)), bean.getApr_id(),
                "1".equals(bean.getApr_query_result()) ? "测评成功" : "测评失败", bean.getOther_datas(),
                card.getCardholder(), card.getIdentify_ID(), card.getBankcard_num(), card.getBankcard_tel(),
                card.getBank_name(), card.getCard_name(), card.getCard_brand(), card.getCard_level(),
                label(card.getCard_crowd_sign(), "低消费人群", "中消费人群", "高消费人群"),
                label(card.getCard_active(), "低活跃度", "中低活跃度", "中高活跃度", "高活跃度"),
                label(card.getCard_high_end(), "是")};
        for (int i = 0; i < ids.length; i++) {
            ((FillTextView) findViewById(ids[i])).setMess(texts[i]);
        }
    }

    /**
     * The label of a code "1".."n"; any other code has none.
     */
    private static String label(String code, String... labels) {
        // Codes are 1-based: code "2" matches when i is 1 and returns labels[1]. A null code
        // matches nothing, since "1".equals(null) is false.
        for (int i = 0; i < labels.length; i++) {
            if (String.valueOf(i + 1).equals(code)) {
                return labels[i];
            }
        }
        // Unknown codes and codes past the number of labels give an empty string, so that field
        // shows blank.
        return "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
