/*
 * Offers two planning modes for a card and forwards the card to the screen for the chosen mode.
 * actionStart stores the CardBean under the "card" extra, and a tap reads it back from this
 * activity's intent and passes it on. Row 1 opens DesignSureActivity with false, and any other row
 * opens DesignPosActivity. Both rows are built once in initBasicData into homeBeans, which the
 * adapter reads by row.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.HomeBean;

import java.util.ArrayList;
import java.util.List;

public class DesignPickerActivity extends AppCompatActivity {

    /**
     * Row order matters, because selection checks the row index: row 0 is POS planning and row 1
     * is automatic planning.
     */
    private List<HomeBean> homeBeans = new ArrayList<>();

    /**
     * 开启 DesignPickerActivity
     * @param context 当前页面
     * @param cardBean 附带的参数
     */
    public static void actionStart(Context context, @NonNull CardBean cardBean) {
        // The card is read back with getSerializableExtra, so CardBean has to be Serializable for
        // the later cast to work.
        Intent intent = new Intent( context, DesignPickerActivity.class );
        intent.putExtra( "card", cardBean );
        context.startActivity( intent );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_design_picker );

        initBasicData();
    }

    private void initBasicData() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle( "选择规划方式" );

        RecyclerView recyclerView = (RecyclerView) findViewById( R.id.show_recycler );
        List<HomeBean> tmp = new ArrayList<>();
        tmp.add( new HomeBean( "POS规划（手动刷卡）", R.drawable.icon_design_pos, "" ) );
        tmp.add( new HomeBean( "自动规划（自动刷卡）", R.drawable.icon_design_auto, "" ) );
        homeBeans.addAll( tmp );
        IncrementAdapter incrementAdapter = new IncrementAdapter( new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // The adapter has no section callback set, and every section reports the whole
                // list as its row count.
                return homeBeans.size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.design_picker_recycler_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                HomeBean homeBean = homeBeans.get( indexPath.getRow() );
                holder.setText( R.id.show_title, homeBean.getTitle() )
                        .setImageResource( R.id.show_img, homeBean.getImage() );
            }
        } );
        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {
                // Only row 1 opens the automatic planner; row 0, or any other index, opens the POS
                // planner.
                if (indexPath.getRow() == 1) {
                    //点击自动规划
                    DesignSureActivity.actionStart( DesignPickerActivity.this, (CardBean)getIntent().getSerializableExtra( "card" ), false );
                } else {
                    //点击手动规划
                    DesignPosActivity.actionStart( DesignPickerActivity.this, (CardBean)getIntent().getSerializableExtra( "card" ) );
                }
            }
        });
        recyclerView.setLayoutManager( new LinearLayoutManager( this ) );
        recyclerView.setAdapter( incrementAdapter );
        // The rows were added before the adapter existed, so this refresh makes it read them.
        incrementAdapter.notifyAllDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the picker. Every item still goes on to the superclass.
            case android.R.id.home://返回键
                finish();
                break;
        }
        return super.onOptionsItemSelected( item );
    }
}
