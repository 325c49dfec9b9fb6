/*
 * Builds the home screen as a sectioned grid and routes taps on it to other screens, the QR
 * scanner or a city picker. initBasicData fills homeBeanData from two parallel arrays, then wires
 * an IncrementAdapter whose callbacks all read that list, a 12-column GridLayoutManager that sizes
 * cells by section, and a divider decoration. requestBalance fetches the balance and profit-share
 * figures on an IO thread, writes them into section 1 and refreshes the adapter. It runs on every
 * onResume and whenever an EventBus event names this class, while scanner and city picker results
 * come back through onActivityResult.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementDecoration;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.HomeBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.BankingActivity;
import com.dorvonix.datacubeper.ui.activity.DesignActivity;
import com.dorvonix.datacubeper.ui.activity.MemUpgradeActivity;
import com.dorvonix.datacubeper.ui.activity.MyCaptureActivity;
import com.dorvonix.datacubeper.ui.activity.QrShareActivity;
import com.dorvonix.datacubeper.ui.activity.RechargeBalActivity;
import com.dorvonix.datacubeper.ui.activity.TransRecordActivity;
import com.dorvonix.datacubeper.ui.activity.VertifiedActivity;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.zaaach.citypicker.CityPickerActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeFragment extends Fragment
{
    /**
     * Request code for the city picker; onActivityResult tests the scanner's code first, so a
     * picker result is only handled in the RESULT_OK branch.
     */
    private static final int PICKER_CITY = 3;

    private View contentView;
    private RecyclerView recyclerView;
    /**
     * Outer index is the section and inner index the row; adapter callbacks, click handlers and
     * requestBalance all index into it, so section 1 must keep its two entries at rows 0 and 1.
     */
    private List<List<HomeBean>> homeBeanData = new ArrayList<>();
    /**
     * Kept as a field because the span lookup, the divider decoration and requestBalance query or
     * refresh it after setup.
     */
    private IncrementAdapter incrementAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = inflater.inflate(R.layout.fragment_home, container, false);
        // Data and adapter are built before the click listener is attached, and both need
        // contentView to be inflated already.
        initBasicData();
        incrementEvent();
        return contentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-fetched on every resume, so figures changed on another screen appear when the user
        // returns here.
        requestBalance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The scan result is handled whatever the result code, so a scan that ends without a code
        // still lands here and is reported through null contents.
        if(requestCode == IntentIntegrator.REQUEST_CODE)
        {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null)
            {
                // Null contents means the scan ended without a code; otherwise the decoded text is
                // only shown as a toast.
                if (result.getContents() == null)
                {
                    Toast.makeText(BaseApplication.getContext(), "取消了扫描", Toast.LENGTH_SHORT).show();
                } else
                {
                    Toast.makeText(BaseApplication.getContext(), result.getContents(), Toast.LENGTH_SHORT).show();
                }
            } else
            {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }else if(resultCode == Activity.RESULT_OK)
        {
            // Only successful results from other requests reach this switch; any request code
            // other than PICKER_CITY is ignored.
            switch (requestCode)
            {
                case PICKER_CITY:
                    if(data == null)
                    {
                        return;
                    }
                    // The picked name is read from the "picked_city" extra and is only shown as a
                    // toast.
                    String city = data.getStringExtra("picked_city");
                    Toast.makeText(BaseApplication.getContext(), city, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    private void incrementEvent()
    {
        // Tapping the select view in the title bar opens the city picker, whose result returns to
        // onActivityResult under PICKER_CITY.
        contentView.findViewById(R.id.show_select).setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            protected void onNoDoubleClick(View v)
            {
                startActivityForResult(new Intent(getActivity(), CityPickerActivity.class), PICKER_CITY);
            }
        });
    }

    private void initBasicData()
    {
        // The fragment subscribes here, once for all its views, and unsubscribes in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        ((TextView) contentView.findViewById(R.id.show_title)).setText(getString(R.string.menu_home));
        contentView.findViewById(R.id.show_tool).setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        // Each inner array becomes one section: three shortcut tiles, two figure tiles and eleven
        // service tiles.
        String[][] titles = new String[][]{{"扫一扫", "二维码", "收款"}, {"账户余额", "本月分润"}, {"实名认证", "会员升级", "今日操作", "信用查询", "一键办卡", "银行服务", "银行资讯", "话费充值", "流量充值", "违章查询",  "保险服务"}};
        // Must have the same shape as titles, since both are read with the same index pair; a
        // shorter inner array here would throw while the beans are built.
        Integer[][] images = new Integer[][]{{R.drawable.icon_home0000, R.drawable.icon_home0001, R.drawable.icon_home0002}, {0, 0}, {R.drawable.home_0200,R.drawable.home_0201, R.drawable.home_0202, R.drawable.home_0203, R.drawable.home_0204,R.drawable.home_0205, R.drawable.home_0206, R.drawable.home_0207, R.drawable.home_0208, R.drawable.home_0209, R.drawable.home_0210}};
        // A recreated view builds the sections again from scratch.
        homeBeanData.clear();
        for (int fIndex = 0; fIndex < titles.length; fIndex++)
        {
            List<HomeBean> tmpList = new ArrayList<>();
            for (int sIndex = 0; sIndex < titles[fIndex].length; sIndex++)
            {
                // Every bean starts with "-" as its detail, which stays on screen until
                // requestBalance replaces the two figures in section 1.
                tmpList.add(new HomeBean(titles[fIndex][sIndex], images[fIndex][sIndex], "-"));
            }
            homeBeanData.add(tmpList);
        }

        recyclerView = (RecyclerView) contentView.findViewById(R.id.show_recycler);
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem()
        {
            @Override
            public Integer numberOfItemInSection(Integer section)
            {
                return homeBeanData.get(section).size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath)
            {
                // The layout is chosen by section alone, so every row of a section shares one
                // layout and the section count must not exceed the three entries of this array.
                return new Integer[]{R.layout.home_recycler_item_one, R.layout.home_recycler_item_two, R.layout.home_recycler_item_three}[indexPath.getSection()];
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder)
            {
                HomeBean tmpBean = homeBeanData.get(indexPath.getSection()).get(indexPath.getRow());
                ((TextView) holder.itemView.findViewById(R.id.show_title)).setText(tmpBean.getTitle());
                // Only some layouts contain an image or a money view, so each is looked up and
                // filled only when present; the detail text therefore shows only in layouts that
                // have the money view.
                if (holder.itemView.findViewById(R.id.show_img) != null)
                {
                    ((ImageView) holder.itemView.findViewById(R.id.show_img)).setImageResource(tmpBean.getImage());
                }

                if (holder.itemView.findViewById(R.id.show_money) != null)
                {
                    ((TextView) holder.itemView.findViewById(R.id.show_money)).setText(tmpBean.getDetail());
                }
            }
        });
        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection()
        {
            @Override
            public Integer numberOfSection()
            {
                // Three sections, fixed by the titles array.
                return homeBeanData.size();
            }
        });
        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead()
        {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section)
            {
                // Only section 2 gets a head; the other sections get null, and willDisplayHead
                // binds nothing.
                return section == 2 ? R.layout.inexist_recycler_layout : null;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder holder)
            {

            }
        });

        incrementAdapter.setIncrementHeadHeight(new IncrementAdapter.IncrementHeadHeight()
        {
            @Override
            public Integer heightForHeadInSection(Integer section)
            {
                // The same height is returned for every section.
                return SizeUtil.transRatio(10.5f, 375f);
            }
        });

        incrementAdapter.setIncrementFoot(new IncrementAdapter.IncrementFoot()
        {
            @Override
            public Integer sectionFootLayoutForSection(Integer section)
            {
                // Only section 2 gets a foot, a banner image bound in willDisplayFoot; tapping it
                // opens member upgrade, the same screen as row 1 of that section.
                return section == 2 ? R.layout.home_recycler_foot : null;
            }

            @Override
            public void willDisplayFoot(Integer section, IncrementHolder holder)
            {
                holder.setImageResource(R.id.show_img, R.drawable.icon_home_banner);
            }
        });

        incrementAdapter.setIncrementFootSelect(new IncrementAdapter.IncrementFootSelect()
        {
            @Override
            public void didSelectFootInSection(Integer section)
            {
                MemUpgradeActivity.actionStart(getActivity());
            }
        });

        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect()
        {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath)
            {
                // Each tap is matched against every section and row pair in turn; the pairs do not
                // overlap, so at most one branch acts.
                if (indexPath.getSection() == 0 && indexPath.getRow() == 0)
                {
                    //开启二维码扫描
                    IntentIntegrator.forSupportFragment(HomeFragment.this)
                            .setCaptureActivity(MyCaptureActivity.class)
                            .initiateScan();
                }

                if (indexPath.getSection() == 0 && indexPath.getRow() == 1)
                {
                    //我的二维码
                    QrShareActivity.actionStart(getActivity(), null);
                }

                if (indexPath.getSection() == 1 && indexPath.getRow() == 0)
                {
                    //账户余额
                    RechargeBalActivity.actionStart(getActivity());
                }

                if (indexPath.getSection() == 1 && indexPath.getRow() == 1)
                {
                    //本月分润
                    TransRecordActivity.actionStart(getActivity(), TransRecordActivity.Type_Fenruns);
                }

                if (indexPath.getSection() == 2)
                {
                    switch (indexPath.getRow())
                    {
                        case 0:
                            VertifiedActivity.actionStart(getActivity());
                            break;
                        case 1:
                            //会员升级
                            MemUpgradeActivity.actionStart(getActivity());
                            break;
                        case 2:
                            //今日操作

                            DesignActivity.actionStart(getActivity());
                            break;
                        // Rows 4 to 6 share one screen and pass the row minus 4 as its index, so
                        // row 5 opens it with 1.
                        case 4:
                        case 5:
                        case 6:
                        {
                            //一键办卡
                            //银行服务
                            //银行资讯


                            BankingActivity.actionStart(getActivity(), indexPath.getRow() - 4);
                            break;
                        }

                        // Rows 3 and 7 to 10 have no screen and only show a toast.
                        default:
                            Toast.makeText(BaseApplication.getContext(), "未开放", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });

        // Twelve spans divide evenly by each section's column count of 3, 2 and 4.
        GridLayoutManager layoutManger = new GridLayoutManager(getActivity(), 12);
        //控制每行条目的个数
        layoutManger.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                Integer spanSize = 12;
                // Heads, foots and any other non-item entry take the full 12 spans; items take 12
                // divided by the wanted columns, so section 2 at 3 spans puts four tiles per row
                // and its eleven tiles fill rows of 4, 4 and 3.
                if (incrementAdapter.getTypePlaceList().get(position).getType() == IncrementAdapter.TYPE_ITEM)
                {
                    switch (incrementAdapter.getTypePlaceList().get(position).getIndexPath().getSection())
                    {
                        case 0:
                            spanSize = 4;
                            break;
                        case 1:
                            spanSize = 6;
                            break;
                        case 2:
                            spanSize = 3;
                            break;
                    }
                }

                return spanSize;
            }
        });
        recyclerView.setLayoutManager(layoutManger);
        recyclerView.setAdapter(incrementAdapter);
        recyclerView.addItemDecoration(new IncrementDecoration(1, Color.parseColor("#e6e6e6"), new IncrementDecoration.DrawInterface()
        {
            @Override
            public boolean drawHorizontal(int position)
            {
                boolean draw = true;
                // The switch treats view types as the item layout ids; tiles of section 0 get no
                // horizontal divider, while every other type, heads and foots included, gets one.
                switch (incrementAdapter.getItemViewType(position))
                {
                    case R.layout.home_recycler_item_one:
                        draw = false;
                        break;
                    case R.layout.home_recycler_item_three:
                        draw = true;
                        break;
                    case R.layout.home_recycler_item_two:
                        draw = true;
                        break;
                }
                return draw;
            }

            @Override
            public boolean drawVertical(int position)
            {
                // Same rule for vertical lines: none for section 0 tiles, drawn for everything
                // else.
                boolean draw = true;
                switch (incrementAdapter.getItemViewType(position))
                {
                    case R.layout.home_recycler_item_one:
                        draw = false;
                        break;
                    case R.layout.home_recycler_item_three:
                        draw = true;
                        break;
                    case R.layout.home_recycler_item_two:
                        draw = true;
                        break;
                }
                return draw;
            }
        }));
        // One refresh after every callback is set, so the adapter lays out the freshly built
        // sections.
        incrementAdapter.notifyAllDataSetChanged();
    }

    private void requestBalance()
    {
        // With no network nothing is requested and the tiles keep their last shown values.
        if (StateUtil.isNetworkAvailable())
        {
            RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            Observable<TopBean> observable = helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_balance));
            // The request runs on the IO scheduler and its result is delivered on the main thread,
            // so onNext can refresh the adapter on the UI thread. Errors and completion are
            // ignored, so a failed request leaves the old figures in place.
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>()
            {
                @Override
                public void onCompleted()
                {

                }

                @Override
                public void onError(Throwable e)
                {

                }

                @Override
                public void onNext(TopBean topBean)
                {
                    // Both figures come from the respData object of the response; the balance goes
                    // to section 1 row 0 and the profit-share figure to row 1, matching the order
                    // of the titles.
                    homeBeanData.get(1).get(0).setDetail(topBean.getResponse().optJSONObject("respData").optString("user_balance"));
                    homeBeanData.get(1).get(1).setDetail(topBean.getResponse().optJSONObject("respData").optString("user_fenruns"));
                    incrementAdapter.notifyAllDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in initBasicData, so the bus stops delivering events to this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean bean)
    {
        // Events reach every subscriber; only those whose class name equals this fragment's
        // trigger a balance refresh.
        if (bean.getCla().equals(HomeFragment.class.getName()))
        {
            requestBalance();
        }
    }
}
