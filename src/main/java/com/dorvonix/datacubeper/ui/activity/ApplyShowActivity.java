/*
 * Shows a fixed information page for one of three application kinds and sends its submit button to
 * the matching next step. The kind arrives in the type extra and picks the layout. For the VIP
 * kind, the reward text is then filled in for the brand reported by EnvType.agencyType(), and the
 * submit button is hidden. For the proxy and OEM kinds, the button calls
 * ApplyProxyActivity.actionStart with isOEM false or true, which checks with the server before
 * opening the form.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.others.EnvType;
import com.dorvonix.datacubeper.utils.ResUtil;

public class ApplyShowActivity extends AppCompatActivity {
    /**
     * Values of the type extra. Apply_VIP is also the default when the extra is missing.
     */
    public static final int Apply_VIP = 0;
    public static final int Apply_Proxy = 1;
    public static final int Apply_OEM = 2;

    private int type;

    /**
     * Only packs type and title into the intent. An unknown type falls through to the VIP layout,
     * keeps its submit button visible, and reaches the default submit branch.
     */
    public static void actionStart(Context activity, int type, String title) {
        Intent intent = new Intent(activity, ApplyShowActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initBasicData();
    }

    private void initBasicData() {
        type = getIntent().getIntExtra("type", Apply_VIP);
        // Holds the layout resource id chosen by the switch below.
        Integer layout;
        switch (type) {
            case Apply_Proxy:
                layout = R.layout.apply_proxy_layout;
                break;
            case Apply_OEM:
                layout = R.layout.apply_oem_layout;
                break;
            default:
                // The ZhaoQian brand has its own VIP layout; every other brand shares
                // apply_vip_layout.
                if (EnvType.agencyType() == EnvType.ZhaoQian)
                    layout = R.layout.apply_vip_layout_zhaoqian;
                else
                    layout = R.layout.apply_vip_layout;
                break;
        }
        setContentView(layout);

        // The VIP page offers no submit step, so the button is hidden. Its click listener is still
        // set further down.
        if (type == Apply_VIP) {
            ((TextView) findViewById(R.id.show_submit)).setVisibility(View.GONE);
            // Each brand gets its own reward text in textView5. Two styles are used:
            // ResUtil.foregroundColor with colorPrimary and an array of the phrases to mark, or
            // Html.fromHtml with inline font tags.
            switch (EnvType.agencyType()) {
                case EnvType.ZhiDa:
                case EnvType.XiaoNao:
                    String text5 = "直接推荐朋友升级VIP，享受100元奖励；\n间接推荐朋友升级VIP，享受50元奖励。";
                    ((TextView) findViewById(R.id.textView5))
                            .setText(ResUtil.foregroundColor(text5, getResources().getColor(R.color.colorPrimary), new String[]{"100元", "50元"}));
                    break;
                case EnvType.DouHao:
                    String text5_3 = "直接推荐朋友升级VIP，享受108元+万分之10奖励；\n间接推荐朋友升级VIP，享受30元+万分之5奖励。";
                    ((TextView) findViewById(R.id.textView5))
                            .setText(ResUtil.foregroundColor(text5_3, getResources().getColor(R.color.colorPrimary), new String[]{"108元", "万分之10", "30元", "万分之5"}));
                    break;
                case EnvType.XiaMi:
                    String text5_5 = "直接推荐朋友升级VIP，享受<font color='#0085ff'>150元</font>+<font color='#0085ff'>万分之10</font>奖励；\n间接推荐朋友升级VIP，享受<font color='#0085ff'>50元</font>+<font color='#0085ff'>万分之5</font>奖励。";
                    ((TextView) findViewById(R.id.textView5)).setText(Html.fromHtml(text5_5));
                    break;
                case EnvType.KaKa:
                    String text5_6 = "直接推荐朋友升级VIP，享受150元+万分之10奖励；\n间接推荐朋友升级VIP，享受50元奖励。";
                    ((TextView) findViewById(R.id.textView5))
                            .setText(ResUtil.foregroundColor(text5_6, getResources().getColor(R.color.colorPrimary), new String[]{"150元", "万分之10", "50元"}));
                    break;
                // Leaves textView5 as the ZhaoQian layout defines it.
                case EnvType.ZhaoQian:
                    break;
                // Rewrites the benefits text in textView2 and hides textView3 to textView5,
                // instead of changing the reward line.
                case EnvType.FuHuo:
                    ((TextView) findViewById(R.id.textView2)).setText("APP支付198元或凭服务商、合伙人处激活码升级为VIP会员可以享受以下权益：\n\n" +
                            "1、10%以上的资金即可实现账单全额还\n" +
                            "2、POS规划落地完美账单\n" +
                            "3、信用卡测评功能，为你的卡体检");
                    findViewById(R.id.textView3).setVisibility(View.GONE);
                    findViewById(R.id.textView4).setVisibility(View.GONE);
                    findViewById(R.id.textView5).setVisibility(View.GONE);
                    break;
                case EnvType.KaBao:
                    String text5_12 = "直接推荐朋友升级VIP，享受50元+万分之10奖励；\n间接推荐朋友升级VIP，享受20元+万分之5奖励。";
                    ((TextView) findViewById(R.id.textView5))
                            .setText(ResUtil.foregroundColor(text5_12, getResources().getColor(R.color.colorPrimary), new String[]{"50元", "万分之10", "20元", "万分之5"}));
                    break;
                // Any brand not listed above gets this HTML text.
                default:
                    String text5_Base = "直接推荐朋友升级VIP，享受<font color='#0085ff'>100元</font>+<font color='#0085ff'>万分之10</font>奖励；\n间接推荐朋友升级VIP，享受<font color='#0085ff'>50元</font>+<font color='#0085ff'>万分之5</font>奖励。";
                    ((TextView) findViewById(R.id.textView5)).setText(Html.fromHtml(text5_Base));
                    break;
            }
        }

        // Rewrites the second and third points of the OEM page, each with its leading phrase
        // passed for marking.
        if (type == Apply_OEM) {
            String text3 = "2、专业化的代理商管理系统，可自定义结算政策、分润政策、代理政策、VIP升级政策、会员裂变政策、代理商特殊奖励政策等营销推广政策；";
            ((TextView) findViewById(R.id.textView3)).setText(ResUtil.foregroundColor(text3, getResources().getColor(R.color.colorPrimary), new String[]{"专业化的代理商管理系统"}));
            String text4 = "3、总部有专业技术研发团队、售后服务团队的全方位支持；";
            ((TextView) findViewById(R.id.textView4)).setText(ResUtil.foregroundColor(text4, getResources().getColor(R.color.colorPrimary), new String[]{"总部有专业技术研发团队、售后服务团队的全方位支持"}));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Without a title extra, the activity keeps its default title.
        if (getIntent().getStringExtra("title") != null)
            setTitle(getIntent().getStringExtra("title"));

        findViewById(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Apply_VIP hides this button, so the default branch, which opens
                // MemUpgradeActivity, is reached only with type values other than the three
                // constants.
                switch (type) {
                    case Apply_Proxy:
                        ApplyProxyActivity.actionStart(ApplyShowActivity.this, false);
                        break;
                    case Apply_OEM:
                        ApplyProxyActivity.actionStart(ApplyShowActivity.this, true);
                        break;
                    default:
                        MemUpgradeActivity.actionStart(ApplyShowActivity.this);
                        break;
                }
            }
        });
    }

    /**
     * The up arrow enabled above finishes the page. Every item, including that one, is then passed
     * on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
