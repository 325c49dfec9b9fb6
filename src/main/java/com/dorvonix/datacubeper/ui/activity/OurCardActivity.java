/*
 * Shows the user's bound debit card, fetched from the server each time the screen resumes; a tap
 * on the card opens an unbind dialog, and the add menu item opens AddCreditActivity. requestData
 * builds the cardBean field from respData on code 1, fills the card view and hides addItem; any
 * other code hides the card and shows addItem. deleteCardEvent sends the stored cardBean's id, so
 * it depends on an earlier successful load. After a successful unbind it shows loadView and calls
 * requestData again, so the screen redraws from the server's current state. requestData itself
 * never shows loadView, so any caller that wants it shown must set it before the call.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 展示我的储蓄卡页面
 */
public class OurCardActivity extends AppCompatActivity {
    /**
     * 无数据时显示的图片控件
     */
    private ImageView imageView;
    /**
     * 加载视图
     */
    private View loadView;
    /**
     * 添加菜单项
     */
    private MenuItem addItem;
    /**
     * 当前的卡片对象
     */
    private CardBean cardBean;

    /**
     * 打开界面的方法
     * @param context:上下文
     */
    public static void actionStart(Context context){
        // No extras are sent; the screen loads the card itself, and a context that is not an
        // Activity would need a new-task flag, which is not added here.
        Intent intent = new Intent(context, OurCardActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_card);
        // Must come after setContentView, so that findViewById finds the image and loading views.
        initBasicData();
    }

    @Override
    protected void onResume() {
        // Loading on every resume refreshes the card after returning from AddCreditActivity.
        super.onResume();
        //请求数据
        requestData();
    }

    /**
     * 初始化基本配置数据
     */
    private void initBasicData() {
        setTitle("\u6211\u7684\u50a8\u84c4\u5361");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // imageView is the no-data indicator: the no-data drawable shows it, and
        // setImageResource(0) clears it.
        imageView = (ImageView)findViewById(R.id.show_img);
        loadView = findViewById(R.id.show_load);
    }

