/*
 * Lists five upload items, photos and a short video, with fixed titles and every done flag false,
 * in one section of an IncrementAdapter. Tapping row 4 opens the video screen, and any other row
 * opens the image upload screen with its row index. The next button opens the POS application
 * checklist. onCreate builds the list before wiring the button, and both need the layout to be set
 * first.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.HomeBean;

import java.util.ArrayList;
import java.util.List;

public class PosApplyUploadActivity extends AppCompatActivity {

    /**
     * Rows in display order. The row index is also what the taps pass to the upload screens, so
     * reordering changes what each tap passes.
     */
    private List<HomeBean> uploadBeanData = new ArrayList<>();
    private IncrementAdapter incrementAdapter;

    /**
     * Starts this screen with a plain intent, without extras.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, PosApplyUploadActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_apply_upload);
        initBasicData();
        incrementEvent();
    }

    private void initBasicData() {
        setTitle("申请开通POS");
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        List<HomeBean> tmpBean = new ArrayList<>();
        tmpBean.add(new HomeBean("1、身份证正、反面照片", false));
        tmpBean.add(new HomeBean("2、手持身份证正、反面照片", false));
        tmpBean.add(new HomeBean("3、银行卡正、反面照片", false));
        tmpBean.add(new HomeBean("4、手持银行卡正、反面照片", false));
        tmpBean.add(new HomeBean("5、手持身份证正面照录10秒视频", false));
        uploadBeanData.addAll(tmpBean);

        RecyclerView recyclerView = findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // Every row comes from the one list, whatever section is asked for.
                return uploadBeanData.size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.pos_apply_upload_recycler_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                HomeBean tmpBean = uploadBeanData.get(indexPath.getRow());
                // A done row shows icon_sel_gray; otherwise it shows icon_next.
                holder.setText(R.id.show_title, tmpBean.getTitle())
                        .setImageResource(R.id.show_img, tmpBean.isLine() ? R.drawable.icon_sel_gray : R.drawable.icon_next);
            }
        });
        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {
                // Row 4 is the video item; rows 0 to 3 pass their index on to the image upload
                // screen.
                if(indexPath.getRow() != 4) {
                    PosApplyUploadImageActivity.actionStart(PosApplyUploadActivity.this, indexPath.getRow());
                } else {
                    PosApplyVideoActivity.actionStart(PosApplyUploadActivity.this);
                }
            }
        });
        recyclerView.setAdapter(incrementAdapter);
        incrementAdapter.notifyAllDataSetChanged();
    }

    private void incrementEvent() {
        // The next button is part of the activity layout, not the list, so it is wired here rather
        // than in the adapter.
        findViewById(R.id.show_next).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                PosApplyActivity.actionStart(PosApplyUploadActivity.this);
            }
        });
    }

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
