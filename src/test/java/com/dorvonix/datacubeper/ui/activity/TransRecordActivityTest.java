package com.dorvonix.datacubeper.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.TestServer;
import com.dorvonix.datacubeper.standin.User;
import com.dorvonix.datacubeper.standin.WalletRoutes;
import com.dorvonix.datacubeper.utils.TimeUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransRecordActivityTest {

    /** The screen that a caller's actionStart(context, type) opens, created from its intent. */
    static <T extends AppCompatActivity> T open(Class<T> screen, Runnable start, AppCompatActivity from) throws Exception {
        start.run();
        TestServer.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void walletRecordsComeInMonthSectionsPageByPage() throws Exception {
        User user = TestServer.loggedIn("13800000721");
        long now = System.currentTimeMillis() / 1000;
        WalletRoutes.record(user, "wallet", "yundous", new BigDecimal("50"), now - 1, "账户充值");
        WalletRoutes.record(user, "wallet", "pos_fee", new BigDecimal("-20"), now - 2, "POS申请费");
        WalletRoutes.record(user, "wallet", "card_evaluate", new BigDecimal("-5.5"), now - 3, "卡·测评");
        WalletRoutes.record(user, "commission", "commission", new BigDecimal("8"), now, "激活奖励");
        Calendar old = Calendar.getInstance();
        old.add(Calendar.MONTH, -2);
        old.set(Calendar.DAY_OF_MONTH, 15);
        for (int i = 0; i < 20; i++) {
            WalletRoutes.record(user, "wallet", "card_evaluate", new BigDecimal("-1"), old.getTimeInMillis() / 1000 - i, "卡·测评");
        }
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TransRecordActivity screen = open(TransRecordActivity.class, () -> TransRecordActivity.actionStart(from, 0), from);
        assertEquals("交易详情", screen.getTitle());
        RecyclerView list = screen.findViewById(R.id.show_recycler);
        TestServer.await(() -> list.getAdapter().getItemCount() == 22);

        String month = TimeUtil.format("yyyy年MM月", System.currentTimeMillis()), oldMonth = TimeUtil.format("yyyy年MM月", old.getTimeInMillis());
        List<String> mess = PlanScreens.texts(list, R.id.show_mess);
        assertEquals(Arrays.asList("支出：-25.50 收入：50.00", "账户充值", "POS申请费", "卡·测评", "支出：-17.00 收入：0.00"), mess.subList(0, 5));
        assertEquals(month, PlanScreens.texts(list, R.id.show_time).get(0));
        assertEquals(oldMonth, PlanScreens.texts(list, R.id.show_time).get(4));
        assertEquals("+50.00", PlanScreens.texts(list, R.id.show_money).get(0));

        ((RefreshLayout) screen.findViewById(R.id.show_refresh)).autoLoadmore();
        TestServer.await(() -> list.getAdapter().getItemCount() == 25);
        assertEquals("支出：-20.00 收入：0.00", PlanScreens.texts(list, R.id.show_mess).get(4));
    }
}
