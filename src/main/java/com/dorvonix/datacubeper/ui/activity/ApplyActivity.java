/*
 * Shows the upgrade and join options screen. The static entry point first fetches the VIP upgrade
 * price from the server, stores it through DataUtil, and only then starts the activity, so the
 * price is ready before the screen reads it. Three UpgradeJoinItemView cards route clicks: a tap
 * on the card itself opens ApplyShowActivity with the matching type, while a child tap starts
 * MemUpgradeActivity or ApplyProxyActivity. The agency type from EnvType decides whether the third
 * card is shown. A RecyclerView builder makes ApplyBean rows from the same stored price and routes
 * clicks the same way, by row index.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.ApplyBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.others.EnvType;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.UpgradeJoinItemView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as both the plain click listener and the child click listener for all three cards, and
 * tells them apart by the parent view id.
 */
public class ApplyActivity extends AppCompatActivity implements
                UpgradeJoinItemView.OnChildClickListener, View.OnClickListener {
    private UpgradeJoinItemView mUpgradeJoinItemView1;
    private UpgradeJoinItemView mUpgradeJoinItemView2;
    private UpgradeJoinItemView mUpgradeJoinItemView3;

    private IncrementAdapter incrementAdapter;
    /**
     * Row order matters: the button handler maps row 0 to the member upgrade, row 1 to the proxy
     * application, and any later row to the proxy application with the flag set to true.
     */
    private List<ApplyBean> applyBeans = new ArrayList<>();

    /**
     * Needs network; without it only a toast appears and nothing starts. The HUD shown here is
     * dismissed on both the success path and the error path, and onCompleted does nothing.
     */
    public static void actionStart(final Context from) {
        if (StateUtil.isNetworkAvailable()) {
            RemindUtil.remindHUD(from);
            RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            // The request runs on an io thread and its result is observed on the main thread,
            // where the toast and startActivity calls must run.
            helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), from.getString(R.string.slink_data_upgrade_detail))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            RemindUtil.dismiss();
                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            RemindUtil.dismiss();
                            // The price is read from respData.upgrade_vip_price and kept as text,
                            // not parsed as a number.
                            String money = topBean.getResponse().optJSONObject("respData").optString("upgrade_vip_price");
                            Intent intent = new Intent(from, ApplyActivity.class);
                            // Stored before startActivity so that initBasicData can read it back
                            // through DataUtil.getMess.
                            DataUtil.setMess(money);
                            from.startActivity(intent);
                        }
                    });
        } else {
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);

        mUpgradeJoinItemView1 = (UpgradeJoinItemView)findViewById(R.id.upgrade_join_item_view1);
        mUpgradeJoinItemView2 = (UpgradeJoinItemView)findViewById(R.id.upgrade_join_item_view2);
        mUpgradeJoinItemView3 = (UpgradeJoinItemView)findViewById(R.id.upgrade_join_item_view3);
        mUpgradeJoinItemView1.setOnClickListener(this);
        mUpgradeJoinItemView2.setOnClickListener(this);
        mUpgradeJoinItemView3.setOnClickListener(this);
        mUpgradeJoinItemView1.setOnChildClickListener(this);
        mUpgradeJoinItemView2.setOnChildClickListener(this);
        mUpgradeJoinItemView3.setOnChildClickListener(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Only the YinDian agency type makes the third card visible; for other types its
        // visibility stays as the layout sets it.
        if (EnvType.agencyType() == EnvType.YinDian) mUpgradeJoinItemView3.setVisibility(View.VISIBLE);
        setTitle("升级加盟");
    }

    /**
     * Fills applyBeans from the stored price and binds the rows to show_recycler. The list is
     * never cleared, so a second call would append the rows again.
     */
    private void initBasicData() {
        String money = DataUtil.getMess();
        if (EnvType.agencyType() == EnvType.FuHuo) {
            // The price is wrapped as " [ price元 ]", so a stored "298" becomes " [ 298元 ]".
            applyBeans.add(new ApplyBean(R.drawable.icon_apply_vip, "VIP会员", " [ "+money+"元 ]",
                    "在平台支付198元或凭激活码激活可以使用APP", "我要升级"));
            applyBeans.add(new ApplyBean(R.drawable.icon_apply_proxy, "代理商", "", "升级后，立享所属市场最高万23分润", "立刻申请"));
        }else {
            applyBeans.add(new ApplyBean(R.drawable.icon_apply_vip, "VIP会员", " [ "+money+"元 ]",
                    "终身VIP会员，即享有推荐权益，并可获得推广的二级分销收益","我要升级"));
            applyBeans.add(new ApplyBean(R.drawable.icon_apply_proxy, "代理商", "",
                    "1、会员分润       2、招募下级代理3、无限级VIP自动升级裂变奖励", "立刻申请"));
        }

        // Only YinDian gets a third row, so the list holds either two or three entries.
        if (EnvType.agencyType() == EnvType.YinDian) {
            applyBeans.add(new ApplyBean(R.drawable.icon_apply_oem, "独立品牌OEM定制", "",
                    "1、代理商管理系统    2、配套推广3、专业技术研发、售后服务支持", "立刻申请"));
        }

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // Only one section is used: the row count ignores the section argument.
                return applyBeans.size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.apply_recycler_item;
            }

            @Override
            public void willDisplayItem(final IndexPath indexPath, IncrementHolder holder) {
                ApplyBean applyBean = applyBeans.get(indexPath.getRow());
                holder.setImageResource(R.id.show_icon, applyBean.getIcon());
                holder.setText(R.id.show_name, applyBean.getTitle()).setText(R.id.show_detail, applyBean.getDetail()).setText(R.id.show_mess, applyBean.getMess()).setText(R.id.show_apply, applyBean.getApply());

                // The listener is reset every time a row is bound, which replaces the one left on
                // a recycled holder. indexPath is captured final so it always points to this
                // binding's row.
                holder.getView(R.id.show_apply).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        switch (indexPath.getRow()) {
                            case 0:
                                MemUpgradeActivity.actionStart(ApplyActivity.this);
                                break;

                            case 1:
                                ApplyProxyActivity.actionStart(ApplyActivity.this, false);
                                break;
                            default:
                                ApplyProxyActivity.actionStart(ApplyActivity.this, true);
                                break;
                        }
                    }
                });
            }
        });
        // A tap anywhere else on a row opens the detail screen and passes the row index and the
        // row's title.
        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {
                ApplyShowActivity.actionStart(ApplyActivity.this, indexPath.getRow(), applyBeans.get(indexPath.getRow()).getTitle());
            }
        });
        recyclerView.setAdapter(incrementAdapter);
        incrementAdapter.notifyAllDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // A tap on the whole card opens the detail screen with that card's constant. The proxy
        // card does nothing for the ZhaoQian agency type.
        switch (v.getId()) {
            case R.id.upgrade_join_item_view1:
                ApplyShowActivity.actionStart(ApplyActivity.this, ApplyShowActivity.Apply_VIP, "VIP会员");
                break;
            case R.id.upgrade_join_item_view2:
                if (EnvType.agencyType() != EnvType.ZhaoQian) {
                    ApplyShowActivity.actionStart(ApplyActivity.this, ApplyShowActivity.Apply_Proxy, "代理商");
                }
                break;
            case R.id.upgrade_join_item_view3:
                ApplyShowActivity.actionStart(ApplyActivity.this, ApplyShowActivity.Apply_OEM, "独立品牌OEM定制");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation closes the screen, and the event is still passed on to the superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On the first card only the submit view reacts. Any child tap on the second or third card
     * starts the proxy application, with the flag set to true for the third card.
     */
    @Override
    public void onChildClick(View parent, View view, String type) {
        switch (parent.getId()) {
            case R.id.upgrade_join_item_view1:
                if (view.getId() == R.id.text_view_submit){
                    MemUpgradeActivity.actionStart(this);
                }
                break;
            case R.id.upgrade_join_item_view2:
                ApplyProxyActivity.actionStart(ApplyActivity.this, false);
                break;
            case R.id.upgrade_join_item_view3:
                ApplyProxyActivity.actionStart(ApplyActivity.this, true);
                break;
        }
    }
}
