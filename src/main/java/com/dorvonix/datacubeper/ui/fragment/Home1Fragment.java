/*
 * Builds the home screen: a header with balance figures, a four-column grid of eight fixed
 * shortcut tiles, and a footer image banner, all driven by IncrementAdapter callbacks.
 * onCreateView inflates the layout, initBasicData fills the tile list and wires the adapter, then
 * requestBalance starts two background requests whose results arrive on the main thread. Those
 * results reach the screen through shared fields: headHolder, captured when the header binds, gets
 * the balance text, and bannerImglist and mBanner get the banner pictures. A tap on a tile is
 * routed by its row. Row 2 calls checkApplyStatus, which asks the server for a status code and
 * opens an activity, shows a toast or calls showDialog according to that code.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.youth.banner.Banner;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.HomeBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.others.PicassoImageLoader;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.AddCardActivity;
import com.dorvonix.datacubeper.ui.activity.ApplyActivity;
import com.dorvonix.datacubeper.ui.activity.DesignActivity;
import com.dorvonix.datacubeper.ui.activity.FullActivity;
import com.dorvonix.datacubeper.ui.activity.InformationActivity;
import com.dorvonix.datacubeper.ui.activity.MemUpgradeActivity;
import com.dorvonix.datacubeper.ui.activity.PosApplyActivity;
import com.dorvonix.datacubeper.ui.activity.RechargeBalActivity;
import com.dorvonix.datacubeper.ui.activity.SimpleShowActivity;
import com.dorvonix.datacubeper.ui.activity.TransRecordActivity;
import com.dorvonix.datacubeper.ui.activity.VertifiedActivity;
import com.dorvonix.datacubeper.ui.activity.WebUrlActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Home1Fragment extends Fragment {
    /**
     * Backing list for the grid. A tile's row index is its index here, and its size is the item
     * count of the single section.
     */
    private List<HomeBean> homeBeanData = new ArrayList<>();
    /**
     * Full image URLs for the banner. The same list instance is passed to the Banner both when the
     * footer first binds and when the banner response arrives, so whichever happens second shows
     * the current pictures.
     */
    private List<String> bannerImglist = new ArrayList<>();
    private View contentView;
    private IncrementAdapter incrementAdapter;
    /**
     * Null until the footer of the current view has been bound. willDisplayFoot uses it to set the
     * banner up once, and the banner response uses it to tell whether there is a banner to restart
     * yet.
     */
    private Banner mBanner;
    /**
     * Holder of the most recently bound header. It stays null until the header is first displayed,
     * and both request callbacks skip their updates while it is null, so a response that arrives
     * earlier is dropped.
     */
    private IncrementHolder headHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView must be assigned before initBasicData, which looks up the RecyclerView
        // inside it.
        contentView = inflater.inflate(R.layout.fragment_home1, container, false);

        initBasicData();
        requestBalance();
        return contentView;
    }

    private void initBasicData() {
        String[] titles = {"实名认证", "升级加盟", "POS申请", "今日操作", "最新资讯", "信用评估", "一键办卡", "全部"};
        // Parallel to titles: each index pairs a title with a drawable, so both arrays must have
        // the same length or the loop below reads past the end of images.
        Integer[] images = {R.drawable.home_0201, R.drawable.home_0202, R.drawable.home_0203, R.drawable.home_0200, R.drawable.home_0214, R.drawable.hom_0213, R.drawable.home_0208, R.drawable.icon_more_gray};
        List<HomeBean> tmpList = new ArrayList<>();
        for (int index = 0; index < titles.length; index++) {
            tmpList.add(new HomeBean(titles[index], images[index], ""));
        }
        // A view created again replaces the tiles and sets up its own banner.
        homeBeanData.clear();
        homeBeanData.addAll(tmpList);
        // The old Banner belongs to the previous view. Clearing it makes the new footer's first
        // bind set up its own banner.
        mBanner = null;
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.show_recycler);
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // With one section, this returns 8 for the fixed tiles.
                return homeBeanData.size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.home_recycler_item_three;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                // The row runs from 0 to size minus 1 within the only section, so it indexes
                // homeBeanData directly.
                HomeBean tmpBean = homeBeanData.get(indexPath.getRow());
                ((TextView) holder.itemView.findViewById(R.id.show_title)).setText(tmpBean.getTitle());
                ((ImageView) holder.itemView.findViewById(R.id.show_img)).setImageResource(tmpBean.getImage());
            }
        });
        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                // A single section means exactly one header and one footer around the grid.
                return 1;
            }
        });
        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                return R.layout.home1_recycler_top;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder holder) {
                // Kept so the balance response, which arrives asynchronously, can write into this
                // header.
                headHolder = holder;
                holder.getView(R.id.show_add).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {


                        AddCardActivity.actionStart(getActivity());
                    }
                });
                holder.getView(R.id.space2).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {

                        RechargeBalActivity.actionStart(getActivity());
                    }
                });
                holder.getView(R.id.space3).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {

                        // Opens the transaction records with the Type_Fenruns type, matching the
                        // show_sub figure filled from user_fenruns.
                        TransRecordActivity.actionStart(getActivity(), TransRecordActivity.Type_Fenruns);
                    }
                });

            }
        });
        incrementAdapter.setIncrementFoot(new IncrementAdapter.IncrementFoot() {
            @Override
            public Integer sectionFootLayoutForSection(Integer section) {

                return R.layout.layout_home1_recycler_footer;
            }

            @Override
            public void willDisplayFoot(Integer section, IncrementHolder holder) {
                // The banner is set up only on the first foot display of each view. Later binds
                // reuse the same instance, so its image list is not reset by scrolling.
                if (mBanner == null) {
                    mBanner = (Banner) holder.getView(R.id.banner);
                    // Pictures rotate every 3000 ms. If the banner response has not arrived yet,
                    // the list is still empty here and is filled in place later.
                    mBanner.setImageLoader(new PicassoImageLoader()).setDelayTime(3000).setImages(bannerImglist).start();
                    Log.e("2019", "branner1");
                }

            }
        });
        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {
                // Rows 0 to 4, 6 and 7 each have an action. Row 5, and any other row, falls to the
                // default toast. The case order does not matter.
                switch (indexPath.getRow()) {
                    case 0:
                        VertifiedActivity.actionStart(getActivity());
                        break;
                    case 1:
                        ApplyActivity.actionStart(getActivity());
                        break;
                    case 2:
                        // The POS tile does not open an activity directly. It first checks the
                        // server-side status, which decides the destination.
                        checkApplyStatus(getActivity());
                        break;

                    case 6:
                        WebUrlActivity.actionStart(getActivity(), "一键办卡", "http://card.example/touch/?from=timeline&isappinstalled=0");
                        break;
                    case 3:
                        DesignActivity.actionStart(getActivity());
                        break;

                    case 7:
                        // Row 7 is the last tile, the icon_more_gray one, and opens FullActivity
                        // through a plain Intent.
                        startActivity(new Intent(getActivity(), FullActivity.class));
                        break;
                    case 4:
                        InformationActivity.actionStart(getActivity());
                        break;
                    default:
                        Toast.makeText(BaseApplication.getContext(), "未开放",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        // Four columns, so the eight tiles fill two full rows.
        GridLayoutManager layoutManger = new GridLayoutManager(getActivity(), 4);
        // Grid items (type 3) take one column, heads and foots span the full row
        layoutManger.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Heads and foots get the whole width of 4. Each item gets 1, so four items share
                // a row.
                Integer spanSize = 4;
                if (incrementAdapter.getTypePlaceList().get(position).getType() == IncrementAdapter.TYPE_ITEM) {
                    spanSize = 1;
                }

                return spanSize;
            }
        });
        recyclerView.setLayoutManager(layoutManger);
        recyclerView.setAdapter(incrementAdapter);
        // Called after the adapter is attached, so the RecyclerView builds the header, the eight
        // tiles and the footer at once.
        incrementAdapter.notifyAllDataSetChanged();

    }

    private void requestBalance() {
        // Without a network, neither request is made. The header keeps its layout text and the
        // banner stays empty.
        if (!StateUtil.isNetworkAvailable()) {
            return;
        }
        // One helper serves both the balance request and the banner request below.
        RequestHelper requestHelper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));

        // The balance request. Its onError is empty, so on failure the header values stay
        // unchanged without any notice.
        requestHelper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_balance))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TopBean topBean) {

                        if (headHolder != null) {
                            // optString returns an empty string for a missing key, so an absent
                            // field blanks that label instead of throwing.
                            headHolder.setText(R.id.show_money, topBean.getResponse().optJSONObject("respData").optString("user_balance"));
                            headHolder.setText(R.id.show_sub, topBean.getResponse().optJSONObject("respData").optString("user_fenruns"));
                        }

                    }
                });

        // The banner endpoint takes the same user id and key, but as a map rather than as separate
        // arguments.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", BaseApplication.getUser_id());
        map.put("key", BaseApplication.getKey());

        requestHelper.getRequestApi().requestBanner(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike the balance request, a banner failure is shown to the user as a
                        // toast with the exception message.
                        Toast.makeText(BaseApplication.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        // The banner update is also gated on headHolder even though it fills the
                        // footer, so a reply that arrives before the header has bound is ignored.
                        if (headHolder != null) {
                            JSONObject response = topBean.getResponse();
                            Log.e("test_banner", "onNext: " + response.toString());
                            try {
                                // The pictures sit under respData, then app_pic, then homePagePic.
                                // A missing level throws JSONException before the clear below, so
                                // the previous list is kept.
                                JSONArray homePagePic = response.getJSONObject("respData").getJSONObject("app_pic").getJSONArray("homePagePic");
                                bannerImglist.clear();
                                for (int i = 0; i < homePagePic.length(); i++) {
                                    Log.e("test_banner", "onNext: " + RequestHelper.gainBaseUri() + homePagePic.get(i));
                                    // Each entry is a path relative to the request base, so
                                    // "x.png" becomes gainBaseUri() + "x.png". The list is
                                    // cleared first, so it holds this answer's URLs alone.
                                    bannerImglist.add(RequestHelper.gainBaseUri() + homePagePic.get(i));
                                }

                                // If the footer has not bound yet, the filled list is picked up
                                // later by willDisplayFoot, since it holds the same instance.
                                if (mBanner != null) {
                                    mBanner.setImageLoader(new PicassoImageLoader()).setDelayTime(3000).setImages(bannerImglist).start();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

    }

    /**
     * Shows a progress HUD, asks the server for the POS application status, and routes on
     * tua_status. Both callbacks dismiss the HUD before doing anything else.
     */
    private void checkApplyStatus(final Activity context) {
        if (!StateUtil.isNetworkAvailable()) {
            // With no network it shows the same timeout toast used for request errors, and no HUD
            // is shown.
            Toast.makeText(BaseApplication.getContext(), "连接超时",
                    Toast.LENGTH_SHORT).show();
            return;
        }


        RemindUtil.remindHUD(context);

        RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), context.getString(R.string.slink_check_apply_status))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                        Toast.makeText(BaseApplication.getContext(), "连接超时",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        Log.e("2018", "申请POS->" + topBean.getResponse().toString());
                        // Only respCode "0000" is routed. Any other code shows the server's
                        // message instead.
                        if (topBean.getResponse().optString("respCode").equals("0000")) {
                            // optInt returns 0 when tua_status is absent, which leads to the
                            // PosApplyActivity branch.
                            int tua_status = topBean.getResponse().optJSONObject("respData").optInt("tua_status");
                            topBean.getResponse().optJSONObject("respData").optString("VIP_status");
                            topBean.getResponse().optJSONObject("respData").optString("identify_status");
                            // The real name is stored before routing, so every destination opened
                            // below can read it.
                            DataUtil.setMess(topBean.getResponse().optJSONObject("respData").optString("truename"));

                            // For example, 1 opens the audit page, 4 only shows a toast, -1 asks
                            // the user to upgrade first, and any value not listed opens the
                            // Apply_Finish page.
                            switch (tua_status) {
                                case 0:
                                    PosApplyActivity.actionStart(context);
                                    break;
                                case -1:
                                    // Passes true, so the dialog's OK button leads to
                                    // MemUpgradeActivity.
                                    showDialog(getActivity(), "请先升级落地POS", true);
                                    break;
                                case 1:
                                    SimpleShowActivity.actionStart(context, SimpleShowActivity.Apply_Audit, "申请开通POS");
                                    break;
                                case 2:
                                    SimpleShowActivity.actionStart(context, SimpleShowActivity.Apply_Data_Success, "申请开通POS");
                                    break;
                                case 3:
                                    SimpleShowActivity.actionStart(context, SimpleShowActivity.Apply_Data_Fail, "申请开通POS");
                                    break;
                                case 4:
                                    Toast.makeText(BaseApplication.getContext(), "审核关闭，不允许申请",
                                            Toast.LENGTH_SHORT).show();
                                    break;
                                case 5:
                                    SimpleShowActivity.actionStart(context, SimpleShowActivity.Apply_Mail, "申请开通POS");
                                    break;
                                case 6:
                                    SimpleShowActivity.actionStart(context, SimpleShowActivity.Apply_Image_Submit, "申请开通POS");
                                    break;
                                case 7:
                                    SimpleShowActivity.actionStart(context, SimpleShowActivity.Apply_POS_Success, "申请开通POS");
                                    break;
                                // 61 shows the same page as 7.
                                case 61:
                                    SimpleShowActivity.actionStart(context, SimpleShowActivity.Apply_POS_Success, "申请开通POS");
                                    break;
                                case 62:
                                    // Case 62 builds its Intent by hand so that the server's
                                    // tua_content goes in as the "message" extra instead of the
                                    // fixed title used by the other cases.
                                    Intent intent = new Intent(context, SimpleShowActivity.class);
                                    intent.putExtra("type", SimpleShowActivity.Apply_Image_Fail);
                                    intent.putExtra("message", topBean.getResponse().optJSONObject("respData").optString("tua_content"));
                                    context.startActivity(intent);
                            break;
                                default:
                                    SimpleShowActivity.actionStart(context, SimpleShowActivity.Apply_Finish, "申请开通POS");

                            }


                        } else {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }


    /**
     * With isPos true, the OK button opens MemUpgradeActivity and the dialog stays cancelable.
     * With isPos false, the dialog cannot be cancelled and OK only closes it.
     */
    public void showDialog(Activity activity, String text, boolean isPos) {
        // A new dialog is created on each call. The message and buttons are set before show.
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setMessage(text);
        if (isPos) {

            commonDialog.setOKText("前往");
            commonDialog.setOnOKListener(new CommonDialog.OnOKListener() {
                @Override
                public void onOK() {
                    // Uses the fragment's current activity, not the activity argument passed to
                    // showDialog.
                    MemUpgradeActivity.actionStart(getActivity());
                }
            });
        } else {
            commonDialog.setCanCancel(false);
            commonDialog.setOKText("关闭");
        }
        // Shown through this fragment's FragmentManager with the tag "HomeFragment".
        commonDialog.show(getFragmentManager(), "HomeFragment");


    }


}
