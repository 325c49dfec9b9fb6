package com.dorvonix.datacubeper.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.DesignBean;
import com.dorvonix.datacubeper.common.event.PosAdjustEvent;
import com.dorvonix.datacubeper.ui.activity.AdjustActivity;
import com.dorvonix.datacubeper.widget.FillEditView;

import org.greenrobot.eventbus.EventBus;

/**
 * 调整还款: the amount of one POS repayment of AdjustActivity's row; "确定" hands the change back as
 * an "update" PosAdjustEvent and closes the screen.
 */
public class ReimbursementAdjustFragment extends Fragment {
    protected View contentView;
    private FillEditView moneyEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_adjust, container, false);
        AdjustActivity activity = (AdjustActivity) getActivity();
        moneyEdit = (FillEditView) contentView.findViewById(R.id.show_money);
        // Started from a plan row (intent) the row holds the values; otherwise the extras do.
        moneyEdit.setMess(activity.isIntent() ? activity.getDesignBean().getAmount() : activity.getMoney());
        contentView.findViewById(R.id.show_store).setVisibility(View.GONE);
        contentView.findViewById(R.id.show_sure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                sureEvent();
            }
        });
        return contentView;
    }

    /** The merchant sent with the change; a repayment has none. */
    protected String getBusinessName() {
        return null;
    }

    private void sureEvent() {
        if (!moneyEdit.isFill()) {
            Toast.makeText(BaseApplication.getContext(), "请输入金额", Toast.LENGTH_SHORT).show();
            return;
        }
        DesignBean bean = ((AdjustActivity) getActivity()).getDesignBean();
        PosAdjustEvent event = new PosAdjustEvent();
        event.setEvent("update");
        event.setType(bean.getDone_type());
        event.setId(bean.getId());
        event.setMoney(moneyEdit.getText());
        event.setBusinessName(getBusinessName());
        EventBus.getDefault().post(event);
        getActivity().finish();
    }
}
