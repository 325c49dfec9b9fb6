/*
 * Shows the account page as a three-section list: a profile header, account actions, and an
 * about/version/logout group. The list data lives in mineData, and IncrementAdapter callbacks read
 * it each time a row is bound. Profile data is fetched on every resume and on each matching
 * EventBus event, and the result is written into the header through headHolder. headHolder is
 * captured only when the header row is bound, so that binding must happen before the response can
 * fill it. The header image opens a dialog to capture or pick a cropped avatar, which is written
 * to one fixed file, uploaded, then shown.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.HomeBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.HttpParameterBuilder;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.ContaceUsActivity;
import com.dorvonix.datacubeper.ui.activity.BindPhoneActivity;
import com.dorvonix.datacubeper.ui.activity.LoginActivity;
import com.dorvonix.datacubeper.ui.activity.MemUpgradeActivity;
import com.dorvonix.datacubeper.ui.activity.OurAlipayActivity;
import com.dorvonix.datacubeper.ui.activity.OurCardActivity;
import com.dorvonix.datacubeper.ui.activity.OurMessActivity;
import com.dorvonix.datacubeper.ui.activity.ResetPasActivity;
import com.dorvonix.datacubeper.ui.activity.VertifiedActivity;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import java.io.File;
import java.util.ArrayList;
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

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的
 */
