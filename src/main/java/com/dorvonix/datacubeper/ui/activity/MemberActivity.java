/*
 * Shows a paged list of members of one kind, ordinary or VIP, in a RecyclerView under a single
 * header. actionStart records the kind in DataUtil and initBasicData reads it back for the request
 * type and the title, so it must be called first. requestData fetches pages of 20. Its converter
 * parses the reply, stores the total page count in sumPage and returns the members, and the
 * subscriber replaces the list for page 1 or appends later pages. Pulling up for more asks for the
 * next page until the last one has been loaded.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.MemberBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.CommonConverterFactory;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.RequestJsonInterface;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MemberActivity extends AppCompatActivity{
    private List<MemberBean> memberBeanList = new ArrayList<>();
    /**
     * These values match what DataUtil's type holds: 0 requests "COMMON" and every other value
     * requests "VIP".
     */
    public static int member_common = 0, member_vip = 1;
    private IncrementAdapter incrementAdapter;
    /**
     * currentPage is the last page that loaded successfully. sumPage is the server's total, 0
     * until the first good reply, so load-more does nothing before then.
     */
    private int currentPage, sumPage;
    private String currentType;
    private View loadView;

    /**
     * The type goes through DataUtil rather than the intent, so it has to be set before
     * startActivity.
     */
    public static void actionStart(Context context, int type){
        Intent intent = new Intent(context, MemberActivity.class);
        DataUtil.setType(type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        initBasicData();
        requestData(currentType, 20, currentPage);
    }

    private void initBasicData(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //初始化变量
        currentPage = 1;
        // Only 0 maps to the ordinary list; any other stored type falls to VIP for both the
        // request and the title.
        currentType = DataUtil.getType() == 0 ? "COMMON" : "VIP";
        setTitle(DataUtil.getType() == 0 ? "普通会员" : "VIP会员");
        loadView = findViewById(R.id.show_load);

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // One section whose header is the member_recycler_top layout, with one row per loaded
        // member.
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                return memberBeanList.size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.member_recycler_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder incrementHolder) {
                // Each row shows the nickname, phone number and join date, formatted as
                // "yyyyMMdd".
                MemberBean bean = memberBeanList.get(indexPath.getRow());
                incrementHolder
                        .setText(R.id.show_mess, bean.getNickname())
                        .setText(R.id.show_tel, bean.getTel())
                        .setText(R.id.show_time, TimeUtil.format("yyyyMMdd", bean.getCreated_at()));
            }
        });
        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                return 1;
            }
        });
        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                return R.layout.member_recycler_top;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder incrementHolder) {

            }
        });


        recyclerView.setAdapter(incrementAdapter);

        RefreshLayout refreshLayout = (RefreshLayout)findViewById(R.id.show_refresh);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Stops when sumPage is -1 or no larger than currentPage. For example, with
                // totalPages 3 and currentPage 1 page 2 is fetched, and after page 3 arrives 3 <=
                // 3 ends loading.
                if (sumPage == -1 || sumPage <= currentPage){
                    refreshlayout.finishLoadmore();
                    return;
                }
                // Ends the load-more animation after 2000 ms rather than waiting for the reply.
                refreshlayout.finishLoadmore(2000);
                // currentPage moves on only when the page has come, so a failed one is asked again.
                requestData(currentType, 20, currentPage + 1);
            }
        });
    }

    private void requestData(final String type, int size, final int page){
        if (!StateUtil.isNetworkAvailable()){
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // Turns the raw reply into a TopBean. Only respCode "0000" gives code 1 with sumPage
        // updated and a member list; anything else gives code 0 and leaves sumPage unchanged.
        RequestHelper helper = new RequestHelper(new CommonConverterFactory(
                new RequestJsonInterface() {
                    @Override
                    public Object deal(JSONObject baseObject) {
                        TopBean<MemberBean> bean = new TopBean<>();
                        if (baseObject.optString("respCode").equals("0000")){
                            bean.setCode(1);
                            sumPage = baseObject.optJSONObject("respData").optInt("totalPages");
                            List<MemberBean> datas = new ArrayList<>();
                            JSONArray array = baseObject.optJSONObject("respData").optJSONArray("memberList");
                            for (int i = 0; i < array.length(); i++) {
                                datas.add(new MemberBean(array.optJSONObject(i)));
                            }
                            bean.setData(datas);
                        }else {
                            bean.setCode(0);
                        }
                        return bean;
                    }
                }
        ));
        // Size and page are sent as strings.
        helper.getRequestApi().requestMemberData(type, size + "", page + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean> () {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hides the loading view and leaves currentPage unchanged, so the same
                        // page can be requested again.
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        loadView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        loadView.setVisibility(View.GONE);
                        if (topBean.getCode() == 1){
                            // currentPage advances only here, on a successful reply.
                            currentPage = page;
                            // Page 1 replaces the whole list; later pages are appended in the
                            // order they arrive.
                            if (page == 1){
                                memberBeanList.clear();
                            }
                            memberBeanList.addAll(topBean.getData());
                            incrementAdapter.notifyAllDataSetChanged();
                        }else if (memberBeanList.size() == 0){
                            ((ImageView)findViewById(R.id.show_img)).setImageResource(R.drawable.icon_no_data);
                        }else {
                            ((ImageView)findViewById(R.id.show_img)).setImageResource(0);
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the list.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
