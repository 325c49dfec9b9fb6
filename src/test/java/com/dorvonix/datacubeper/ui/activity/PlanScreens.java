package com.dorvonix.datacubeper.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.standin.CardRoutes;
import com.dorvonix.datacubeper.standin.PlanRoutes;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.utils.DataUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Test helper for the plan screens: a card handed over as the card list does, and list reading. */
final class PlanScreens {
    private PlanScreens() {}

    static final long DAY = 86400_000L;

    /**
     * A card of the user whose bill day is today and whose repay day is that of repayMillis, handed
     * to the next screen through DataUtil as the card list does.
     */
    static CardBean card(User u, long repayMillis) throws Exception {
        Calendar repay = Calendar.getInstance();
        repay.setTimeInMillis(repayMillis);
        CardRoutes.Card c = CardRoutes.addCard(u, "6222021234567890", "工商银行", "张三", "13900000000",
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH), repay.get(Calendar.DAY_OF_MONTH), "", 0);
        CardBean card = (CardBean) new CardBean().trans(new JSONObject().put("id", c.id)
                .put("bankcard_num", "6222021234567890").put("bankcard_name", "工商银行")
                .put("repay_day_date", repayMillis / 1000));
        DataUtil.setCardBean(card);
        return card;
    }

    static PlanRoutes.Op op(User u, String cardId, String type, String amount, long millis, String operation, String isPos) {
        PlanRoutes.Op op = new PlanRoutes.Op();
        op.cardId = cardId;
        op.doneType = type;
        op.amount = amount;
        op.time = millis / 1000;
        op.operation = operation;
        op.isPos = isPos;
        PlanRoutes.ops(u).add(op);
        return op;
    }

    /** Lays the whole list out and returns the text of the view with that id in each row. */
    static List<String> texts(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = list.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
            if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        }
        return out;
    }
}
