/*
 * Lets the user build a repayment and consumption plan for one card and then submit it. Three
 * fill-in fields (dates and two edit fields) gate a refresh button; the refresh posts their values
 * to the server and shows the returned plan rows in a list. The submit menu item sends that plan
 * back and, on success, opens a dialog whose confirmation executes it. The card reaches the screen
 * through DataUtil, set by actionStart before launch and read by each request here. Chosen dates
 * arrive from PickTimeActivity over EventBus, so the registration in initBasicData must pair with
 * the unregistration in onDestroy.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementDecoration;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.DesignBean;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.CommonConverterFactory;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.RequestJsonInterface;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.ResUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;
import com.dorvonix.datacubeper.widget.FillEditView;
import com.dorvonix.datacubeper.widget.FillTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DesignSureActivity extends AppCompatActivity {
    /**
     * Built once per screen in initBasicData and sent with every confirm request, so repeated
     * confirms from this screen reuse the same number.
     */
    private String request_no;
    private FillTextView dateText;
    private FillEditView backEdit;
    private FillEditView dividerEdit;
    private TextView refreshText;
    /**
     * Comma-joined yyyy-MM-dd dates built in onAcceptEvent and sent by designEvent; it stays null
     * until a non-empty date list arrives.
     */
    private String sendTime;
    /**
     * Kept in step with the last EventBus date list and passed to PickTimeActivity each time the
     * date field is tapped.
     */
    private List<Long> selectTime = new ArrayList<>();
    /**
     * Holds the last plan response; the adapter reads its data list, and the submit item sends its
     * raw respData.
     */
    private TopBean<DesignBean> designBeanData = new TopBean<>();
    private IncrementAdapter incrementAdapter;

    /**
     * Same as the three-argument form with again set to false, so no card reload and no amount
     * prefill.
     */
    public static void actionStart(Context context, CardBean cardBean){
        actionStart(context, cardBean, false);
    }

    /**
     * again: a new plan for a card whose trades were closed. The card then holds only its id, and
     * the failed amount waits in DataUtil.getMess(); the card is loaded and the amount filled in.
     */
    public static void actionStart(Context context, CardBean cardBean, boolean again){
        Intent intent = new Intent(context,DesignSureActivity.class);
        intent.putExtra("again", again);
        // The card is handed over through DataUtil rather than the Intent, so it must be set
        // before the activity starts reading it in onCreate.
        DataUtil.setCardBean(cardBean);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_sure);
        initBasicData();
        incrementEvent();
        // againEvent needs backEdit, so it can only run after initBasicData has found the views.
        if (getIntent().getBooleanExtra("again", false)){
            againEvent();
        }
    }

    //重新规划：补全卡片信息，填入失败金额
    private void againEvent() {
        // The amount is filled in before the network check, so it appears even when the reload
        // below is skipped.
        backEdit.setMess(DataUtil.getMess());
        if (!StateUtil.isNetworkAvailable()){
            Toast.makeText(BaseApplication.getContext(),"当前没有网络",Toast.LENGTH_SHORT).show();
            return;
        }
        // The Trans converter is given CardBean.class, so onNext receives a TopBean whose data
        // items are cast to CardBean below.
        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, CardBean.class));
        helper.getRequestApi().requestCard(DataUtil.getCardBean().getId(), getString(R.string.slink_data_card))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BaseApplication.getContext(),"连接超时",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        // A code other than 1 means the server refused; its message is shown and
                        // DataUtil keeps the id-only card.
                        if (topBean.getCode() != 1){
                            Toast.makeText(BaseApplication.getContext(),topBean.getMessage(),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Only the card whose id matches replaces the stored one; with no match
                        // the stored card stays as it was.
                        for (Object card : topBean.getData()){
                            if (((CardBean) card).getId().equals(DataUtil.getCardBean().getId())){
                                DataUtil.setCardBean((CardBean) card);
                            }
                        }
                    }
                });
    }

    private void initBasicData() {
        // Registered here and unregistered in onDestroy; onAcceptEvent depends on this to receive
        // picked dates.
        EventBus.getDefault().register(this);
        setTitle("进行规划");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        dateText = (FillTextView) findViewById(R.id.show_date);
        dateText.getMessText().setMaxWidth(100);
        backEdit = (FillEditView) findViewById(R.id.show_back);
        dividerEdit = (FillEditView) findViewById(R.id.show_divider);
        //刷新
        refreshText = (TextView) findViewById(R.id.show_refresh);
        //request_no
        StringBuilder stringBuilder = new StringBuilder();
        // Appends seven random digits, 0 to 9 each, after the millisecond clock, so for example
        // 1700000000000 and digits 4829103 give a 20-character request number.
        for (int i =0;i<7;i++){
            int ran = new Random().nextInt(10);
            stringBuilder.append(ran+"");
        }
        request_no = System.currentTimeMillis()+stringBuilder.toString();
        //RecyclerView
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.show_recycler);
        // A one-column grid, so each plan row takes the full width like a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this,1));
        recyclerView.addItemDecoration(new IncrementDecoration(SizeUtil
                .transRatio(5,375), Color.parseColor("#f3f3f3")));
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // Only one section is used; the section argument is ignored and the count is the
                // size of the current plan list.
                return designBeanData.getData().size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.design_recycler_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                // The row index maps directly into designBeanData's list, so the list must not
                // change between notify and display.
                setDataWithBean(designBeanData.getData().get(indexPath.getRow()),holder);
            }
        });
        recyclerView.setAdapter(incrementAdapter);
    }
    //根据数据填充条目
    private void setDataWithBean(DesignBean designBean, IncrementHolder holder) {
        // Each bound row is reset to a white background.
        holder.itemView.setBackgroundColor(Color.WHITE);
        holder.setText(R.id.show_money,designBean.getAmount());
        // The two branches differ only in the icon and the title prefix; amount, grey card number
        // suffix and the yyyy-MM-dd HH:mm time are set the same way.
        if (designBean.getDone_type().equals("huankuan")){
            holder.setImageResource(R.id.show_img,R.drawable.icon_back_no);
            SpannableStringBuilder title = ResUtil.foregroundColor("还款 - " + designBean
                            .getBankcard_name(),0xFF000000)
                    .append(ResUtil.foregroundColor(designBean.getBcard_num(),0xFF666666));
            TextView textView = (TextView) holder.getView(R.id.show_mess);
            textView.setText(title);
            String text = TimeUtil.format("yyyy-MM-dd HH:mm",designBean.getAdd_time());
            holder.setText(R.id.show_time,text);
        }else {
            holder.setImageResource(R.id.show_img,R.drawable.icon_pay_no);
            SpannableStringBuilder title = ResUtil.foregroundColor("消费 - " + designBean
                            .getBankcard_name(),0xFF000000)
                    .append(ResUtil.foregroundColor(designBean.getBcard_num(),0xFF666666));
            TextView textView = (TextView) holder.getView(R.id.show_mess);
            textView.setText(title);
            String text = TimeUtil.format("yyyy-MM-dd HH:mm",designBean.getAdd_time());
            holder.setText(R.id.show_time,text);
        }
    }

    private void incrementEvent() {
        //选择日期
        dateText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Only opens the picker; the picked dates come back later through onAcceptEvent,
                // not through a result here.
                PickTimeActivity.actionStart(DesignSureActivity.this,selectTime);
            }
        });
        //刷新
        refreshText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Ends editing before reading the fields, so the values typed last are the ones
                // sent.
                StateUtil.endAllEdit(DesignSureActivity.this);
                designEvent();
            }
        });
        //评估点击刷新的可能性
        dateText.getMessText().addTextChangedListener(new CtTextWatch());
        backEdit.getMess().addTextChangedListener(new CtTextWatch());
        dividerEdit.getMess().addTextChangedListener(new CtTextWatch());

    }

    private void designEvent() {
        // The selected state set by evaDesignState doubles as the all-fields-filled check.
        if (!refreshText.isSelected()){
            Toast.makeText(BaseApplication.getContext(),"有信息没有填写",Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StateUtil.isNetworkAvailable()){
            Toast.makeText(BaseApplication.getContext(),"当前没有网络",Toast.LENGTH_SHORT).show();
            return;
        }
        RemindUtil.remindHUD(this);
        // The converter turns the raw JSON into a TopBean: respCode 0000 gives code 1 with the
        // flattened rows, anything else gives code 0 with respDesc as the message.
        RequestHelper helper = new RequestHelper(new CommonConverterFactory(new RequestJsonInterface() {
            @Override
            public Object deal(JSONObject json) {
                TopBean<DesignBean> topBean = new TopBean<DesignBean>();
                topBean.setMessage(json.optString("respDesc"));
                topBean.setResponse(json);
                if (json.optString("respCode").equals("0000")) {
                    topBean.setCode(1);
                    List<DesignBean> list = new ArrayList<>();
                    // Flattens planning_list, then each plan's details, into one list: a repayment
                    // row followed by its consumption rows. For example, one plan with two details
                    // of three consumptions each gives 2 × (1 + 3) = 8 rows.
                    JSONArray planning_list = json.optJSONObject("respData").optJSONArray("planning_list");
                    for (int i =0;i<planning_list.length();i++){
                        JSONArray details = planning_list.optJSONObject(i).optJSONArray("details");
                        for (int j = 0; j<details.length();j++){
                            JSONObject detail = details.optJSONObject(j);
                            list.add(new DesignBean(false,detail.optJSONObject("repayment"), DataUtil.getCardBean()));
                            JSONArray consumption = detail.optJSONArray("consumption");
                            for (int x = 0; x<consumption.length();x++){
                                list.add(new DesignBean(true,consumption.optJSONObject(x), DataUtil.getCardBean()));
                            }
                        }
                    }
                    topBean.setData(list);
                } else {
                    topBean.setCode(0);
                }
                return topBean;
            }
        }));
        // Sends the card id, the joined dates from sendTime and the text of both edit fields.
        helper.getRequestApi().requestDesigning(DataUtil.getCardBean().getId(),sendTime,backEdit.getText(),dividerEdit.getText())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        RemindUtil.dismiss();
                        Toast.makeText(BaseApplication.getContext(),"连接超时",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        // The server message is shown for success and failure alike.
                        Toast.makeText(BaseApplication.getContext(),topBean.getMessage(),Toast.LENGTH_SHORT).show();
                        if (topBean.getCode() == 1){
                            //刷新有效。。。
                            refreshText.setText("重新规划");
                        }
                        // The list is replaced by whatever came back, so the submit item always
                        // sends the latest response's respData.
                        designBeanData = topBean;
                        //更新数据
                        incrementAdapter.notifyAllDataSetChanged();
                        RemindUtil.dismiss();
                    }
                });
    }

    //评估点击刷新是否有效
    public void evaDesignState() {
        boolean selected = true;
        // Refresh is allowed only when all three fields report isFill; any one empty turns it off.
        if (!dateText.isFill()||!backEdit.isFill()||!dividerEdit.isFill()){
            selected = false;
        }
        refreshText.setSelected(selected);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean<List<Long>> bean){
        // Only events addressed to this class name with type 0 are taken as picked dates.
        if (bean.getCla().equals(DesignSureActivity.class.getName())
                &&bean.getType() == 0){
            //选择的时间
            List<Long> list = bean.getObject();
            // The stored dates are replaced even when the new list is empty, though the display
            // and sendTime then keep their old values.
            selectTime.clear();
            selectTime.addAll(list);
            if (list.size()>0){
                StringBuilder stringBuilder = new StringBuilder();
                StringBuilder showBuilder = new StringBuilder();
                for (int i =0; i<list.size();i++){
                    // Each date is prefixed with a comma, and the leading one is removed after the
                    // loop; for example, days 3 and 17 give ",03,17" and then "03,17" on screen.
                    stringBuilder.append(TimeUtil.format(",yyyy-MM-dd",list.get(i)));
                    showBuilder.append(TimeUtil.format(",dd",list.get(i)));
                }
                showBuilder.deleteCharAt(0);
                stringBuilder.deleteCharAt(0);
                //发送给后台
                sendTime = stringBuilder.toString();
                //展示出来
                dateText.setMess(showBuilder.toString());
            }
        }
    }

    /**
     * 充值执行规划
     * @param topBean
     */
    private void rechargeEvent(final TopBean topBean){
        // The amount shown in the dialog comes from respData.planning_additional of the submit
        // response, not from the plan list.
        String hlb_should_balance = topBean.getResponse().optJSONObject("respData")
                .optJSONObject("planning_additional").optString("hlb_should_balance");
        View view = LayoutInflater.from(this).inflate(R.layout.design_recharge_dialog_layout,null);
        ((TextView)(view.findViewById(R.id.show_money))).setText(hlb_should_balance);
        // Shown before SizeUtil.setDialogAttribute is applied, which sets the dialog to 0.9 of the
        // screen size.
        final Dialog dialog = new Dialog(this,R.style.MyDialog);
        dialog.setContentView(view);
        dialog.show();
        SizeUtil.setDialogAttribute(this,dialog,0.9,0);
        //确认执行
        view.findViewById(R.id.show_sure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The dialog closes first, so a failed confirm needs a new submit to reopen it.
                dialog.dismiss();
                if (StateUtil.isNetworkAvailable()){
                    RemindUtil.remindHUD(DesignSureActivity.this);
                    RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                    // Confirms with the submit response's respData and the screen's request_no.
                    helper.getRequestApi().requestConfirmPlanning(DataUtil.getCardBean().getId()
                    ,topBean.getResponse().optJSONObject("respData").toString(),request_no)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<TopBean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    RemindUtil.dismiss();
                                    Toast.makeText(BaseApplication.getContext(),"连接超时",Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(TopBean t) {
                                    RemindUtil.dismiss();
                                    Toast.makeText(BaseApplication.getContext(),t.getMessage(),Toast.LENGTH_SHORT).show();
                                    // Only code 1 closes the screen; any other code leaves the
                                    // plan in place after the message is shown.
                                    if (t.getCode() == 1){
                                        DesignSureActivity.this.finish();
                                    }
                                }
                            });
                }else {
                    Toast.makeText(BaseApplication.getContext(),"连接超时",Toast.LENGTH_SHORT).show();
                }
            }
        });
        //取消执行
        view.findViewById(R.id.show_cancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dialog.dismiss();
            }
        });

    }
    @Override
    public void onDestroy() {
        // Pairs with the registration in initBasicData so the finished screen no longer receives
        // date events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu item id 1 is the one onOptionsItemSelected matches for submit.
        menu.add(1, 1, 1, "提交").setIcon(R.drawable.icon_submit_text).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()){
            case 1:{
                // The item is disabled while the request runs to block repeat taps, and each exit
                // path below enables it again.
                item.setEnabled(false);
                // Submit needs a plan first; an empty row list shows a hint and sends nothing.
                if (designBeanData.getData().size() == 0){
                    item.setEnabled(true);
                    Toast.makeText(BaseApplication.getContext(),"请先进行规划",Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!StateUtil.isNetworkAvailable()){
                    item.setEnabled(true);
                    Toast.makeText(BaseApplication.getContext(),"没有网络",Toast.LENGTH_SHORT).show();
                    break;
                }
                RemindUtil.remindHUD(this);
                RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                // Sends the card id with the respData of the last plan response, exactly as the
                // server returned it.
                helper.getRequestApi().requestDesignSubmit(DataUtil.getCardBean().getId()
                ,designBeanData.getResponse().optJSONObject("respData").toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<TopBean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                item.setEnabled(true);
                                RemindUtil.dismiss();
                                Toast.makeText(BaseApplication.getContext(),"连接超时",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(TopBean t) {
                                item.setEnabled(true);
                                RemindUtil.dismiss();
                                if (t.getCode() == 1){
                                    // A successful submit leads to the dialog where the plan is
                                    // confirmed; this call does not execute it yet.
                                    rechargeEvent(t);
                                }else {
                                    Toast.makeText(BaseApplication.getContext(),t.getMessage(),Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }break;
            case android.R.id.home:
                finish();
                break;
        }
        // The superclass still runs after both the submit and home cases.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only onTextChanged acts; every edit re-runs evaDesignState so the refresh button tracks the
     * fields live.
     */
    private class CtTextWatch implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //评估点击刷新的有效性
            evaDesignState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
