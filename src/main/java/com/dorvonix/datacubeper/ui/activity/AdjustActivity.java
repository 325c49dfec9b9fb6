/*
 * Shows a plan-adjustment screen built from the launching Intent's extras. onCreate copies the
 * extras into fields, then picks one of two fragments by the "type" extra and places it in the
 * frame layout. Public getters expose the stored bean, money, business name and intent flag.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.DesignBean;
import com.dorvonix.datacubeper.ui.fragment.ExpenseAdjustFragment;
import com.dorvonix.datacubeper.ui.fragment.ReimbursementAdjustFragment;

public class AdjustActivity extends AppCompatActivity {


    /**
     * The "type" extra is matched against these two literals. Any other value, or a missing one,
     * matches neither.
     */
    private final String TYPE_REIMBURSEMENT = "huankuan";
    private final String TYPE_EXPENSE = "xiaofei";

    private boolean mIntent = false;
    private String mMoney;
    private String mCurrentType;
    private String mBusinessType;
    private DesignBean mCurrentDesignBean;

    private String mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust);
        initActionBar();
        mCurrentType = getIntent().getStringExtra("type");
        // This defaults to false when the extra is absent. The string extras below are null when
        // absent.
        mIntent = getIntent().getBooleanExtra("intent", false);
        mMoney = getIntent().getStringExtra("money");
        mBusinessType = getIntent().getStringExtra("business_name");

        // This is null when no "bean" extra was sent. A value of another type would throw
        // ClassCastException.
        mCurrentDesignBean = (DesignBean) getIntent().getSerializableExtra("bean");

        Fragment fragment = null;
        if (TYPE_REIMBURSEMENT.equals(mCurrentType)) {
            fragment = new ReimbursementAdjustFragment();
        } else if (TYPE_EXPENSE.equals(mCurrentType)) {
            fragment = new ExpenseAdjustFragment();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // When the type matched neither literal, nothing is committed and the frame stays empty.
        if (fragment != null) {
            // The commit runs synchronously, so the fragment is attached before onCreate returns.
            // savedInstanceState is not checked, so on recreation a fresh fragment replaces any
            // restored one.
            ft.replace(R.id.frame_layout, fragment).commitNowAllowingStateLoss();
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("调整规划");
    }


    public DesignBean getDesignBean() {
        return mCurrentDesignBean;
    }

    public String getMoney() {
        return mMoney;
    }

    public String getBusinessType() {
        return mBusinessType;
    }

    public boolean isIntent() {
        return mIntent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button finishes the activity, and the event still goes to super afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
