package com.dorvonix.datacubeper.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementDecoration;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.HomeBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 类  描  述 : 全部
 */

public class FullActivity extends AppCompatActivity
{
    private IncrementAdapter incrementAdapter;

    private List<HomeBean> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full);

        initBasicData();
    }

    private void initBasicData()
    {
        setTitle("全部");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // titles and images are parallel arrays: entry i of each makes one tile, so both must keep
        // the same length and order (13 now). The row numbers in the click switch below are
        // positions in this array.
        String[] titles = new String[]{"信用评估", "扫一扫", "二维码", "我要收款", "今日操作", "实名认证", "升级加盟", "申请POS",
                "贷款专区", "信贷黑名单", "失信黑名单", "违章查询", "一键办卡"};
        Integer[] images = new Integer[]{R.drawable.hom_0213, R.drawable.icon_scan_blue, R.drawable.icon_qr_blue,
                R.drawable.hom_0212, R.drawable.home_0200, R.drawable.home_0201, R.drawable.home_0202,
                R.drawable.home_0203, R.drawable.home_0204, R.drawable.home_0205, R.drawable.home_0206,
                R.drawable.home_0207, R.drawable.home_0208};

        List<HomeBean> tmpList = new ArrayList<>();
        // index starts at -1 and is pre-incremented, so it runs from 0 to titles.length-1. images
        // is read with the same index and must be at least as long.
        for (int index = -1; ++index < titles.length; )
            tmpList.add(new HomeBean(titles[index], images[index], ""));

        mList.addAll(tmpList);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.show_recycler);
        // Four columns: the 13 tiles make three full rows plus a single tile on a fourth.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem()
        {
            @Override
            public Integer numberOfItemInSection(Integer section)
            {
                return mList.size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath)
            {
                return R.layout.home_recycler_item_three;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder)
            {
                HomeBean tmpBean = mList.get(indexPath.getRow());
                holder.setText(R.id.show_title, tmpBean.getTitle()).setImageResource(R.id.show_img, tmpBean.getImage());
            }
        });

        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect()
        {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath)
            {
                // Rows map to titles: 2 二维码, 4 今日操作, 5 实名认证, 6 升级加盟, 7 申请POS, 8 贷款专区, 12 一键办卡.
                // Every row without a case shows "未开放", so reordering titles means renumbering
                // these cases.
                switch (indexPath.getRow())
                {
                    case 2:
                        QrShareActivity.actionStart(FullActivity.this, null);
                        break;

                    case 4:
                        DesignActivity.actionStart(FullActivity.this);
                        break;

                    case 5:
                        VertifiedActivity.actionStart(FullActivity.this);
                        break;

                    case 6:
                        ApplyActivity.actionStart(FullActivity.this);
                        break;

                    case 7:
                        checkApplyStatus(FullActivity.this);
                        break;

                    case 8:
                        WebUrlActivity.actionStart(FullActivity.this, "贷款专区", "http://loans.example/touch/index.php?p=products_list&lanmu=18&from=timeline&isappinstalled=0");
                        break;

                    case 12:
                        WebUrlActivity.actionStart(FullActivity.this, "一键办卡", "http://loans.example/touch/?from=timeline&isappinstalled=0");
                        break;

                    case 13:
                    case 14:
                    {
                        BankingActivity.actionStart(FullActivity.this, indexPath.getRow() - 12);
                        break;
                    }

                    case 15:
                        WebUrlActivity.actionStart(FullActivity.this, "保险服务", "http://www.epicc.com.cn/wap/views/proposal/giveactivity/JBD_S/?productcode=JBD_S&plantype=B?cmpid=2017pcluodiye");
                        break;

                    default:
                        Toast.makeText(BaseApplication.getContext(), "未开放", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

        recyclerView.setAdapter(incrementAdapter);
        recyclerView.addItemDecoration(new IncrementDecoration(1, Color.parseColor("#f5f5f5"), new IncrementDecoration.DrawInterface()
        {
            @Override
            public boolean drawHorizontal(int position)
            {
                return true;
            }

            @Override
            public boolean drawVertical(int position)
            {
                return true;
            }
        }));
        incrementAdapter.notifyAllDataSetChanged();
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

    /**
     * Handles the 申请POS tile. It checks the network, shows a HUD, asks the server for the apply
     * status and opens the screen matching tua_status. When offline it shows the same "连接超时" toast
     * as a failed request.
     */
    private void checkApplyStatus(final Activity activity)
    {
        if (StateUtil.isNetworkAvailable())
        {
            RemindUtil.remindHUD(activity);

            RequestHelper helper = new RequestHelper(false, true, false,
                    new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi().requestMess(BaseApplication.getUser_id(),
                    BaseApplication.getKey(), activity.getString(R.string.slink_check_apply_status))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>()
                    {
                        @Override
                        public void onCompleted()
                        {

                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            // The HUD is dismissed on both the error and the response path, so
                            // each path must keep its own dismiss call.
                            RemindUtil.dismiss();
                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean)
                        {
                            RemindUtil.dismiss();
                            Log.e("2018", "申请POS->" + topBean.getResponse().toString());
                            // optString returns "" for a missing respCode, so this comparison
                            // never sees null. Any code other than "0000" shows the server message
                            // instead.
                            if (topBean.getResponse().optString("respCode").equals("0000"))
                            {
                                // A missing tua_status reads as 0 and opens the application form.
                                // Status to screen: -1 opens the upgrade dialog, 0 the form, 3 the
                                // failure screen, and 4 shows a toast only. 1, 2, 5, 6, 7 and 61
                                // open SimpleShowActivity with types 1, 8, 2, 4, 6 and 6, and any
                                // other value uses type 3.
                                int tua_status = topBean.getResponse().optJSONObject("respData").optInt("tua_status");
                                topBean.getResponse().optJSONObject("respData").optString("VIP_status");
                                topBean.getResponse().optJSONObject("respData").optString("identify_status");
                                DataUtil.setMess(topBean.getResponse().optJSONObject("respData").optString("truename"));

                                //根据申请状态跳转
                                switch (tua_status)
                                {
                                    case -1:
                                        showDialog(FullActivity.this, "请先升级落地POS", true);
                                        break;

                                    case 0:
                                        PosApplyActivity.actionStart(activity);
                                        break;

                                    case 1:
                                        SimpleShowActivity.actionStart(activity, SimpleShowActivity.Apply_Audit, "申请开通POS");
                                        break;

                                    case 2:
                                        SimpleShowActivity.actionStart(activity, SimpleShowActivity.Apply_Data_Success, "申请开通POS");
                                        break;

                                    case 3:
                                        SimpleShowActivity.actionStart(activity, SimpleShowActivity.Apply_Data_Fail, "申请开通POS");
                                        break;

                                    case 4:
                                        Toast.makeText(BaseApplication.getContext(), "审核关闭，不允许申请", Toast.LENGTH_SHORT).show();
                                        break;

                                    case 5:
                                        SimpleShowActivity.actionStart(activity, SimpleShowActivity.Apply_Mail, "申请开通POS");
                                        break;

                                    case 6:
                                        SimpleShowActivity.actionStart(activity, SimpleShowActivity.Apply_Image_Submit, "申请开通POS");
                                        break;

                                    case 7:
                                        SimpleShowActivity.actionStart(activity, SimpleShowActivity.Apply_POS_Success, "申请开通POS");
                                        break;

                                    case 61:
                                        SimpleShowActivity.actionStart(activity, SimpleShowActivity.Apply_POS_Success, "申请开通POS");
                                        break;

                                    case 62:
                                    {
                                        // Built by hand instead of through
                                        // SimpleShowActivity.actionStart so the server's
                                        // tua_content can go along as the "message" extra, with
                                        // type 5.
                                        Intent intentFail = new Intent(activity, SimpleShowActivity.class);
                                        intentFail.putExtra("type", SimpleShowActivity.Apply_Image_Fail);
                                        intentFail.putExtra("message", topBean.getResponse()
                                                .optJSONObject("respData").optString("tua_content"));
                                        activity.startActivity(intentFail);
                                        break;
                                    }

                                    default:
                                        SimpleShowActivity.actionStart(activity, SimpleShowActivity.Apply_Finish, "申请开通POS");
                                        break;
                                }
                            } else
                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else
            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示提示框
     */
    public void showDialog(Activity activity, String text, boolean isPos)
    {
        // With isPos the OK button reads 前往 and opens MemUpgradeActivity. Otherwise the dialog
        // cannot be cancelled and only offers 关闭.
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setMessage(text);
        if (isPos)
        {
            commonDialog.setOKText("前往");
            commonDialog.setOnOKListener(new CommonDialog.OnOKListener()
            {
                @Override
                public void onOK()
                {
                    MemUpgradeActivity.actionStart(FullActivity.this);
                }
            });
        } else
        {
            commonDialog.setCanCancel(false);
            commonDialog.setOKText("关闭");
        }
        commonDialog.show(getSupportFragmentManager(), "HomeFragment");
    }
}
