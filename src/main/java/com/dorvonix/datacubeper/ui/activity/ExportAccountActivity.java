/*
 * Shows a two-section list of bill import choices: section 0 holds three import methods with
 * descriptions, section 1 nine bank entries under a header. exportBeanData, indexed by section and
 * row, is the one source the IncrementAdapter callbacks read for counts, layouts and bound values.
 * Only a tap in the bank section acts, opening ExportEachActivity for the bank type at that row.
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

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.HomeBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//导入账单
public class ExportAccountActivity extends AppCompatActivity {
    /**
     * Outer list is sections, inner lists are rows; each inner list comes from Arrays.asList, so
     * its size is fixed.
     */
    private List<List<HomeBean>> exportBeanData = new ArrayList<>();
    private IncrementAdapter incrementAdapter;


    //启动
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ExportAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_account);

        initBasicData();
    }


    //初始化数据
    private void initBasicData() {
        setTitle("导入账单");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        HomeBean[] methodBeans = new HomeBean[]{
                new HomeBean("邮箱导入", R.drawable.icon_account, "绑定账号收取邮箱，一键获取信用卡账单", true),
                new HomeBean("其它账单", R.drawable.icon_account, "京东白条，车贷，房贷等，轻松管理", true),
                new HomeBean("手输账单", R.drawable.icon_account, "没有邮箱、网银账单？请用手动输入账单", false)};

        // Detail strings are empty because section 1 rows bind only title and image.
        HomeBean[] bankBeans = new HomeBean[]{
                new HomeBean("中国银行", R.drawable.bank_icon_zg, "", true),
                new HomeBean("招商银行", R.drawable.bank_icon_zs, "", true),
                new HomeBean("光大银行", R.drawable.bank_icon_gd, "", true),
                new HomeBean("建设银行", R.drawable.bank_icon_js, "", true),
                new HomeBean("民生银行", R.drawable.bank_icon_ms, "", true),
                new HomeBean("平安银行", R.drawable.bank_icon_pa, "", true),
                new HomeBean("浦发银行", R.drawable.bank_icon_pf, "", true),
                new HomeBean("兴业银行", R.drawable.bank_icon_xy, "", true),
                new HomeBean("中信银行", R.drawable.bank_icon_zx, "", true)};


        // Insertion order fixes the section numbers: methods become section 0, banks section 1.
        exportBeanData.add(Arrays.asList(methodBeans));
        exportBeanData.add(Arrays.asList(bankBeans));


        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // Section 0 reports 3 rows and section 1 reports 9.
                return exportBeanData.get(section).size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                // The two sections use different item layouts; only the section 0 layout is bound
                // with a detail text and a divider line below.
                return indexPath.getSection() == 0 ? R.layout.export_account_item_one : R.layout.export_account_item_two;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                HomeBean homeBean = exportBeanData.get(indexPath.getSection()).get(indexPath.getRow());
                holder.setText(R.id.show_title, homeBean.getTitle());

                //每个标题对应不同数据
                if (indexPath.getSection() == 0) {
                    holder.setText(R.id.show_mess, homeBean.getDetail());
                    // The divider is hidden only on the last method row, row 2 of 3, and set
                    // visible otherwise so a reused holder does not keep a hidden line.
                    if (indexPath.getRow() == exportBeanData.get(indexPath.getSection()).size() - 1) {
                        holder.getView(R.id.show_line).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.show_line).setVisibility(View.VISIBLE);
                    }
                }
                holder.setImageResource(R.id.show_img, homeBean.getImage());

            }
        });

        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                // Always 2, the number of lists added above.
                return exportBeanData.size();
            }
        });


        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                // Section 0 gets null instead of a layout, so only the bank section is given a
                // header; willDisplayHead binds nothing to it.
                return section == 0 ? null : R.layout.export_account_head_two;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder holder) {

            }
        });

        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {
                // Taps on the section 0 method rows do nothing.
                if (indexPath.getSection() == 1) {
                    // The bank row index selects the ExportBankType constant at the same position.
                    // bankBeans must follow the declaration order of values(), and a row past
                    // the last constant throws ArrayIndexOutOfBoundsException.
                    ExportEachActivity.actionStart(ExportAccountActivity.this, ExportEachActivity.ExportBankType.values()[indexPath.getRow()]);
                }
            }
        });


        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(incrementAdapter);

        // The adapter is refreshed after it is attached and all its callbacks are set.
        incrementAdapter.notifyAllDataSetChanged();
    }


    //菜单选择
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen, and super is still called afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
