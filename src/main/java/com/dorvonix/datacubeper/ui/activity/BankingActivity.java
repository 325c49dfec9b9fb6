/*
 * Shows a fixed list of nine banks, each with its icon, name and service hotline, and opens the
 * chosen bank's web site in WebUrlActivity. actionStart passes a screen index that only picks the
 * title from TITLES; the list is the same for every index. initBasicData builds bankingBeans once,
 * and both the adapter callbacks and the click handler read rows from that list by IndexPath row.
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

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.BankingBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 类  描  述 : 银行列表, for index 0 一键办卡, 1 银行服务, 2 银行资讯; a row opens the bank's page
 */
public class BankingActivity extends AppCompatActivity {

    /**
     * Indexed by the "index" extra, so the extra must be 0, 1 or 2; any other value throws
     * ArrayIndexOutOfBoundsException in initBasicData.
     */
    private static final String[] TITLES = {"一键办卡", "银行服务", "银行资讯"};

    /**
     * Filled once in initBasicData; the adapter reports its size as the row count of its single
     * section.
     */
    private List<BankingBean> bankingBeans = new ArrayList<>();

    public static void actionStart(Context from, int index) {
        Intent intent = new Intent(from, BankingActivity.class);
        intent.putExtra("index", index);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banking);
        initBasicData();
    }

    private void initBasicData() {
        // Defaults to 0, the first title, when the extra is absent.
        int index = getIntent().getIntExtra("index", 0);
        setTitle(TITLES[index]);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Bank, service hotline and web site; the same banks serve the three indexes.
        String[][] banks = {{"招商银行", "95555", "www.cmbchina.com"},
                {"中国银行", "95566", "www.boc.cn"},
                {"建设银行", "95533", "www.ccb.com"},
                {"浦发银行", "95528", "www.spdb.com.cn"},
                {"中信银行", "95558", "www.citicbank.com"},
                {"光大银行", "95595", "www.cebbank.com"},
                {"民生银行", "95568", "www.cmbc.com.cn"},
                {"兴业银行", "95561", "www.cib.com.cn"},
                {"平安银行", "95511", "bank.pingan.com"}};
        // Kept in the same order as banks: pics[i] must be the icon of banks[i]. Both arrays must
        // have the same length, since the loop indexes pics by the banks index.
        Integer[] pics = {R.drawable.bank_icon_zs, R.drawable.bank_icon_zg, R.drawable.bank_icon_js, R.drawable.bank_icon_pf,
                R.drawable.bank_icon_zx, R.drawable.bank_icon_gd, R.drawable.bank_icon_ms, R.drawable.bank_icon_xy, R.drawable.bank_icon_pa};
        for (int i = 0; i < banks.length; i++) {
            bankingBeans.add(new BankingBean(pics[i], banks[i][0], "http://" + banks[i][2],
                    "客服电话：" + banks[i][1], null, null, null, null, null));
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        IncrementAdapter incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // Every section gets the same count, since the list has only one section.
                return bankingBeans.size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.banking_recycler_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                BankingBean bean = bankingBeans.get(indexPath.getRow());
                // Each setter returns the holder, so the three calls chain on one row.
                holder.setImageResource(R.id.show_img, bean.getPic()).setText(R.id.show_title, bean.getName())
                        .setText(R.id.show_mess, bean.getMessOne());
            }
        });
        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {
                BankingBean bean = bankingBeans.get(indexPath.getRow());
                // The bank's name becomes the page title and its link the address to load.
                WebUrlActivity.actionStart(BankingActivity.this, bean.getName(), bean.getLink());
            }
        });
        recyclerView.setAdapter(incrementAdapter);
        // The adapter is attached first and then told the data changed, so the rows built above
        // show at once.
        incrementAdapter.notifyAllDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen and returns to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
