/*
 * Shows a paged, pull-to-refresh list of DesignBean plan rows, filtered by the design_type and
 * index_type arguments, and lets the user adjust, mark or delete rows from row buttons and a swipe
 * menu. requestData fetches a page on an IO thread, handles the reply on the main thread and fills
 * designBeans, the one list the adapter renders. Delete and mark actions do not edit that list
 * directly: after the server reports success they post a PosAdjustEvent, which the fragment's own
 * subscriber applies through deleteData or tagData. The first load is not started when the view is
 * created; it waits for an EventBusBean from DesignSubFragment whose two type values match this
 * fragment's and which arrives while the list is still empty.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ct.incrementadapter.IncrementAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.DesignBean;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.common.event.PosAdjustEvent;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.AdjustActivity;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.ResUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DesignNewFragment extends Fragment {
  private static final int replace_store = 1;
  /**
   * The same list instance is handed to the adapter, so every change here must be followed by
   * notifyDataSetChanged, and adapter positions are used directly as indexes into it.
   */
  private List<DesignBean> designBeans = new ArrayList<>();
  private SmartRefreshLayout mSmartRefreshLayout;
  private IncrementAdapter incrementAdapter;
  private DesignBean selectBean;
  //传入值
  private int designType;
  /**
   * Read from the "index_type" argument; 0, 1 and 2 send is_pos "10", "11" and "Others", and any
   * other value sends no is_pos filter.
   */
  private int indexType;
  private ImageView imageView;
  //临时变量
  private View loadView;
  //分页处理
  private int currentPage = 1;
  /**
   * Total page count reported by the server as "count_page"; it stays -1 until the first
   * successful response.
   */
  private int sumPage = -1;
  /**
   * Sent as "num", and also used as the row count below which load-more is ended.
   */
  private int mPageSize = 30;
  /**
   * Request code passed when AdjustActivity is started from a row's state label.
   */
  private final int RESULT_CODE =  10001;
  public DesignNewFragment() {
  }

  private View contentView;
  private InnerPlanRecyclerViewAdapter mRecyclerViewAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Only the view and its listeners are set up here; no data is requested until onAcceptEvent or
    // a pull-to-refresh asks for it.
    contentView = inflater.inflate(R.layout.fragment_design_new, container, false);
    initBasicData();
    return contentView;
  }

  private void initBasicData() {
    // Paired with the unregister in onDestroy; done once even when the view is recreated.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    loadView = contentView.findViewById(R.id.show_load);
    imageView = contentView.findViewById(R.id.show_img);
    // getArguments() must not be null; a missing key reads as 0, which means the today link and
    // the is_pos "10" filter.
    designType = getArguments().getInt("design_type");
    indexType = getArguments().getInt("index_type");
    mSmartRefreshLayout = contentView.findViewById(R.id.smart_refresh_layout);
    mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
    // Pull-to-refresh always reloads from page 1 and replaces the whole list.
    mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshlayout) {
        Log.e("2018","下拉刷新");
        requestData(true);
      }
    });

    SwipeMenuRecyclerView recyclerView = contentView.findViewById(R.id.show_recycler);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    SwipeMenuCreator creator = new SwipeMenuCreator() {
      @Override
      public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
        // Only rows of item type 1001 get a swipe menu, holding a single red delete item; rows of
        // types 1002 and 1003 get none.
        if (viewType == 1001){
          int width = getResources().getDimensionPixelSize(R.dimen.album_dp_80);
          // 1. MATCH_PARENT 自适应高度，保持和内容一样高；也可以指定菜单具体高度，也可以用WRAP_CONTENT。
          // 2. 指定具体的高，比如80;
          // 3. WRAP_CONTENT，自身高度，不推荐;
          SwipeMenuItem deleteMenuItem = new SwipeMenuItem(getActivity()).setText("删除");
          deleteMenuItem.setTextSize(16);
          deleteMenuItem.setWidth(width);
          deleteMenuItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
          deleteMenuItem.setBackgroundColor(Color.parseColor("#FF0000"));
          deleteMenuItem.setTextColor(Color.parseColor("#FFFFFF"));
          swipeRightMenu.addMenuItem(deleteMenuItem); // 在Item右侧添加一个菜单。
        }
      }
    };
    recyclerView.setSwipeMenuCreator(creator);
    recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
      @Override
      public void onItemClick(SwipeMenuBridge menuBridge) {
        menuBridge.closeMenu();
        // Used as a direct index into designBeans; menuPosition is the index of the tapped item
        // within the swipe menu.
        int adapterPosition = menuBridge.getAdapterPosition();
        int menuPosition = menuBridge.getPosition();
        // "xiaofei" rows are deleted whatever menu item was tapped; for "huankuan" rows item 0
        // marks the row through setTag and item 1 deletes it, and any other done_type does
        // nothing.
        if (designBeans.get(adapterPosition).getDone_type().equals("xiaofei")){
          DesignNewFragment.this.deleteItem(adapterPosition);
        }else if (designBeans.get(adapterPosition).getDone_type().equals("huankuan")){
          switch (menuPosition) {
            case 0: {
              setTag(designBeans.get(adapterPosition));
            }
            break;
            case 1: {
              DesignNewFragment.this.deleteItem(adapterPosition);
            }
            break;
          }
        }
      }
    });
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adds a 12-pixel gap above every row.
        outRect.top = 12;
      }
    });
    mRecyclerViewAdapter = new InnerPlanRecyclerViewAdapter(designBeans);
    // Load-more asks for the next page without clearing, so its rows are appended.
    mRecyclerViewAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
      @Override
      public void onLoadMoreRequested() {
        DesignNewFragment.this.requestData(false);
      }
    },recyclerView);
    mRecyclerViewAdapter.disableLoadMoreIfNotFullPage();
    mRecyclerViewAdapter.setEnableLoadMore(true);
    mRecyclerViewAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
      @Override
      public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()){
          case R.id.show_state:
            // Only rows with is_pos "11" and operation "0", whose label reads "调整 >", open
            // AdjustActivity; DesignBean must implement Serializable or the cast throws.
            if(designBeans.get(position).getIs_pos().equals("11") && designBeans.get(position).getOperation().equals("0")) {
              Intent intent = new Intent(getActivity(), AdjustActivity.class);
              intent.putExtra("type", designBeans.get(position).getDone_type());
              intent.putExtra("intent", true);
              intent.putExtra("bean", (Serializable) designBeans.get(position));
              startActivityForResult(intent, RESULT_CODE);
            }
            break;
          case R.id.text_view_tag:
            //提示
            DesignNewFragment.this.setTag(designBeans.get(position));
            break;
        }
      }
    });
    recyclerView.setAdapter(mRecyclerViewAdapter);
  }

  /**
   * 当成功后设置标签
   */
  private void setTag(DesignBean bean) {
    //type -> xiaofei/huankuan
    boolean isTaggable = bean.getDone_type().equals("huankuan") && bean.getOperation().equals("0") && bean.getIs_pos().equals("11");
    // The same three conditions control whether setDataWithBean shows text_view_tag, so the mark
    // dialog is reachable only from rows that display the button; when they fail, or when the
    // network is unavailable, nothing is shown.
    if (isTaggable) {
      if (StateUtil.isNetworkAvailable()) {
        new AlertDialog.Builder(getActivity()).setTitle("标记交易成功").setMessage("如此次笔交易已经还款成功，请进行标记交易成功").setPositiveButton("标记", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            //提交标记接口
            Map<String, String> param = new HashMap<>();
            param.put("auto_planning_id", bean.getId());
            param.put("version", BaseApplication.getVersion());
            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            // The request runs on an IO thread and its callbacks run on the main thread, so the
            // Toast and the EventBus post happen on the UI thread.
            helper.getRequestApi().requestCommon(getString(R.string.slink_do_huankuan_pos), param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
              @Override
              public void onCompleted() {

              }

              @Override
              public void onError(Throwable e) {
                RemindUtil.dismiss();
                Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
              }

              @Override
              public void onNext(TopBean topBean) {
                RemindUtil.dismiss();
                // Code 1 means success; the "tag" event returns to onPosAdjustEvent, which calls
                // tagData to set operation "1", so the row then reads "已操作" and its mark button is
                // hidden. The server message is shown whether or not the call succeeded.
                if (topBean.getCode() == 1) {
                  PosAdjustEvent event = new PosAdjustEvent();
                  event.setEvent("tag");
                  event.setObj(bean);
                  //修改UI
                  EventBus.getDefault().post(event);
                }
                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
              }
            });
          }
        }).setNegativeButton("取消", null).show();
      }
    }
  }

  //数据设置
  private void setDataWithBean(DesignBean bean, BaseViewHolder holder) {
    // Maps the operation code to a label and color, for example "0" with is_pos "11" gives "调整 >"
    // in colorPrimary, "0" with another is_pos gives "未操作", "5" gives a failure label in
    // color_unusual, and an unknown code gives an empty label in colorPrimary.
    String oprate;
    int color_state;
    switch (bean.getOperation()) {
      case "0": {
        if("11".equals(bean.getIs_pos())){
          oprate = "调整 >";
        }else {
          oprate = "未操作";
        }
        color_state = getResources().getColor(R.color.colorPrimary);
      }
      break;
      case "1": {
        oprate = "已操作";
        color_state = getResources().getColor(R.color.color_normal);
      }
      break;
      case "2":{
        oprate = "提现成功";
        color_state = getResources().getColor(R.color.color_normal);
      }
      break;
      case "3": {
        oprate = "正在受理(代付)";
        color_state = getResources().getColor(R.color.colorPrimary);
      }
      break;
      case "4": {
        oprate = "受理成功(代付)";
        color_state = getResources().getColor(R.color.color_normal);
      }
      break;
      case "5": {
        oprate = "受理失败(代付)";
        color_state = getResources().getColor(R.color.color_unusual);
      }
      break;
      case "6": {
        oprate = "交易失败";
        color_state = getResources().getColor(R.color.color_unusual);
      }
      break;
      case "7":{
        oprate = "交易关闭";
        color_state = getResources().getColor(R.color.color_unusual);
      }
        break;
      case "8":{
        oprate = "交易处理中";
        color_state = getResources().getColor(R.color.colorPrimary);
      }
        break;
      default: {
        oprate = "";
        color_state = getResources().getColor(R.color.colorPrimary);
      }
    }
    //设置美化
    String time;
    // Only designType 1 shows the date as well as the time; any other value shows just hours and
    // minutes.
    if (designType == 1) {
      //设计
      time = TimeUtil.format("yyyy-MM-dd HH:mm", bean.getAdd_time());
    }else {
      //今日
      time = TimeUtil.format("HH:mm", bean.getAdd_time());
    }
    holder.setText(R.id.show_state, oprate);
    ((TextView) holder.getView(R.id.show_state)).setTextColor(color_state);
    holder.setText(R.id.show_money, bean.getAmount());
    // is_pos picks the badge text and fills the badge's background, which must be a
    // GradientDrawable or the cast throws; an is_pos other than "11", "10" or "Others" leaves the
    // badge as it was.
    if (bean.getIs_pos().equals("11")){
      holder.setText(R.id.show_type,"POS");
      ((GradientDrawable)holder.getView(R.id.show_type).getBackground()).setColor(Color.parseColor("#F5A623"));
      //只有两个条件都满足,才显示标记按钮
      if ("0".equals(bean.getOperation()) && bean.getDone_type().equals("huankuan")) {
        holder.getView(R.id.text_view_tag).setVisibility(View.VISIBLE);
      }else {
        holder.getView(R.id.text_view_tag).setVisibility(View.GONE);
      }
    }else if (bean.getIs_pos().equals("10")){
      holder.setText(R.id.show_type,"自动");
      ((GradientDrawable)holder.getView(R.id.show_type).getBackground()).setColor(Color.parseColor("#4A90E2"));
    }else if(bean.getIs_pos().equals("Others")){
      holder.setText(R.id.show_type,"其他");
      ((GradientDrawable)holder.getView(R.id.show_type).getBackground()).setColor(Color.parseColor("#7ED321"));
    }
    SpannableStringBuilder ssb;
    // "huankuan" rows always hide the store line; other rows show it only for is_pos "11", with
    // "-" when there is no business.
    if(bean.getDone_type().equals("huankuan")) {
      // 还款
      holder.getView(R.id.show_store).setVisibility(View.GONE);
      holder.setImageResource(R.id.show_img, R.drawable.icon_back_no);
      // Bank card name in black with a fixed prefix, followed by the card number in grey.
      ssb = ResUtil.foregroundColor("还款 - " + bean.getBankcard_name(), Color.BLACK).append(ResUtil.foregroundColor(bean.getBcard_num(), Color.parseColor("#666666")));
      ((TextView) holder.getView(R.id.show_mess)).setText(ssb);
      holder.setText(R.id.show_time, time);
    } else {
      //消费
      holder.getView(R.id.show_store).setVisibility(View.VISIBLE);
      if (bean.getIs_pos().equals("11")) {
        if(bean.getBusiness() != null) {
          holder.setText(R.id.show_store, bean.getBusiness().getName());
        }else {
          holder.setText(R.id.show_store,"-");
        }
      }else {
        holder.getView(R.id.show_store).setVisibility(View.GONE);
      }
      holder.setImageResource(R.id.show_img, R.drawable.icon_pay_no);
      ssb = ResUtil.foregroundColor("消费 - " + bean.getBankcard_name(), Color.BLACK).append(ResUtil.foregroundColor(bean.getBcard_num(), Color.parseColor("#666666")));
      ((TextView) holder.getView(R.id.show_mess)).setText(ssb);
      holder.setText(R.id.show_time, time);
    }
  }

  /**
   * All three item types use the same layout; the type numbers matter only to the swipe menu
   * creator, which gives a menu to type 1001 alone.
   */
  class InnerPlanRecyclerViewAdapter extends BaseMultiItemQuickAdapter<DesignBean,BaseViewHolder> {

    //多布局
    public static final int DIMMS_DELETE = 0;
    public static final int SHOW_DELETE = 1;

    private List<DesignBean> data = new ArrayList<>();

    public InnerPlanRecyclerViewAdapter(List<DesignBean> data) {
      super(data);
      addItemType(1001, R.layout.design_pos_recycler_item);
      addItemType(1002, R.layout.design_pos_recycler_item);
      addItemType(1003, R.layout.design_pos_recycler_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, DesignBean item) {
      // The two registered child views deliver their taps to the OnItemChildClickListener set in
      // initBasicData.
      setDataWithBean(item,helper);
      helper
          .addOnClickListener(R.id.text_view_tag)
          .addOnClickListener(R.id.show_state);
      }
  }

  //网络请求数据
  private void requestData(final boolean clear) {
    // clear true restarts at page 1 and replaces the list; clear false asks for currentPage and
    // appends to the list.
    RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, DesignBean.class));
    String link;
    if (designType == 0) {
      link = getString(R.string.slink_data_today);
    } else {
      link = getString(R.string.slink_data_design);
    }
    // Resetting before the parameters are built makes the refresh request ask for page 1.
    if (clear) {
      currentPage = 1;
    }
    Map<String, String> param = new HashMap<>();
    param.put("num", "" + mPageSize);
    param.put("page", "" + currentPage);
    if (indexType == 0) {
      param.put("is_pos", "10");
    } else if (indexType == 1) {
      param.put("is_pos", "11");
    } else if (indexType == 2) {
      param.put("is_pos", "Others");
    }
    helper.getRequestApi().requestCommon(link, param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
      @Override
      public void onCompleted() {
      }

      @Override
      public void onError(Throwable e) {
        // The loading view is hidden on either outcome; a failed refresh closes the header as
        // failed, and a failed load-more lets the adapter offer a retry.
        loadView.setVisibility(View.GONE);
        if (clear) {
          mSmartRefreshLayout.finishRefresh(false);
        } else {
          mRecyclerViewAdapter.loadMoreFail();
        }
        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onNext(TopBean topBean) {
        loadView.setVisibility(View.GONE);
        // A successful transport always closes the refresh header as successful, even when the
        // server code is not 1.
        if (clear) {
          mSmartRefreshLayout.finishRefresh(true);
        }
        if (topBean.getCode() == 1) {
          sumPage = topBean.getResponse().optInt("count_page");
          Log.e("2018","sumPage-->"+sumPage);
          if (clear) {
            designBeans.clear();
          }
          List<DesignBean> tmpList = topBean.getData();
          Log.e("2018","size->"+tmpList.size());
          designBeans.addAll(tmpList);
          mRecyclerViewAdapter.notifyDataSetChanged();
          // Example with mPageSize 30 and count_page 3: after page 1 the list holds 30 rows and 1
          // != 3, so load-more stays open; after page 3, currentPage equals sumPage and load-more
          // is ended. A first page of 20 rows ends it at once, because 20 < 30. currentPage is
          // raised only after this check.
          if (designBeans.size() >= mPageSize && currentPage != sumPage) {
            mRecyclerViewAdapter.loadMoreComplete();
          } else {
            mRecyclerViewAdapter.loadMoreEnd();
          }
          currentPage++;
        } else {
          // Any code other than 1 empties the list, on load-more as well as on refresh.
          designBeans.clear();
          mRecyclerViewAdapter.notifyDataSetChanged();
          mRecyclerViewAdapter.loadMoreFail();
        }
        // The empty-state image is shown whenever no rows remain after a response.
        imageView.setVisibility(designBeans.size() == 0 ? View.VISIBLE : View.GONE);
      }
    });
  }

  //删除计划事件
  public void deleteItem(final int position) {
    // The progress indicator stays up until one of the callbacks dismisses it.
    RemindUtil.remindHUD(getActivity());
    Map<String, String> param = new HashMap<>();
    param.put("auto_planning_id", designBeans.get(position).getId());
    param.put("version", BaseApplication.getVersion());
    RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, DesignBean.class));
    helper.getRequestApi().requestCommon(getString(R.string.slink_del_planning), param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {
        RemindUtil.dismiss();
        Toast.makeText(BaseApplication.getContext(), "连接失败", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onNext(TopBean topBean) {
        RemindUtil.dismiss();
        // On success the row is not removed here; the posted "delete" event reaches
        // onPosAdjustEvent, which removes it through deleteData.
        if (topBean.getCode() == 1) {
          PosAdjustEvent event = new PosAdjustEvent();
          event.setEvent("delete");
          event.setObj(designBeans.get(position));
          //修改UI
          EventBus.getDefault().post(event);
        }
        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * 更新还款数据
   * @param id
   * @param money
   */
  public void updateHKLocationData(String id,String money) {
    // Every row whose id matches gets the new amount, and the adapter is refreshed once after the
    // loop.
    for (int i = 0; i < designBeans.size(); i++) {
      if (designBeans.get(i).getId().equals(id)) {
        designBeans.get(i).setAmount(money);
      }
    }
    mRecyclerViewAdapter.notifyDataSetChanged();
  }

  /**
   * 更新消费数据
   * @param id
   * @param money
   */
  public void updateXFLocationData(String id, String money, String businessName) {
    // Changes the amount and, when a business is present, its name, on every row with the matching
    // id.
    for (int i = 0; i < designBeans.size(); i++) {
      if (designBeans.get(i).getId().equals(id)) {
        designBeans.get(i).setAmount(money);
        // A row without a business keeps showing "-" for its store.
        if (designBeans.get(i).getBusiness() != null) {
          designBeans.get(i).getBusiness().setName(businessName);
        }
      }
    }
    mRecyclerViewAdapter.notifyDataSetChanged();
  }

  /**
   * 删除数据
   */
  public void deleteData(DesignBean bean) {
    // Rows are matched by id, so the bean passed in need not be the same instance held in the
    // list.
    for (int i = 0; i < designBeans.size(); i++) {
      if (designBeans.get(i).getId().equals(bean.getId())) {
        designBeans.remove(i);
        mRecyclerViewAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * 标记交易成功
   */
  public void tagData(DesignBean bean) {
    // Setting operation "1" makes the row read "已操作" in color_normal, hides its mark button and
    // stops its state label from opening AdjustActivity.
    for (int i = 0; i < designBeans.size(); i++) {
      if (designBeans.get(i).getId().equals(bean.getId())) {
        designBeans.get(i).setOperation("1");
        mRecyclerViewAdapter.notifyDataSetChanged();
      }
    }
  }

  //刷新数据 --> 是否当前删除
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPosAdjustEvent(PosAdjustEvent event) {
    // Delivered on the main thread, so list changes and adapter refreshes happen on the UI thread;
    // "update" events go by type, "huankuan" changing the amount only and "xiaofei" also the
    // business name, while any other type is ignored.
    if (event.getEvent() == "tag") {
      tagData((DesignBean) event.getObj());
    } else if (event.getEvent() == "delete") {
      deleteData((DesignBean) event.getObj());
    } else if (event.getEvent() == "update") {
      if ("huankuan".equals(event.getType())) {
        updateHKLocationData(event.getId(),event.getMoney());
      } else if ("xiaofei".equals(event.getType())) {
        updateXFLocationData(event.getId(),event.getMoney(),event.getBusinessName());
      }
    }
  }

  //刷新数据
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAcceptEvent(EventBusBean bean) {
    // Only events sent from DesignSubFragment and addressed to this class are handled; the object
    // must be a Map holding both "design_type" and "index_type", since a missing key fails when it
    // is unboxed for the comparison.
    if (bean.getFrom().equals(DesignSubFragment.class.getName()) && bean.getCla().equals(DesignNewFragment.class.getName())) {
      if (bean.getObject() != null) {
        Map<String, Integer> param = (Map<String, Integer>) bean.getObject();
        if (param.get("design_type") == designType && param.get("index_type") == indexType) {
          //第一次进入
          if (designBeans.size() == 0) {
            requestData(true);
          }
        }
      }
    }
  }

  @Override
  public void onDestroy() {
    // Pairs with the registration in initBasicData, so the fragment stops receiving events after
    // it is destroyed.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
}