public class MineFragment extends TakePhotoFragment {
    /**
     * Root of the inflated layout; initBasicData and the upload callback look up their views from
     * it, so it must be set before either runs.
     */
    private View contentView;
    //父布局数组
    private List<List<HomeBean>> mineData = new ArrayList<>();
    //数据源代理
    private IncrementAdapter incrementAdapter;
    //头部Holder
    private IncrementHolder headHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        contentView = inflater.inflate(R.layout.fragment_mine, container, false);
        // Called after contentView is assigned, since every findViewById in the setup reads from
        // it.
        initBasicData();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the profile each time the fragment returns to the foreground, so the header and
        // the upgrade row's detail follow the server.
        requestData();
    }

    /*初始化数据源*/
    private void initBasicData() {
        TextView textView = contentView.findViewById(R.id.show_title);
        textView.setText(R.string.menu_mine);

        //注册订阅者
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus refuses a second registration of the same subscriber, so the check keeps a
            // re-created view from failing; onDestroy removes the registration.
            EventBus.getDefault().register(this);
        }

        //更多item数据源
        List<List<HomeBean>> tmpList = new ArrayList<>();
        // titles and images are parallel arrays and must keep the same shape, since the loop below
        // indexes both with the same pair. Section 0 holds one placeholder entry whose image 0 is
        // never used, because header rows are not bound from a bean.
        String[][] titles = {
                {"顶部"},
                {"绑定手机", "实名认证", "个人资料", "修改密码", "我要升级", "我的储蓄卡", "我的支付宝"},
                {"关于我们", "版本号", "安全退出"}
        };
        Integer[][] images = {
                {0},
                {R.drawable.icon_img_0100, R.drawable.icon_img_0101, R.drawable.icon_img_0102, R.drawable.icon_img_0103, R.drawable.icon_img_0104, R.drawable.icon_img_0105, R.drawable.icon_up_ap_ori},
                {R.drawable.icon_img_0200, R.drawable.icon_img_0201, R.drawable.icon_img_0202}
        };
        // Builds one HomeBean list per section; for example fIndex 1 walks seven titles and yields
        // seven beans with an empty detail.
        for (int fIndex = 0; fIndex < titles.length; fIndex++) {
            List<HomeBean> list = new ArrayList<>();
            for (int sIndex = 0; sIndex < titles[fIndex].length; sIndex++) {
                list.add(new HomeBean(titles[fIndex][sIndex], images[fIndex][sIndex], ""));
            }
            tmpList.add(list);
        }

        //设置版本号
        tmpList.get(2).get(1).setDetail("1.0.1");
        // The full nested list is swapped in at once, after the version row's detail at section 2,
        // row 1 has been set.
        mineData = tmpList;

        //数据源代理
        RecyclerView recyclerView = contentView.findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each callback reads mineData when it is invoked, so setDetail changes appear on the next
        // adapter refresh without rebuilding the list.
        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                return mineData.get(section).size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                // Section 0 is the single header row with its own layout; every other row shares
                // the item layout.
                return indexPath.getSection() == 0 ? R.layout.mine_recycler_top : R.layout.mine_recycler_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                if (indexPath.getSection() != 0) {
                    // Section and row index mineData directly, so a row exists only if the titles
                    // table above has an entry for it.
                    HomeBean bean = mineData.get(indexPath.getSection()).get(indexPath.getRow());
                    holder.setText(R.id.show_title, bean.getTitle());
                    holder.setImageResource(R.id.show_icon, bean.getImage());
                    holder.setText(R.id.show_mess, bean.getDetail());

                    // The version row has no click action in didSelectItemIndexPath, and its
                    // show_img is hidden. The else branch resets visibility because holders can be
                    // reused for other rows.
                    if(indexPath.getSection() == 2 && indexPath.getRow() == 1){
                        holder.getView(R.id.show_img).setVisibility(View.INVISIBLE);
                    }else {
                        holder.getView(R.id.show_img).setVisibility(View.VISIBLE);
                    }

                } else {
                    // Kept for requestData's onNext, which fills the header texts and avatar
                    // through it. It stays null until the header row has been bound at least once.
                    headHolder = holder;

                    // The click listener is reattached on every bind of the header, replacing the
                    // earlier one on the same view.
                    holder.getView(R.id.show_img).setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            View codeView = LayoutInflater.from(getActivity()).inflate(R.layout.upload_img_dialog_layout, null);
                            final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                            dialog.setContentView(codeView);
                            dialog.show();
                            SizeUtil.setDialogAttribute(getActivity(), dialog, 0.9, 0);

                            TextView textView = codeView.findViewById(R.id.show_title);
                            textView.setText("我要上传头像");

                            codeView.findViewById(R.id.show_take).setOnClickListener(new NoDoubleClickListener() {
                                @Override
                                protected void onNoDoubleClick(View v) {
                                    dialog.dismiss();
                                    // Both the capture and gallery paths write to the same avatar
                                    // file, which upLoadImageEvent later sends and reloads.
                                    Uri uri = Uri.fromFile(getImageFile());
                                    CropOptions.Builder builder = new CropOptions.Builder();
                                    // The crop is requested at 50 by 50 output, using the
                                    // library's own crop screen rather than an external app.
                                    builder.setOutputX(50).setOutputY(50).setWithOwnCrop(true);
                                    getTakePhoto().onPickFromCaptureWithCrop(uri, builder.create());
                                }
                            });

                            codeView.findViewById(R.id.show_local).setOnClickListener(new NoDoubleClickListener() {
                                @Override
                                protected void onNoDoubleClick(View v) {
                                    dialog.dismiss();
                                    Uri uri = Uri.fromFile(getImageFile());
                                    CropOptions.Builder builder = new CropOptions.Builder();
                                    builder.setOutputX(50).setOutputY(50).setWithOwnCrop(true);
                                    // Same crop settings as the capture path; only the source of
                                    // the picture differs.
                                    getTakePhoto().onPickFromDocumentsWithCrop(uri, builder.create());
                                }
                            });
                        }
                    });
                }
            }
        });

        //设置父布局
        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                // The section count follows mineData, which is three after initBasicData.
                return mineData.size();
            }
        });

        //设置头部
        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                // Returning null gives section 0 no head, so the profile header sits at the top;
                // sections 1 and 2 each get the spacer layout.
                return section == 0 ? null : R.layout.inexist_recycler_layout;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder holder) {

            }
        });

        //设置头部高度
        incrementAdapter.setIncrementHeadHeight(new IncrementAdapter.IncrementHeadHeight() {
            @Override
            public Integer heightForHeadInSection(Integer section) {
                // Null matches the missing head of section 0; other heads take their height from
                // SizeUtil.transRatio(25f, 750f).
                return section == 0 ? null : SizeUtil.transRatio(25f, 750f);
            }
        });

        //设置点击事件
        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {
                // Cases must line up with the titles table. Section 1 rows 0 to 6 each open one
                // screen, and section 2 handles only row 0 and row 2, so the version row does
                // nothing.
                switch (indexPath.getSection()){
                    case 1:
                        switch (indexPath.getRow()){
                            case 0:
                                BindPhoneActivity.actionStart(getActivity());
                                break;

                            case 1:
                                VertifiedActivity.actionStart(getActivity());
                                break;

                            case 2:
                                OurMessActivity.actionStart(getActivity());
                                break;

                            case 3:
                                ResetPasActivity.actionStart(getActivity());
                                break;

                            case 4:
                                MemUpgradeActivity.actionStart(getActivity());
                                break;

                            case 5:
                                OurCardActivity.actionStart(getActivity());
                                break;

                            case 6:
                                OurAlipayActivity.actionStart(getActivity());
                                break;
                        }
                        break;

                    case 2:
                        switch (indexPath.getRow()){
                            case 0:
                                ContaceUsActivity.actionStart(getActivity());
                                break;

                            case 2:
                                //确认退出
                                View codeView = LayoutInflater.from(getActivity()).inflate(R.layout.exit_dialog_layout, null);
                                final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                                dialog.setContentView(codeView);
                                dialog.show();
                                SizeUtil.setDialogAttribute(getActivity(), dialog, 0.90, 0);

                                codeView.findViewById(R.id.show_sure).setOnClickListener(new NoDoubleClickListener() {
                                    @Override
                                    protected void onNoDoubleClick(View view) {
                                        dialog.dismiss();
                                        // The stored user id, key and mobile are cleared before
                                        // the login screen starts, so the next requests carry no
                                        // session. The host activity is finished so back does not
                                        // return here.
                                        BaseApplication.setUser_id(null);
                                        BaseApplication.setKey(null);
                                        BaseApplication.setUser_mobile(null);
                                        startActivity(new Intent(getActivity(), LoginActivity.class));
                                        getActivity().finish();
                                    }
                                });

                                codeView.findViewById(R.id.show_cancel).setOnClickListener(new NoDoubleClickListener() {
                                    @Override
                                    protected void onNoDoubleClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                break;
                        }
                        break;
                }
            }
        });

        recyclerView.setAdapter(incrementAdapter);
        // Forces the first layout of all sections once the adapter and its callbacks are in place.
        incrementAdapter.notifyAllDataSetChanged();
    }

    @Override
    public void takeSuccess(TResult result) {
        // A successful take uploads the cropped file from getImageFile. Fail and cancel only pass
        // through to the base class, so nothing is sent.
        super.takeSuccess(result);
        //上传服务器
        upLoadImageEvent();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    /*头像文件*/
    private File getImageFile() {
        // A fixed name on external storage means every new pick overwrites the previous avatar
        // file.
        return new File(Environment.getExternalStorageDirectory(), "avatar.png");
    }

    /*上传头像*/
    private void upLoadImageEvent() {
        // Without a network, the upload is skipped and the same timeout toast as a failed request
        // is shown.
        if (StateUtil.isNetworkAvailable()) {
            RemindUtil.remindHUD(getActivity());

            // The user id, key and the avatar file go into one multipart parameter map under the
            // names the upload call expects.
            Map<String, RequestBody> params = HttpParameterBuilder.newBuilder()
                    .addParameter("user_id", BaseApplication.getUser_id())
                    .addParameter("key", BaseApplication.getKey())
                    .addParameter("avatar", getImageFile())
                    .bulider();

            RequestHelper helper = new RequestHelper(false, false, false,
                    new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            Call<TopBean> call = helper.getRequestApi().requestUploadAvatar(params);
            // The call runs asynchronously. Retrofit on Android delivers these callbacks on the
            // main thread, so they may touch views directly.
            call.enqueue(new Callback<TopBean>() {
                @Override
                public void onResponse(Call<TopBean> call, Response<TopBean> response) {
                    // The progress HUD from remindHUD is dismissed first in both callbacks, so it
                    // never stays up after the request ends.
                    RemindUtil.dismiss();
                    TopBean topBean = response.body();
                    // An HTTP error status comes without a body and is shown as a failed request.
                    if (topBean == null) {
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                    // Code 1 counts as success. The image is reloaded from the same local path
                    // with NO_CACHE so Picasso does not reuse the older bitmap for that file. The
                    // current drawable serves as placeholder to avoid a blank image while loading.
                    if (topBean.getCode() == 1 && contentView.findViewById(R.id.show_img) != null) {
                        ImageView imageView = contentView.findViewById(R.id.show_img);
                        Picasso.with(getActivity()).load(getImageFile())
                                .memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(imageView.getDrawable()).into(imageView);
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

    /*请求数据*/
    private void requestData() {
        RequestHelper helper = new RequestHelper(false, true, false,
                new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));

        // The request runs on the io scheduler and its result is observed on the main thread, so
        // onNext can update the holder and views.
        helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_info))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(TopBean topBean) {
                // Refreshes all rows before this response's detail changes are made, so the new
                // upgrade-row text appears on a later refresh.
                incrementAdapter.notifyAllDataSetChanged();

                JSONObject respData = topBean.getResponse().optJSONObject("respData");
                // A refused request has no respData: its message shows and the texts stay.
                if (respData == null) {
                    Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Nickname and mobile share one text view, separated by a line break.
                headHolder.setText(R.id.show_mess, respData.optString("nickname") + "\n" + respData.optString("user_mobil"));
                // org.json's optString turns a JSON null into the text "null", so isNull is
                // checked first and "-" is shown instead.
                headHolder.setText(R.id.show_code, respData.isNull("user_unique_code") ? "-" : respData.optString("user_unique_code"));
                headHolder.setText(R.id.show_recommend, respData.isNull("parent_name") ? "-" : respData.optString("parent_name"));

                String[] grades = new String[]{"最高管理员", "机构", "代理商", "代理商", "代理商", "代理商", "代理商", "VIP会员", "普通会员"};
                // user_role arrives as text and is parsed to an int. Roles are 1-based: for
                // example "8" maps to grades[7], "VIP会员", and "10" is above the nine entries and
                // falls back to "普通会员".
                int grade = Integer.parseInt(respData.optString("user_role"));
                String gradeName = grade > grades.length ? "普通会员" : grades[grade - 1];
                // Section 1, row 4 is the upgrade row; its detail shows the role name.
                mineData.get(1).get(4).setDetail(gradeName);

                ImageView headImage = (ImageView) headHolder.getView(R.id.show_img);
                // The avatar is loaded only when the response carries a non-empty URL; otherwise
                // the current image stays. NO_CACHE makes each refresh fetch it again.
                if(!TextUtils.isEmpty(respData.optString("avatar"))){
                    Picasso.with(getActivity()).load(respData.optString("avatar")).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(headImage.getDrawable()).into(headImage);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, pairing with the register in initBasicData, so no
        // event reaches a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /*订阅者方法*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean bean){
        // Events carry the name of the class they target, and only those naming this fragment
        // trigger a reload; all others are ignored.
        if(bean.getCla().equals(MineFragment.class.getName())){
            requestData();
        }
    }
}
