package com.dorvonix.datacubeper.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.BusinessBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.DialogSub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 类  描  述 : 筛选
 */

public class FilterActivity extends AppCompatActivity
{

    /**
     * Lists merchants for a province, city and the spinner's business type, 30 per page.
     * Confirming returns the chosen BusinessBean to the caller under the "business" extra with
     * RESULT_OK.
     */
    private TextView locationText;

    private AppCompatSpinner storeSpinner;

    private IncrementAdapter incrementAdapter;

    private DialogSub dialogSub;

    private View loadView;

    /**
     * Default area sent with every request until the city picker replaces it.
     */
    private String provinceName = "广东省", cityName = "广州市";

    private List<BusinessBean> businessBeans = new ArrayList<>();

    /**
     * sumPage stays -1 until a successful response reports count_page, and load-more does nothing
     * before that. currentPage is 1-based.
     */
    private int sumPage = -1, currentPage = 1;

    /**
     * Starts as a placeholder outside the list, so the first tap's deselect touches no row.
     * Confirm only proceeds while this bean's select flag is set.
     */
    private BusinessBean selectBean = new BusinessBean();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        initBasicData();
        incrementEvent();
    }

    /**
     * 初始化基础数据
     */
    private void initBasicData()
    {
        setTitle("更换商户");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        dialogSub = new DialogSub(this);

        loadView = findViewById(R.id.show_load);
        locationText = (TextView) findViewById(R.id.show_location);
        storeSpinner = (AppCompatSpinner) findViewById(R.id.show_store);
        // A Spinner reports its initial selection once it is laid out, and this is the only call
        // that requests the first page when the screen opens. Every later type change reloads from
        // page 1.
        storeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                ((TextView) view).setTextColor(Color.parseColor("#666666"));
                requestData(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem()
        {
            @Override
            public Integer numberOfItemInSection(Integer section)
            {
                return businessBeans.size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath)
            {
                return R.layout.fliter_recycler_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder)
            {
                BusinessBean tmpBean = businessBeans.get(indexPath.getRow());

                holder.setText(R.id.show_title, tmpBean.getName());

                holder.getView(R.id.show_img).setVisibility(tmpBean.isSelect() ? View.VISIBLE : View.INVISIBLE);
            }
        });

        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect()
        {
            // Single selection: the previous bean is cleared, then the tapped one is toggled.
            // Tapping the same row twice sets it false and then true, so it stays selected and a
            // row cannot be deselected.
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath)
            {
                //选择数据
                selectBean.setSelect(false);
                selectBean = businessBeans.get(indexPath.getRow());
                selectBean.setSelect(!selectBean.isSelect());
                incrementAdapter.notifyAllDataSetChanged();
            }
        });
        recyclerView.setAdapter(incrementAdapter);
    }

    /**
     * 事件
     */
    private void incrementEvent()
    {
        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.show_refresh);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener()
        {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout)
            {
                // Loads the next page only when the page count is known and pages remain. With
                // sumPage 3 and currentPage 3 the footer closes at once.
                if (sumPage != -1 && sumPage > currentPage)
                {
                    // Must come before requestData, which reads currentPage for the page
                    // parameter.
                    ++currentPage;
                    // Closes the load-more footer after 2000 ms whether or not the response has
                    // arrived.
                    refreshlayout.finishLoadmore(2000);

                    requestData(false);
                }
                else
                    refreshlayout.finishLoadmore();
            }
        });


        locationText.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            protected void onNoDoubleClick(View v)
            {
                StateUtil.endAllEdit(FilterActivity.this);
                dialogSub.showCityPicker(new DialogSub.CityPickerListener()
                {
                    @Override
                    public void picker(String province, String city)
                    {
                        provinceName = province;
                        cityName = city;

                        locationText.setText(String.format(getString(R.string.province_city_1), province, city));

                        // A new area restarts at page 1 and replaces the list.
                        requestData(true);
                    }
                });
            }
        });

        findViewById(R.id.show_sure).setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            protected void onNoDoubleClick(View v)
            {
                {
                    if (selectBean.isSelect())
                    {
                        Intent intent = new Intent();
                        // putExtra accepts this only because BusinessBean is Serializable or
                        // Parcelable, and the receiver must read it back the same way.
                        intent.putExtra("business", selectBean);
                        intent.putExtra("mess", "this is mess");
                        //data用于返回数据
                        setResult(RESULT_OK, intent);
                        finish();
                    } else
                    {
                        Toast.makeText(BaseApplication.getContext(), "尚未选择任何商户", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 加载数据
     *
     * @param clear 是否清空已有数据
     */
    private void requestData(final boolean clear)
    {
        // Only the page number resets here. Old rows are cleared on a successful response, so they
        // stay on screen while loading and after a network error.
        if (clear)
            currentPage = 1;

        loadView.setVisibility(View.VISIBLE);

        Map<String, String> param = new HashMap<>();
        param.put("area_province", provinceName);
        param.put("area_city", cityName);
        // The spinner position indexes this three-entry array, so the spinner must list these
        // types in this order. A position outside 0..2 throws.
        param.put("bussiness_type", new String[]{"YB", "MS", "CY"}[storeSpinner.getSelectedItemPosition()]);
        param.put("pageSize", "30");
        param.put("page", "" + currentPage);

        RequestHelper helper = new RequestHelper(new SpecialConverterFactory
                (SpecialConverterFactory.ConverterType.Converter_Trans, BusinessBean.class));
        // The request runs on the io scheduler and the callbacks run on the main thread, so views
        // and businessBeans are only touched on the main thread.
        helper.getRequestApi().requestCommon(getString(R.string.slink_data_cnb_business), param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // A failed load-more leaves its page to be asked for again; a new list
                        // started meanwhile has already set page 1.
                        if (!clear && currentPage > 1)
                            --currentPage;
                        loadView.setVisibility(View.GONE);
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean)
                    {
                        loadView.setVisibility(View.GONE);
                        // The server message is shown for every response, success or not.
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();

                        if (topBean.getCode() == 1)
                        {
                            // optInt yields 0 when count_page is absent, which stops load-more
                            // after this page.
                            sumPage = topBean.getResponse().optInt("count_page");

                            // Page 1 replaces the list and drops the choice made in it; later
                            // pages append.
                            if (clear)
                            {
                                businessBeans.clear();
                                selectBean.setSelect(false);
                            }

                            businessBeans.addAll(topBean.getData());

                            incrementAdapter.notifyAllDataSetChanged();
                        } else
                        {
                            // Any code other than 1 empties the list, and drops its choice,
                            // even when it answers a load-more page.
                            businessBeans.clear();
                            selectBean.setSelect(false);
                            incrementAdapter.notifyAllDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