    /**
     * 请求数据的方法
     */
    private void requestData() {
        // Without a network, only a toast is shown and the views keep their current state.
        if(StateUtil.isNetworkAvailable()){
            RequestHelper requestHelper = new RequestHelper(false,true,false,new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            // This request identifies the user by id and key, unlike the unbind request, which
            // sends only the card id.
            requestHelper.getRequestApi().requestMess(BaseApplication.getUser_id(),BaseApplication.getKey(),getString(R.string.slink_data_debit))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        // All UI work is done in onNext and onError, so completion needs no
                        // handling.
                        @Override
                        public void onCompleted() {
                        }
                        @Override
                        public void onError(Throwable e) {
                            // On failure the loading view is hidden and the no-data image is
                            // shown; addItem and the card view are not changed.
                            Toast.makeText(BaseApplication.getContext(), "\u8fde\u63a5\u8d85\u65f6", Toast.LENGTH_SHORT).show();
                            loadView.setVisibility(View.GONE);
                            imageView.setImageResource(R.drawable.icon_no_data);
                        }
                        @Override
                        public void onNext(TopBean topBean) {
                            // The loading view is hidden before the code is checked, so it goes
                            // away on every server answer.
                            loadView.setVisibility(View.GONE);
                            Toast.makeText(BaseApplication.getContext(),topBean.getMessage(),Toast.LENGTH_SHORT).show();
                            // cardBean is replaced only on code 1; other codes leave the earlier
                            // value in place.
                            if(topBean.getCode() == 1){
                                //json对象解析
                                JSONObject respoData = topBean.getResponse().optJSONObject("respData");
                                //储蓄卡对象
                                cardBean = new CardBean();
                                //id
                                cardBean.setId(respoData.optString("id"));
                                //卡序列号
                                cardBean.setBankcard_num(respoData.optString("bankcard_num"));
                                //银行名字
                                cardBean.setBankcard_name(respoData.optString("bankcard_name"));
                                //姓名
                                cardBean.setCardholder(respoData.optString("cardholder"));
                                //手机号
                                cardBean.setBankcard_tel(respoData.optString("bankcard_tel"));

                                //数据显示
                                CardView cardView = (CardView) findViewById(R.id.show_layout);
                                // setOnClickListener replaces the earlier listener, so repeated
                                // loads never stack unbind handlers on the card.
                                cardView.setVisibility(View.VISIBLE);
                                cardView.setOnClickListener(new NoDoubleClickListener() {
                                    @Override
                                    protected void onNoDoubleClick(View v) {
                                        deleteCardEvent();
                                    }
                                });
                                //按屏幕比例设置cardView的外边距
                                ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                                // The margins are set again on every successful load, and the
                                // bottom margin is always 0.
                                mParams.setMargins(SizeUtil.transRatio(7.5f,375),SizeUtil.transRatio(12.5f, 375),SizeUtil.transRatio(7.5f, 375),0);
                                //数据填充
                                String mess ;
                                // Only the last four digits are shown; for example,
                                // "6222021234567890" has length 16, substring(12) gives "7890" and
                                // the label becomes " [7890]", while "123" is shown whole as "
                                // [123]".
                                if(cardBean.getBankcard_num().length() > 4){
                                     mess = cardBean.getBankcard_num().substring(cardBean.getBankcard_num().length() - 4);
                                }else{
                                    mess = cardBean.getBankcard_num();
                                }
                                //卡头像
                                int bankIcon = R.drawable.bank_other;
                                // Bank names missing from the icon map keep the default bank_other
                                // icon, and containsKey is checked first so get is only called for
                                // mapped names.
                                if(DataUtil.getBankIconMap().containsKey(cardBean.getBankcard_name())){
                                    bankIcon = DataUtil.getBankIconMap().get(cardBean.getBankcard_name());
                                }
                                //银行名字
                                ((TextView)findViewById(R.id.show_bank)).setText(cardBean.getBankcard_name());
                                ((TextView)findViewById(R.id.show_mess)).setText(" [" + mess + "]");
                                ((TextView)findViewById(R.id.show_money)).setText(cardBean.getCardholder());
                                ((TextView)findViewById(R.id.show_maturity)).setText(cardBean.getBankcard_tel());
                                //设置头像
                                ((ImageView)findViewById(R.id.imageView3)).setImageResource(bankIcon);
                                //设置加号消失
                                if(addItem != null)
                                    addItem.setVisible(false);
                                //图片隐藏
                                imageView.setImageResource(0);
                            }else{
                                //显示加号
                                if(addItem != null)
                                    addItem.setVisible(true);
                                // With no card bound, the card view is hidden and the add action
                                // is offered instead.
                                CardView cardView = (CardView) findViewById(R.id.show_layout);
                                cardView.setVisibility(View.GONE);
                                //图片显示
                                imageView.setImageResource(R.drawable.icon_no_data);
                            }
                        }
                    });
        }else{
            // No request is sent here, so loadView and the card view stay as they were.
            Toast.makeText(BaseApplication.getContext(), "\u8fde\u63a5\u8d85\u65f6", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 删除卡片事件
     */
    private void deleteCardEvent() {
        // The dialog is built on each tap, and its confirm button works on the cardBean from the
        // last successful load.
        View customView = LayoutInflater.from(this).inflate(R.layout.delete_card_dialog_layout,null);
        final Dialog dialog = new Dialog(this,R.style.MyDialog);
        dialog.setContentView(customView);
        dialog.show();
        // The dialog attributes are set after show().
        SizeUtil.setDialogAttribute(this, dialog, 0.9, 0);
        //设置提示文字
        TextView textView = (TextView) customView.findViewById(R.id.textView20);
        textView.setText("\u89e3\u7ed1\u8be5\u5361\u7247\uff1f");
        //确认事件
        customView.findViewById(R.id.show_sure).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The dialog closes before the request starts, so a second confirm cannot be
                // clicked while it runs.
                dialog.dismiss();
                if (StateUtil.isNetworkAvailable()) {
                    //网络请求的方法
                    RemindUtil.remindHUD(OurCardActivity.this);
                    // This helper uses the one-argument constructor, unlike the two loading
                    // requests.
                    RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                    // cardBean is never null here, because the card only gets this click handler
                    // inside the code 1 branch, after cardBean has been assigned.
                    requestHelper.getRequestApi().requestCard(cardBean.getId(),getString(R.string.slink_delete_card))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<TopBean>() {
                                // Completion needs no work; the progress indicator is dismissed in
                                // onNext and onError.
                                @Override
                                public void onCompleted() {
                                }
                                @Override
                                public void onError(Throwable e) {
                                    // On failure the card stays on screen, since nothing is
                                    // reloaded.
                                    RemindUtil.dismiss();
                                    Toast.makeText(BaseApplication.getContext(), "\u8fde\u63a5\u8d85\u65f6", Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void onNext(TopBean topBean) {
                                    RemindUtil.dismiss();
                                    // On success the card is reloaded with the loading view shown,
                                    // and if the server then returns a code other than 1,
                                    // requestData hides the card and shows addItem.
                                    if(topBean.getCode() == 1){
                                        Toast.makeText(BaseApplication.getContext(), "\u89e3\u7ed1\u6210\u529f", Toast.LENGTH_SHORT).show();
                                        //重新加载
                                        loadView.setVisibility(View.VISIBLE);
                                        requestData();
                                    }else{
                                        // For a code other than 1 the server's message is shown
                                        // and the card stays as displayed.
                                        Toast.makeText(BaseApplication.getContext(),topBean.getMessage(),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                } else {
                    Toast.makeText(BaseApplication.getContext(), "\u5f53\u524d\u6ca1\u6709\u7f51\u7edc", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //取消事件
        customView.findViewById(R.id.show_cancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Cancel only closes the dialog and sends no request.
                dialog.dismiss();
            }
        });
    }

    /**
     * 菜单显示
     * @param menu：菜单项对象
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 1 is the case onOptionsItemSelected uses to open AddCreditActivity.
        addItem = menu.add(1,1,1,"\u6dfb\u52a0");
        addItem.setIcon(R.drawable.icon_add).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        //加入一开始不显示
        addItem.setVisible(false);
        // addItem starts hidden, and only a response whose code is not 1 makes it visible.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     *设置菜单的点击事件
     * @param item:具体菜单的一个项
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen and item 1 opens the add screen; other ids fall through to the
        // super call.
        switch(item.getItemId()){
            case android.R.id.home:
                //主页菜单点击事件
                finish();
                break;
            case 1:
                //添加储蓄卡事件
                AddCreditActivity.actionStart(OurCardActivity.this);
                break;
            default:
                break;
        }
        // The super result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }
}
