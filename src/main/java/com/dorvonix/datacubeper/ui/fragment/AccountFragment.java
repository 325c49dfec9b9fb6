/*
 * Shows the user's cards in a RecyclerView below a summary header, and lets the user add a card,
 * open a card's bill, start a plan, expand a row, delete a card by long press, and upload an
 * avatar. Each onResume shows the loading view and calls requestData. That method fetches the
 * cards, puts the plannable ones first, refreshes the adapter and then calls requestTodayData to
 * fill the header counts and the avatar. Every adapter callback reads the shared topCardBean, so
 * replacing its data and calling notifyAllDataSetChanged is how each list change reaches the
 * screen. A photo-picker result leads to takeSuccess and then to an upload of the shared avatar
 * file. EventBus events addressed to this class either reload the list or open the add-card
 * screen.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.jph.takephoto.app.TakePhotoFragment;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.CardBean;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.HttpParameterBuilder;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.AddCardActivity;
import com.dorvonix.datacubeper.ui.activity.BillActivity;
import com.dorvonix.datacubeper.ui.activity.DesignActivity;
import com.dorvonix.datacubeper.ui.activity.DesignSureActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.ResUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AccountFragment extends TakePhotoFragment {

    /**
     * Built in initBasicData each time the view is created. Its callbacks read topCardBean on
     * every bind, so notifyAllDataSetChanged is the only refresh step the rest of the fragment
     * needs.
     */
    private IncrementAdapter incrementAdapter;
    private View contentView;
    /**
     * Assigned when the header row is bound in willDisplayHead. requestTodayData writes the
     * summary counts through it, so the header has to be bound before that method runs.
     */
    private IncrementHolder headHolder;
    private View loadView;
    //数据
    private TopBean<CardBean> topCardBean = new TopBean<>();
    //请求，onDestroy时取消
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Keeps only the latest avatar upload so that onDestroy can cancel it. Each new upload
     * replaces the reference.
     */
    private Call<TopBean> uploadCall;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //初始化视图
        contentView = inflater.inflate(R.layout.fragment_account, container, false);
        initBasicData();
        incrementEvent();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //关则应用后重新进入刷新操作
        loadView.setVisibility(View.VISIBLE);
        // onResume runs after onCreateView, so loadView and incrementAdapter already exist here.
        // The reload therefore happens on the first display as well as on each return to the
        // fragment.
        requestData();
    }

    private void incrementEvent() {
        //添加卡片
        contentView.findViewById(R.id.show_add).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                AddCardActivity.actionStart(getActivity());
            }
        });

        contentView.findViewById(R.id.show_img).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {

                // The avatar dialog offers a camera capture or a document pick. Each choice closes
                // the dialog first and sends its crop to the same avatar file that
                // upLoadImageEvent uploads later.
                View codeView = LayoutInflater.from(getActivity()).inflate(R.layout.upload_img_dialog_layout, null);
                final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                dialog.setContentView(codeView);
                dialog.show();
                SizeUtil.setDialogAttribute(getActivity(), dialog, 0.9, 0);

                ((TextView) codeView.findViewById(R.id.show_title)).setText("我要上传头像");

                codeView.findViewById(R.id.show_take).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        dialog.dismiss();

                        final Uri imageUri = Uri.fromFile(getImageFile());
                        CropOptions.Builder builder = new CropOptions.Builder();
                        // Both branches ask TakePhoto to use its own cropper with a 50 by 50
                        // output, written to the URI of getImageFile().
                        builder.setOutputX(50).setOutputY(50).setWithOwnCrop(true);
                        getTakePhoto().onPickFromCaptureWithCrop(imageUri, builder.create());

                    }
                });
                codeView.findViewById(R.id.show_local).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        dialog.dismiss();

                        final Uri imageUri = Uri.fromFile(getImageFile());
                        CropOptions.Builder builder = new CropOptions.Builder();
                        builder.setOutputX(50).setOutputY(50).setWithOwnCrop(true);
                        getTakePhoto().onPickFromDocumentsWithCrop(imageUri, builder.create());

                    }
                });

            }
        });
    }

    /**
     * TakePhotoFragment calls this once the pick and the crop succeed. The result object is not
     * read: the upload reads getImageFile(), the URI that was handed to the crop.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        //上传操作
        upLoadImageEvent();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Failure and cancel only pass through to the base class, so no upload starts and this
        // fragment adds no message.
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    private File getImageFile() {
        // One fixed path at the external storage root is shared by the crop output, the upload and
        // the reload after success, so each new avatar overwrites the previous file.
        return new File(Environment.getExternalStorageDirectory(), "avatar.png");
    }

    private void upLoadImageEvent() {

        // Without a network the same timeout toast appears as for a failed call, and no request is
        // sent.
        if (StateUtil.isNetworkAvailable()) {

            RemindUtil.remindHUD(getActivity());

            // The multipart form carries the user id, the key and the avatar file itself.
            Map<String, RequestBody> map = HttpParameterBuilder.newBuilder()
                    .addParameter("user_id", BaseApplication.getUser_id())
                    .addParameter("key", BaseApplication.getKey())
                    .addParameter("avatar", getImageFile())
                    .bulider();

            RequestHelper requestHelper = new RequestHelper(false, false, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            Call<TopBean> call = requestHelper.getRequestApi().requestUploadAvatar(map);
            // Kept so that onDestroy can cancel the upload if it is still in flight.
            uploadCall = call;
            call.enqueue(new Callback<TopBean>() {
                @Override
                public void onResponse(Call<TopBean> call, Response<TopBean> response) {
                    RemindUtil.dismiss();
                    TopBean topBean = response.body();
                    // A non-success HTTP status has no body: it shows the same toast as a failure.
                    if (topBean == null) {
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                    // On code 1 the image view loads again from the local file with NO_CACHE, so
                    // Picasso does not reuse an older bitmap for the same path. The current
                    // drawable serves as the placeholder so the view is not blank while the image
                    // loads.
                    if (topBean.getCode() == 1 && contentView.findViewById(R.id.show_img) != null) {
                        ImageView showImg = (ImageView) contentView.findViewById(R.id.show_img);
                        Picasso.with(getActivity()).load(getImageFile()).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(showImg.getDrawable()).into(showImg);
                    }
                }

                @Override
                public void onFailure(Call<TopBean> call, Throwable t) {
                    RemindUtil.dismiss();
                    Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                }

            });

        } else {
            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * This is called from onCreateView, again each time the view is recreated. It registers with
     * EventBus only when not registered yet, and onDestroy unregisters.
     */
    private void initBasicData() {

        ((TextView) contentView.findViewById(R.id.show_title)).setText(getString(R.string.menu_account));

        //注册监听器
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        //开启菜单栏
        setHasOptionsMenu(true);

        // Shown by onResume, by a successful delete and by a type 0 event; hidden when the list
        // request finishes, whether it succeeds or fails.
        loadView = contentView.findViewById(R.id.show_load);

        //添加Recycler
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Has a single section, set below, whose row count is the size of the current data list in
        // topCardBean.
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                return topCardBean.getData().size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.account_recycler_item;
            }

            @Override
            public void willDisplayItem(final IndexPath indexPath, final IncrementHolder holder) {
                CardView layout = (CardView) holder.itemView.findViewById(R.id.show_layout);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
                lp.setMargins(SizeUtil.transRatio(15f / 2, 375), SizeUtil.transRatio(25f / 2, 375), SizeUtil.transRatio(15f / 2, 375), 0);
                // The row index points into the same list that requestData reorders, so rows
                // appear in that order, with plannable cards first.
                final CardBean item = topCardBean.getData().get(indexPath.getRow());

                // The plan button shows only for cards that can be planned. The expanded area
                // shows only while the card's unfolded flag is set.
                holder.getView(R.id.show_manager).setVisibility(item.isCan_planning() ? View.VISIBLE : View.GONE);
                holder.getView(R.id.show_full).setVisibility(item.isUnfolded() ? View.VISIBLE : View.GONE);

                holder.getView(R.id.show_manager).setBackground(ResUtil.createColorShapeStroke(Color.parseColor("#00000000"), 1, Color.parseColor("#0085ff"),
                        100, 100, 100, 100));
                //生成时间
                Calendar tmpCalendar = Calendar.getInstance();
                // The bill period runs from the bill day to one day before the same day of the
                // next month. For example, 03-15 gives 03-15 to 04-14, and 01-31 gives 01-31 to
                // 02-27 in a non-leap year, because adding a month clamps to 02-28.
                tmpCalendar.setTimeInMillis(item.getBill_day_date());
                String tmpCurr = TimeUtil.format("MM-dd", tmpCalendar.getTimeInMillis());
                tmpCalendar.add(Calendar.MONTH, 1);
                tmpCalendar.add(Calendar.DAY_OF_MONTH, -1);
                String tmpNext = TimeUtil.format("MM-dd", tmpCalendar.getTimeInMillis());
                //取尾号
                String tmpEndStr;
                // Takes the last four characters as the tail number, so "6222001234567890" shows
                // as [7890]. A number of four characters or fewer is shown whole.
                if (item.getBankcard_num().length() > 4) {
                    tmpEndStr = item.getBankcard_num().substring(item.getBankcard_num().length() - 4);
                } else {
                    tmpEndStr = item.getBankcard_num();
                }
                //生成天数
                String tmpDay;
                // The distance in days gets the statement-out suffix when isOver_repay is true and
                // the due suffix otherwise. For example, 5 becomes "5天出账" or "5天到期".
                if (item.isOver_repay()) {
                    tmpDay = item.getDistance_day() + "天出账";
                } else {
                    tmpDay = item.getDistance_day() + "天到期";
                }

                // The bank icon comes from DataUtil's map keyed by bank name and falls back to
                // bank_other when the name is missing from the map. Empty strings for the repay
                // amount and the fixed line show as "-".
                holder.setImageResource(R.id.imageView3, DataUtil.getBankIconMap().containsKey(item.getBankcard_name()) ? DataUtil.getBankIconMap().get(item.getBankcard_name()) : R.drawable.bank_other)
                        //尾号
                        .setText(R.id.show_mess, " [" + tmpEndStr + "]")
                        .setText(R.id.show_cover, item.isUnfolded() ? "收起" : "展开")
                        .setText(R.id.show_bank, item.getCardholder() + "-" + item.getBankcard_name())
                        .setText(R.id.show_money, item.getThissholdrepay().equals("") ? "-" : item.getThissholdrepay())
                        .setText(R.id.show_owe, "本期欠款：" + (item.getThissholdrepay().equals("") ? "-" : item.getThissholdrepay()))
                        .setText(R.id.show_back_no, "剩余未还：" + item.getSurplusrepay())
                        .setText(R.id.show_back, item.isRepay_status() ? "已经还清" : "应还金额")
                        .setText(R.id.show_repay, "账单周期：" + tmpCurr + " 至 " + tmpNext)
                        .setText(R.id.show_time, TimeUtil.format("MM-dd", item.getRepay_day_date()))
                        .setText(R.id.show_maturity, tmpDay)
                        .setText(R.id.show_fix_line, String.format(getString(R.string.fix_format), item.getFix_line().equals("") ? "-" : item.getFix_line()));

                // Reads the item again by row when the click happens, flips its unfolded flag and
                // redraws the whole list. The flag lives on the CardBean, so it belongs to the
                // list that requestData replaces.
                holder.itemView.findViewById(R.id.show_cover).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        CardBean t_item = topCardBean.getData().get(indexPath.getRow());
                        t_item.setUnfolded(!t_item.isUnfolded());
                        incrementAdapter.notifyAllDataSetChanged();
                    }
                });

                holder.getView(R.id.show_manager).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // Passes the CardBean at this row to the planning confirmation screen.
                        DesignSureActivity.actionStart(getActivity(), topCardBean.getData().get(indexPath.getRow()));
                    }
                });
            }


        });

        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                // A single section holds all cards. The header layout below is attached to that
                // section.
                return 1;
            }
        });

        //添加首部
        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                return R.layout.account_recycler_head;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder holder) {

                holder.getView(R.id.show_today).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // The header's "today" count button opens the plan design screen.
                        DesignActivity.actionStart(getActivity());
                    }
                });

                // Stores the bound header so that requestTodayData can write into it outside of a
                // bind.
                headHolder = holder;
            }
        });

        //添加条目选择
        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {

            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {
                // A tap on a row opens the bill screen for that card.
                BillActivity.actionStart(getActivity(), topCardBean.getData().get(indexPath.getRow()));
            }
        });

        //长按删除
        incrementAdapter.setIncrementItemLongSelect(new IncrementAdapter.IncrementItemLongSelect() {
            @Override
            public void didLongSelectItemIndexPath(final IndexPath indexPath) {
                // A long press opens a confirmation dialog. Only show_sure sends the delete
                // request; show_cancel just closes the dialog.
                View codeView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_card_dialog_layout, null);
                final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                dialog.setContentView(codeView);
                dialog.show();
                SizeUtil.setDialogAttribute(getActivity(), dialog, 0.9, 0);
                codeView.findViewById(R.id.show_sure).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        dialog.dismiss();
                        if (StateUtil.isNetworkAvailable()) {
                            RemindUtil.remindHUD(getActivity());
                            //删除
                            RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                            // The card id is read when the user taps confirm, using the row index
                            // the long press supplied, and is sent with the delete link string.
                            Observable<TopBean> mOb = requestHelper.getRequestApi().requestCard(topCardBean.getData().get(indexPath.getRow()).getId(), getString(R.string.slink_delete_card));
                            subscriptions.add(mOb.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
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
                                    Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                    // The server message is toasted in every case, but only code 1
                                    // shows the loading view and reloads the list.
                                    if (topBean.getCode() == 1) {
                                        loadView.setVisibility(View.VISIBLE);
                                        requestData();
                                    }
                                }
                            }));
                        } else {
                            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                codeView.findViewById(R.id.show_cancel).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
        });

        recyclerView.setAdapter(incrementAdapter);
        // The first notify runs with whatever topCardBean holds before any request. The real data
        // arrives through onResume.
        incrementAdapter.notifyAllDataSetChanged();
    }

    private void requestData() {
        // The list request passes an empty id with the card-data link. The converter is given
        // CardBean.class so that topBean.getData() holds CardBean items.
        RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Trans, CardBean.class));
        Observable<TopBean> mOb = requestHelper.getRequestApi().requestCard("", getString(R.string.slink_data_card));
        subscriptions.add(mOb.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On error the loading view is hidden and the list keeps its previous data.
                loadView.setVisibility(View.GONE);
                e.printStackTrace();
                Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(TopBean topBean) {
                // cards that can be planned come first
                List<CardBean> tmpListShow = new ArrayList<>();
                List<CardBean> tmpList = topBean.getData();
                // Two passes give a stable partition. For example, the server order A(no), B(yes),
                // C(yes), D(no) becomes B, C, A, D, and each group keeps its order.
                for (int i = 0; i < tmpList.size(); i++) {
                    if (tmpList.get(i).isCan_planning()) {
                        tmpListShow.add(tmpList.get(i));
                    }
                }
                for (int i = 0; i < tmpList.size(); i++) {
                    if (!tmpList.get(i).isCan_planning()) {
                        tmpListShow.add(tmpList.get(i));
                    }
                }
                topCardBean.setData(tmpListShow);
                incrementAdapter.notifyAllDataSetChanged();
                loadView.setVisibility(View.GONE);
                // Header counts are fetched only after a successful list load, so a failed list
                // request leaves the header as it was.
                requestTodayData();
            }
        }));
    }

    private void requestTodayData() {
        // Resets all four header cells to "-" before the request. An error leaves them at "-",
        // because onError does nothing.
        headHolder.setText(R.id.show_today, "-\n今日操作");
        headHolder.setText(R.id.show_mess, "-\n卡片数");
        headHolder.setText(R.id.show_back_yes, "-\n已还清");
        headHolder.setText(R.id.show_back_no, "-\n未还款");
        RequestHelper requestHelper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        // Sends the user id and key with the today-count link. The single converter leaves the raw
        // response available through getResponse().
        Observable<TopBean> mOb = requestHelper.getRequestApi().requestMess(BaseApplication.getUser_id()
                , BaseApplication.getKey(), getString(R.string.slink_today_count));
        subscriptions.add(mOb.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(TopBean topBean) {
                // Reads every summary field from the respData object of the raw JSON response.
                JSONObject message = topBean.getResponse().optJSONObject("respData");
                headHolder.setText(R.id.show_today, message.optString("today_planing_count") + "\n今日操作");
                headHolder.setText(R.id.show_mess, message.optString("card_count") + "\n卡片数");
                headHolder.setText(R.id.show_back_yes, message.optString("huangqing_count") + "\n已还清");
                int tmpAll = Integer.parseInt(message.optString("card_count"));
                int tmpYesBack = Integer.parseInt(message.optString("huangqing_count"));
                // The unpaid count is the card count minus huangqing_count. For example, 5 cards
                // with 3 cleared show 2.
                int tmpNoBack = tmpAll - tmpYesBack;
                headHolder.setText(R.id.show_back_no, tmpNoBack + "\n未还款");
                // Stores the true name from the response through DataUtil.setMess for use
                // elsewhere.
                DataUtil.setMess(message.optString("truename"));
                // The avatar URL loads only when it is non-empty, with NO_CACHE and the current
                // drawable as placeholder, as in the upload path.
                if (!TextUtils.isEmpty(message.optString("avatar"))) {
                    ImageView showImg = (ImageView) contentView.findViewById(R.id.show_img);
                    Picasso.with(getActivity()).load(message.optString("avatar")).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(showImg.getDrawable()).into(showImg);
                }
            }
        }));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean eventBusBean) {
        // Handles only events whose cla matches this class name. Type 0 reloads the list, type 1
        // opens the add-card screen, and any other type is ignored.
        if (eventBusBean.getCla().equals(AccountFragment.class.getName())) {
            switch (eventBusBean.getType()) {
                case 0:
                    loadView.setVisibility(View.VISIBLE);
                    requestData();
                    break;
                case 1:
                    AddCardActivity.actionStart(getActivity());
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // This unregisters and cancels the pending requests before super.onDestroy, so no event or
        // answer reaches the views of a destroyed fragment.
        EventBus.getDefault().unregister(this);
        subscriptions.unsubscribe();
        if (uploadCall != null) {
            uploadCall.cancel();
        }
        super.onDestroy();
    }
}
