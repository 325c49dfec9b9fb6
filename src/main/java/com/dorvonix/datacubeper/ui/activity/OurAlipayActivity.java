/*
 * Shows the user's bound account number and real name, fetched from the server each time the
 * screen comes to the front, and lets the user add or unbind that account from the action bar.
 * onCreate runs initBasicData to find the views and make both fields read-only. onResume runs
 * requestData, which sends the user id and key from BaseApplication and, on the main thread,
 * either fills the fields or shows an empty image. The addItem and cutItem fields are created
 * hidden in onCreateOptionsMenu, and the request callback switches between them: code 1 shows
 * cutItem, any other code shows addItem. Unbinding asks for confirmation in a dialog and closes
 * the screen once the server returns code 1.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.FillEditView;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 展示支付宝信息页面
 */
public class OurAlipayActivity extends AppCompatActivity {
    /**
     * 视图的显示
     */
    private FillEditView accountView,nameView;
    /**
     * 加载的等待视图
     */
    private View loadView;
    /**
     * 添加的item项
     */
    private MenuItem addItem;

    /**
     * 解绑
     */
    private MenuItem cutItem;

    /**
     * 启动界面方法
     * @param context：上下文
     */
    public static void actionStart(Context context){
        // No extras are put on the intent, so this screen loads all its data from its own request;
        // callers should pass an Activity context, since no new-task flag is added.
        Intent intent = new Intent(context, OurAlipayActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_alipay);
        // Has to run after setContentView, because findViewById returns null until the layout is
        // set.
        initBasicData();
    }

    @Override
    protected void onResume() {
        // Requesting here rather than in onCreate reloads the data each time the screen returns to
        // the front, for example after BindAlipayActivity closes.
        super.onResume();
        //请求数据
        requestData();
    }

    /**
     * 初始化基本配置
     */
    private void initBasicData() {
        setTitle("\u6211\u7684\u652f\u4ed8\u5b9d");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Together these flags show the up arrow, whose click reaches onOptionsItemSelected as
            // android.R.id.home.
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //初始化控件
        loadView = findViewById(R.id.show_load);
        accountView = (FillEditView) findViewById(R.id.show_account);
        nameView = (FillEditView) findViewById(R.id.show_name);
        //不允许输入
        accountView.getMess().setKeyListener(null);
        // With the key listener cleared, the inner text fields returned by getMess still show text
        // set through setMess but take no keyboard input.
        nameView.getMess().setKeyListener(null);

    }

