/*
 * Extends the repayment adjust form with a merchant field. It first builds the form through the
 * parent, then shows the store field again, fills it, and opens FilterActivity when it is tapped.
 * The chosen merchant's name comes back in onActivityResult, and getBusinessName returns the
 * field's text, so the parent's confirm step sends it with the amount.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.BusinessBean;
import com.dorvonix.datacubeper.ui.activity.AdjustActivity;
import com.dorvonix.datacubeper.ui.activity.FilterActivity;
import com.dorvonix.datacubeper.widget.FillTextView;

/**
 * 调整消费: the amount and the merchant of one POS consumption; "更换商户" picks another merchant
 * with FilterActivity.
 */
public class ExpenseAdjustFragment extends ReimbursementAdjustFragment {
    /**
     * Request code for FilterActivity, matched in onActivityResult.
     */
    private static final int REQUEST_BUSINESS = 1;
    private FillTextView storeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent must run first: it inflates contentView and hides show_store, which this
        // method then shows again.
        super.onCreateView(inflater, container, savedInstanceState);
        AdjustActivity activity = (AdjustActivity) getActivity();
        storeText = (FillTextView) contentView.findViewById(R.id.show_store);
        storeText.setVisibility(View.VISIBLE);
        // Started from a plan row, the row's merchant name is shown if it has one; otherwise the
        // activity's business type text fills the field.
        BusinessBean business = activity.isIntent() ? activity.getDesignBean().getBusiness() : null;
        storeText.setMess(business != null ? business.getName() : activity.getBusinessType());
        storeText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(new Intent(getActivity(), FilterActivity.class), REQUEST_BUSINESS);
            }
        });
        return contentView;
    }

    @Override
    protected String getBusinessName() {
        // Returns whatever the field shows, which may still be the business type placeholder if no
        // merchant was chosen.
        return storeText.getMess();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result changes the field; a cancel leaves it as it was. The "business" extra
        // must hold a BusinessBean.
        if (requestCode == REQUEST_BUSINESS && resultCode == Activity.RESULT_OK) {
            storeText.setMess(((BusinessBean) data.getSerializableExtra("business")).getName());
        }
    }
}
