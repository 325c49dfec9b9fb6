/*
 * Lets the user start a bank-statement crawl for one bank and see it through to the end. The bank
 * type is passed through DataUtil, not the Intent. tabTitleKeys turns that type into the tabs that
 * pick which login key ExportSubView asks for. Once an EventBus event marks the submit button
 * selected, createSpiderEvent sends the form and stores the returned task uid. circleSpider then
 * polls the task's status by chaining one request per response, and on an SMS or image code it
 * opens a dialog whose answer resumes the polling. The shared uid and stop fields tie these
 * callbacks together, and every request is held in subscriptions so that onDestroy can cancel it.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.ExportSubView;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The request callbacks share only two pieces of state: uid, which names the crawl task, and stop,
 * which ends the polling loop. Each request is added to subscriptions.
 */
@SuppressWarnings("unchecked")
public class ExportEachActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    /**
     * Its selected state is the only gate for starting a crawl, and only onAcceptEvent changes it.
     */
    private TextView submitText;
    /**
     * Supplies the form fields for the current bank and key type, and later the request params
     * through spiderMap.
     */
    private ExportSubView subView;
    //Key类型
    private ExportKeyType[] titleKeys;
    //银行类型
    private ExportBankType mBankType;
    //爬虫任务的uid
    private String uid = "";
    //是否立即停止爬虫
    private boolean stop = false;
    //进行中的请求,界面销毁时取消
    private CompositeSubscription subscriptions = new CompositeSubscription();


    /**
     * The Intent carries no extras. The bank type reaches onCreate only through DataUtil, so it
     * has to be stored before startActivity.
     */
    public static void actionStart(Context context, ExportBankType bankType) {
        Intent intent = new Intent(context, ExportEachActivity.class);
        DataUtil.setExportBankType(bankType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_each);
        // initBasicData has to run first, because incrementEvent uses submitText, which
        // initBasicData looks up.
        initBasicData();
        incrementEvent();
    }

    private void initBasicData() {
        //注册EventBus
        EventBus.getDefault().register(this);
        // Reads back the value that actionStart stored. toName and tabTitleKeys both need it to be
        // non-null.
        mBankType = DataUtil.getExportBankType();
        setTitle(mBankType.toName());
        //返回按钮
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        subView = (ExportSubView) findViewById(R.id.show_sub);
        submitText = (TextView) findViewById(R.id.show_submit);
        // The first call gives no key type. The tabs are added before the listener below is
        // attached, so the first tab's automatic selection never reaches onTabSelected, and the
        // two-argument call only runs on a later tab change.
        subView.setBankType(mBankType);
        //根据Key类型添加标签
        titleKeys = tabTitleKeys(mBankType);
        tabLayout = (TabLayout) findViewById(R.id.show_tabLayout);
        // Tab positions follow titleKeys order, which lets onTabSelected index titleKeys by
        // position. ExportNotSupport yields an empty array and so no tabs.
        for (ExportKeyType keyType : titleKeys) {
            tabLayout.addTab(tabLayout.newTab().setText(ExportKeyType.keyToCall(keyType)));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Editing is ended before subView switches to the key type at the tab's position.
                StateUtil.endAllEdit(ExportEachActivity.this);
                subView.setBankType(mBankType, titleKeys[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //用户协议
        findViewById(R.id.show_protocol).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // Opens the agreement page by its file name.
                WebShowActivity.actionStart(ExportEachActivity.this, "authorization_agreement.html");
            }
        });

    }

    private void incrementEvent() {
        submitText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // A tap does nothing until an EventBus event for this class has marked the button
                // selected.
                if (view.isSelected()) {
                    createSpiderEvent();
                }
            }
        });
    }

    //新建爬虫
    private void createSpiderEvent() {
        if (StateUtil.isNetworkAvailable()) {
            // Clears any earlier stop from the menu, so a crawl can be started again after being
            // halted.
            stop = false;
            Toast.makeText(BaseApplication.getContext(), "开始了爬虫", Toast.LENGTH_SHORT).show();
            // Task creation is built with 20 as the first RequestHelper argument, while the status
            // polls use 60.
            RequestHelper helper = new RequestHelper(20, new SpecialConverterFactory(
                    SpecialConverterFactory.ConverterType.Converter_Single));
            // The params start from the form values, then gain a fixed "crawling"="All" entry and
            // the bank card id taken from DataUtil's card bean.
            Map<String, String> params = subView.spiderMap();
            params.put("crawling", "All");
            params.put("bankcard_id", DataUtil.getCardBean().getId());
            // Added to subscriptions so that onDestroy can cancel it if the screen closes before
            // the reply arrives.
            subscriptions.add(helper.getRequestApi().requestCreateSpider(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On error the flow ends here: there is no retry, and uid keeps
                            // whatever value it had before.
                            RemindUtil.dismiss();
                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean bean) {
                            RemindUtil.dismiss();
                            // Only code 1 counts as success. The respData string becomes the uid
                            // that every later request sends, and polling starts at once. Any
                            // other code shows the server message and starts nothing.
                            if (bean.getCode() == 1) {
                                uid = bean.getResponse().optString("respData");
                                circleSpider();
                            } else {
                                Toast.makeText(BaseApplication.getContext(), bean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }));
        } else {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    //进行爬虫
    private void circleSpider() {
        // Each call sends a single status request. Another round is started only from inside
        // onNext, so the loop is a chain of callbacks and each call returns before its response
        // arrives. stop is checked at the start of each round, so a request already in flight
        // still completes.
        if (StateUtil.isNetworkAvailable()) {
            if (!stop) {
                Toast.makeText(BaseApplication.getContext(), "进行爬虫中", Toast.LENGTH_SHORT).show();
                RequestHelper helper = new RequestHelper(60, new SpecialConverterFactory(
                        SpecialConverterFactory.ConverterType.Converter_Single));
                subscriptions.add(helper.getRequestApi().requestSpiderStatus(uid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<TopBean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                RemindUtil.dismiss();
                                Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(TopBean bean) {
                                RemindUtil.dismiss();
                                // optString yields "" when respCode is missing. No case matches
                                // "", so both a missing code and any unlisted code end the polling
                                // silently.
                                String respcode = bean.getResponse().optString("respCode");
                                switch (respcode) {
                                    // The task is still running, so the next status request goes
                                    // out at once, with no delay.
                                    case "0002":
                                    case "3000":
                                        circleSpider();
                                        break;
                                    // The bill fetch is done. Finishing the activity also runs
                                    // onDestroy, which cancels anything still pending.
                                    case "0000":
                                        Toast.makeText(BaseApplication.getContext(), "获取银行账单成功", Toast.LENGTH_SHORT).show();
                                        ExportEachActivity.this.finish(); //结束此界面,返回上一界面
                                        break;

                                    // These codes show the server message and stop polling, with
                                    // no retry.
                                    case "0005":
                                    case "0004":
                                    case "0001":
                                    case "4000":
                                    case "4001":
                                        Toast.makeText(BaseApplication.getContext(), bean.getMessage(), Toast.LENGTH_SHORT).show();
                                        break;
                                    // The task is waiting for an SMS code. Polling resumes only
                                    // after the dialog's submit or resend request succeeds.
                                    case "0003":
                                        smsCodeEvent();
                                        break;
                                    // For an image code, respData is an object rather than a
                                    // string, and its code_url field holds the image to show.
                                    case "3001":
                                        imageCodeEvent(bean.getResponse().optJSONObject("respData").optString("code_url"));
                                        break;
                                }
                            }
                        }));
            } else {
                Toast.makeText(BaseApplication.getContext(), "结束了爬虫", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    //填写短信验证码
    private void smsCodeEvent() {
        // Builds a dialog with three buttons: submit sends the code, resend asks the server for a
        // new one, and cancel only closes the dialog.
        final View smsView = LayoutInflater.from(this).inflate(R.layout.send_code_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Also run by the submit button's own listener below, so an empty field keeps the dialog open.
        final DialogInterface.OnClickListener submit;
        builder.setIcon(R.mipmap.ic_launcher).setTitle("输入短信验证码").setView(smsView)
                .setPositiveButton("提交", submit = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any earlier error is cleared first, so a second tap with text filled in
                        // removes the "请填写" hint.
                        TextInputLayout layout = (TextInputLayout) smsView.findViewById(R.id.layout2);
                        layout.setErrorEnabled(false);
                        if (TextUtils.isEmpty(layout.getEditText().getText())) {
                            layout.setErrorEnabled(true);
                            layout.setError("请填写");
                        } else {
                            // The dialog is dismissed explicitly, because the positive button's
                            // own listener, set after show(), replaces the automatic dismiss.
                            dialog.dismiss();
                            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(
                                    SpecialConverterFactory.ConverterType.Converter_Single));
                            // Sends the entered code for this uid, tagged "Phone_code".
                            subscriptions.add(helper.getRequestApi().requestTurnData(uid, "Phone_code", layout.getEditText().getText().toString())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<TopBean>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            RemindUtil.dismiss();
                                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onNext(TopBean bean) {
                                            RemindUtil.dismiss();
                                            String respcode = bean.getResponse().optString("respCode");
                                            // Either "0000" or "0002" resumes polling. Any other
                                            // code shows the message and leaves the task waiting,
                                            // with no further status requests.
                                            if (respcode.equals("0000") || respcode.equals("0002")) {
                                                circleSpider();
                                            } else {
                                                Toast.makeText(BaseApplication.getContext(), bean.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }));
                        }
                    }
                })
                .setNegativeButton("再次获取", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shows the progress indicator that either callback below dismisses.
                        RemindUtil.remindHUD(ExportEachActivity.this);
                        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(
                                SpecialConverterFactory.ConverterType.Converter_Single));
                        // Asks for a fresh SMS code, tagged "Rephone_code". If polling resumes and
                        // gets "0003" again, a new dialog opens, since this one has already
                        // closed.
                        subscriptions.add(helper.getRequestApi().requestReGainData(uid, "Rephone_code")
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<TopBean>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        RemindUtil.dismiss();
                                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNext(TopBean bean) {
                                        RemindUtil.dismiss();
                                        String respcode = bean.getResponse().optString("respCode");
                                        if (respcode.equals("0000") || respcode.equals("0002")) {
                                            circleSpider();
                                        } else {
                                            Toast.makeText(BaseApplication.getContext(), bean.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }));
                    }
                })
                .setNeutralButton("取消", null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // A tap outside the dialog cannot close it, so it ends only through one of the three
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        // getButton returns a button only once the dialog has been shown, so this has to follow
        // show(). Replacing the click listener stops the automatic dismiss, which lets an empty
        // field keep the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    //填写图形验证码
    private void imageCodeEvent(String imageUrl) {
        final View imageCodeView = LayoutInflater.from(this).inflate(R.layout.send_image_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Also run by the submit button's own listener below, so an empty field keeps the dialog open.
        final DialogInterface.OnClickListener submit;
        builder.setIcon(R.mipmap.ic_launcher).setTitle("请输入图形验证码").setView(imageCodeView)
                .setPositiveButton("提交", submit = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same check as the SMS dialog: clear the error, then flag an empty field.
                        TextInputLayout layout = (TextInputLayout) imageCodeView.findViewById(R.id.layout2);
                        layout.setErrorEnabled(false);
                        if (TextUtils.isEmpty(layout.getEditText().getText())) {
                            layout.setErrorEnabled(true);
                            layout.setError("请填写");
                        } else {
                            dialog.dismiss();
                            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(
                                    SpecialConverterFactory.ConverterType.Converter_Single));
                            // Sends the typed characters tagged "Img_code". A response of "0000"
                            // or "0002" resumes polling the same way the SMS path does.
                            subscriptions.add(helper.getRequestApi().requestTurnData(uid, "Img_code", layout.getEditText().getText().toString())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<TopBean>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            RemindUtil.dismiss();
                                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onNext(TopBean bean) {
                                            RemindUtil.dismiss();
                                            String respcode = bean.getResponse().optString("respCode");
                                            if (respcode.equals("0000") || respcode.equals("0002")) {
                                                circleSpider();
                                            } else {
                                                Toast.makeText(BaseApplication.getContext(), bean.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }));
                        }
                    }
                })
                .setNegativeButton("再次获取", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shows the progress indicator that either callback below dismisses.
                        RemindUtil.remindHUD(ExportEachActivity.this);
                        RequestHelper helper = new RequestHelper(new SpecialConverterFactory(
                                SpecialConverterFactory.ConverterType.Converter_Single));
                        // Requests a new image code, tagged "Reimg_code". The new image is not
                        // loaded into this dialog, which has already closed; a later "3001" from
                        // polling opens a fresh dialog with the new code_url.
                        subscriptions.add(helper.getRequestApi().requestReGainData(uid, "Reimg_code")
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<TopBean>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        RemindUtil.dismiss();
                                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onNext(TopBean bean) {
                                        RemindUtil.dismiss();
                                        String respcode = bean.getResponse().optString("respCode");
                                        if (respcode.equals("0000") || respcode.equals("0002")) {
                                            circleSpider();
                                        } else {
                                            Toast.makeText(BaseApplication.getContext(), bean.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }));
                    }
                })
                .setNeutralButton("取消", null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the tap through the shared submit listener, so its validation decides
                // whether the dialog closes.
                submit.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        // The image is loaded after show(), into the view inside the dialog's inflated layout.
        ImageView codeImage = (ImageView) imageCodeView.findViewById(R.id.show_img);
        //加载图形验证码图片
        Picasso.with(this).load(imageUrl)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(codeImage.getDrawable())
                .into(codeImage, new Callback() {
                    // Both callbacks are empty. If the load fails, the placeholder stays and the
                    // user can still use resend.
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    @Override
    public void onDestroy() {
        // After unsubscribe, no pending onNext runs, so none can restart polling or open a dialog.
        // Any subscription added afterwards is unsubscribed right away by the
        // CompositeSubscription.
        EventBus.getDefault().unregister(this);
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean<Boolean> bean) {
        // Acts only on events aimed at this class's name. The boolean enables or disables the
        // submit button, and delivery on the main thread makes touching the view here safe.
        if (bean.getCla().equals(ExportEachActivity.class.getName())) {
            submitText.setSelected(bean.getObject());
        }
    }

    //根据银行类型 --> 获取key值类型
    public ExportKeyType[] tabTitleKeys(ExportBankType type) {
        // Maps a bank to its key types in tab order. For example, ExportBankJS gives [UserName,
        // IDNum], so tab 0 reads "用户名" and tab 1 "身份证号". ExportNotSupport and any unlisted
        // constant get an empty array.
        ExportKeyType[] bankKeys;
        switch (type) {
            case ExportBankZG:
                bankKeys = new ExportKeyType[]{ExportKeyType.ExportKeyCardNum};
                break;
            case ExportBankZS:
                bankKeys = new ExportKeyType[]{ExportKeyType.ExportKeyIDNum};
                break;
            case ExportBankGD:
                bankKeys = new ExportKeyType[]{ExportKeyType.ExportKeyCardNum};
                break;
            case ExportBankJS:
                bankKeys = new ExportKeyType[]{ExportKeyType.ExportKeyUserName, ExportKeyType.ExportKeyIDNum};
                break;
            case ExportBankMS:
                bankKeys = new ExportKeyType[]{ExportKeyType.ExportKeyUserName, ExportKeyType.ExportKeyCardNum};
                break;
            case ExportBankPA:
                bankKeys = new ExportKeyType[]{ExportKeyType.ExportKeyUserName, ExportKeyType.ExportKeyIDNum};
                break;
            case ExportBankPF:
                bankKeys = new ExportKeyType[]{ExportKeyType.ExportKeyIDNum};
                break;
            case ExportBankXY:
                bankKeys = new ExportKeyType[]{ExportKeyType.ExportKeyUserName, ExportKeyType.ExportKeyCardNum};
                break;
            case ExportBankZX:
                bankKeys = new ExportKeyType[]{ExportKeyType.ExportKeyTel};
                break;
            case ExportNotSupport:
            default:
                bankKeys = new ExportKeyType[0];
                break;
        }

        return bankKeys;
    }

    /**
     * ToolBar的menu区域
     *
     * @param menu 菜单
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu.add(组id, item的id, order排序,item的名字)
        menu.add(1, 1, 1, "明细").setIcon(R.drawable.icon_sure_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The added item has id 1, which onOptionsItemSelected checks. It is shown as an icon in
        // the toolbar.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 给ToolBar的menu里的item项添加监听事件
     *
     * @param item item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 1 is the toolbar entry added in onCreateOptionsMenu. android.R.id.home is the up
        // arrow enabled in initBasicData.
        switch (item.getItemId()) {
            case 1:
                // Only the flag is set, and nothing is unsubscribed. An in-flight status reply can
                // still finish the screen on "0000" or open a code dialog, while "0002" or "3000"
                // reaches circleSpider and ends the loop there.
                stop = true;
                Toast.makeText(BaseApplication.getContext(), "停止了爬虫", Toast.LENGTH_SHORT).show();
                break;
            case android.R.id.home:
                // Up navigation closes this screen; onDestroy cancels any request in flight.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //银行类型枚举,用于判断key值的类型
    public enum ExportBankType {
        /**
         * Declaration order matters: transFrom, toName and toBankCode all index parallel arrays by
         * each constant's position in values().
         */
        ExportBankZG, // 中国银行
        ExportBankZS, // 招商银行
        ExportBankGD, // 光大银行
        ExportBankJS, // 建设银行
        ExportBankMS, // 民生银行
        ExportBankPA, // 平安银行
        ExportBankPF, // 浦发银行
        ExportBankXY, // 兴业银行
        ExportBankZX, // 中信银行
        ExportNotSupport;

        public static ExportBankType transFrom(String string) {
            // The nine entries in titles and in shortTitles line up by index with the first nine
            // constants, for both full and short bank names.
            String[] titles = new String[]{"中国银行", "招商银行", "光大银行", "建设银行", "民生银行", "平安银行",
                    "浦发银行", "兴业银行", "中信银行"};
            String[] shortTitles = new String[]{"中行", "招商", "光大", "建行", "民生", "平安",
                    "浦发", "兴业", "中信"};
            int index = -1;
            for (int i = 0; i < titles.length; i++) {
                // At each index the full name is tried before the short name. For example, "建行"
                // misses titles[3] but matches shortTitles[3] and yields values()[3].
                if (titles[i].equals(string)) {
                    index = i;
                    break;
                }

                if (shortTitles[i].equals(string)) {
                    index = i;
                    break;
                }
            }
            // Unmatched or null input falls back to the last constant, ExportNotSupport. This only
            // works while ExportNotSupport stays declared last and the first nine constants keep
            // the order of titles and shortTitles.
            return index == -1 ? values()[values().length - 1] : values()[index];
        }

        //转化银行名称
        public String toName() {
            // names has ten entries, one per constant, including "不支持的银行" for ExportNotSupport. A
            // constant added without a matching name would index past the array.
            String[] names = new String[]{"中国银行", "招商银行", "光大银行", "建设银行", "民生银行", "平安银行",
                    "浦发银行", "兴业银行", "中信银行", "不支持的银行"};
            String name = "";
            ExportBankType[] bankTypes = ExportBankType.values();
            // The constants are distinct, so exactly one index matches. The loop runs to the end
            // anyway, and name keeps that single match.
            for (int i = 0; i < bankTypes.length; i++) {
                if (bankTypes[i] == this) {
                    name = names[i];
                }
            }
            return name;
        }

        //转化银行的代号
        public String toBankCode() {
            // The codes are positional for the first nine constants only. Entry i belongs to
            // values()[i], so reordering the enum changes which code a bank gets; ExportNotSupport
            // has none and gets "".
            String[] IDs = new String[]{"1006", "1007", "1008", "1003", "1005", "1001", "1004", "1009", "1002"};
            String ID = "";
            ExportBankType[] bankTypes = ExportBankType.values();
            // The loop stops at IDs.length, nine, so ExportNotSupport is never compared. For
            // example, ExportBankJS sits at position 3 and gets IDs[3], "1003".
            for (int i = 0; i < IDs.length; i++) {
                if (bankTypes[i] == this) {
                    ID = IDs[i];
                }
            }
            return ID;
        }
    }

    //输入key值的类型枚举
    public enum ExportKeyType {
        ExportKeyUserName,
        ExportKeyCardNum,
        ExportKeyTel,
        ExportKeyIDNum;

        //对应类型名称
        public static String keyToCall(ExportKeyType type) {
            // Gives the Chinese label used as each tab's text. A null type would throw on the
            // switch, and default returns "" for any constant not listed.
            String call;
            switch (type) {
                case ExportKeyUserName:
                    call = "用户名";
                    break;
                case ExportKeyCardNum:
                    call = "卡号";
                    break;
                case ExportKeyTel:
                    call = "手机号码";
                    break;
                case ExportKeyIDNum:
                    call = "身份证号";
                    break;
                default:
                    call = "";
            }
            return call;
        }
    }
}