    /**
     * 请求数据的方法
     */
    private void requestData() {
        //开启加载
        loadView.setVisibility(View.VISIBLE);
        // Without a network, no request is made and the else branch shows the empty state right
        // away.
        if (StateUtil.isNetworkAvailable()) {
            // A new helper is built for each request, and the single-object converter makes the
            // response arrive as one TopBean.
            RequestHelper requestHelper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            // The work runs on the io scheduler, and results come back on the main thread so the
            // callbacks can change views directly.
            requestHelper.getRequestApi().requestMess(BaseApplication.getUser_id(),BaseApplication.getKey(),getString(R.string.slink_data_alipay))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        // Nothing is needed on completion, because every UI change happens in
                        // onNext or onError.
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the loading view and both fields are hidden and the
                            // no-data image is shown; the menu items keep whatever visibility they
                            // had.
                            loadView.setVisibility(View.GONE);
                            accountView.setVisibility(View.GONE);
                            nameView.setVisibility(View.GONE);
                            ((ImageView)findViewById(R.id.show_img)).setImageResource(R.drawable.icon_no_data);
                            Toast.makeText(BaseApplication.getContext(), "\u8fde\u63a5\u8d85\u65f6", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                           // The server's message is shown as a toast for every code, success or
                           // not.
                           Toast.makeText(BaseApplication.getContext(),topBean.getMessage(),Toast.LENGTH_SHORT).show();
                            loadView.setVisibility(View.GONE);
                            // Only code 1 counts as an account being bound; optString returns an
                            // empty string for a key that is missing from respData.
                            if(topBean.getCode() == 1){
                                JSONObject object = topBean.getResponse().optJSONObject("respData");
                                accountView.setMess(object.optString("account"));
                                nameView.setMess(object.optString("realName"));
                                // addItem and cutItem stay null until onCreateOptionsMenu runs, so
                                // these checks guard against a response that arrives first.
                                if(addItem != null)
                                    addItem.setVisible(false);
                                if(cutItem != null)
                                    cutItem.setVisible(true);
                                accountView.setVisibility(View.VISIBLE);
                                nameView.setVisibility(View.VISIBLE);
                                ((ImageView)findViewById(R.id.show_img)).setImageResource(0);
                            }else{
                                // With no bound account, the add action is offered and unbind is
                                // hidden, the reverse of the code 1 branch.
                                if(addItem != null)
                                    addItem.setVisible(true);
                                if(cutItem != null)
                                    cutItem.setVisible(false);
                                accountView.setVisibility(View.GONE);
                                nameView.setVisibility(View.GONE);
                                ((ImageView)findViewById(R.id.show_img)).setImageResource(R.drawable.icon_no_data);
                            }
                        }
                    });
        } else {
            // No request goes out, so the loading view is hidden and the empty state shown here.
            loadView.setVisibility(View.GONE);
            // The fields are hidden as well as the loading view, so this path looks the same as a
            // failed request.
            accountView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.show_img)).setImageResource(R.drawable.icon_no_data);
            Toast.makeText(BaseApplication.getContext(), "\u6ca1\u6709\u7f51\u7edc", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 下面是菜单的显示
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item ids 1 and 2 given here are the cases onOptionsItemSelected switches on, so the
        // two places must change together.
        addItem = menu.add(1,1,1,"\u6dfb\u52a0");
        addItem.setIcon(R.drawable.icon_add).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        //加入一开始不显示
        addItem.setVisible(false);
        cutItem = menu.add(1,2,2,"\u89e3\u7ed1");
        cutItem.setIcon(R.drawable.icon_cut_white).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        //一开始不显示cutItem
        cutItem.setVisible(false);
        // Both items start hidden and only become visible once a response decides which one
        // applies.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 设置菜单的点击事件
     * @param item：菜单项
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, add and unbind are handled here, and every case still falls through to the super
        // call at the end.
        switch(item.getItemId()){
            case android.R.id.home:
                //主页菜单点击事件
                finish();
                break;
            case 1:
                //添加支付宝事件
                BindAlipayActivity.actionStart(OurAlipayActivity.this);
                break;
            case 2:
                //解绑事件
                View customView = LayoutInflater.from(this).inflate(R.layout.delete_card_dialog_layout,null);
                // The dialog is built from scratch on each unbind click, so no state carries over
                // between confirmations.
                final Dialog dialog = new Dialog(this,R.style.MyDialog);
                dialog.setContentView(customView);
                dialog.show();
                //设置提示文字
                TextView textView = (TextView) customView.findViewById(R.id.textView20);
                textView.setText("\u4eb2\uff01\u60a8\u786e\u5b9a\u8981\u89e3\u7ed1\u8be5\u652f\u4ed8\u5b9d\u5417\uff1f");
                SizeUtil.setDialogAttribute(this,dialog,0.9,0);
                //确认事件
                customView.findViewById(R.id.show_sure).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // The dialog is closed first, so it never stays open behind the progress
                        // indicator.
                        dialog.dismiss();
                        if (StateUtil.isNetworkAvailable()) {
                            //网络请求的方法
                            RemindUtil.remindHUD(OurAlipayActivity.this);
                            RequestHelper requestHelper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                            requestHelper.getRequestApi().requestMess(BaseApplication.getUser_id(),BaseApplication.getKey(),getString(R.string.slink_delete_alipay))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<TopBean>() {
                                        // No completion handling is needed; onNext and onError
                                        // already end the progress indicator.
                                        @Override
                                        public void onCompleted() {
                                        }
                                        @Override
                                        public void onError(Throwable e) {
                                            RemindUtil.dismiss();
                                            Toast.makeText(BaseApplication.getContext(), "\u8fde\u63a5\u8d85\u65f6", Toast.LENGTH_SHORT).show();
                                        }
                                        @Override
                                        public void onNext(TopBean topBean) {
                                            RemindUtil.dismiss();
                                            Toast.makeText(BaseApplication.getContext(),topBean.getMessage(),Toast.LENGTH_SHORT).show();
                                            // Only code 1 closes the screen; other codes leave it
                                            // open, with the server's message shown just above.
                                            if(topBean.getCode() == 1){
                                                finish();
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
                        dialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
        // The super result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }
}
