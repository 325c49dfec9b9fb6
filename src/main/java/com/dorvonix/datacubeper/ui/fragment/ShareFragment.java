/*
 * Builds the share tab from one server call. onCreateView inflates the layout, initBasicData wires
 * the scroll fade and the click handlers, and requestData fetches the figures and writes them into
 * the text views. The recommend code kept from that response is later handed to the QR screen.
 * Tapping the create view sends a second request that shows a new activation code in a copyable
 * dialog. The city picker's result comes back through onActivityResult.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.MemberActivity;
import com.dorvonix.datacubeper.ui.activity.QrShareActivity;
import com.dorvonix.datacubeper.ui.activity.TransRecordActivity;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.zaaach.citypicker.CityPickerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Share tab showing commission, sub-run and activation-code counts, plus the recommend code and
 * member counts. It registers with EventBus while building its first view and unregisters in
 * onDestroy.
 * An event aimed at this class reloads the figures.
 */
public class ShareFragment extends Fragment {
    
    private View contentView;
    
    private Toolbar toolBar;
    private NestedScrollView nestedScrollView;
    
    /**
     * Scroll distance in pixels over which the toolbar goes from transparent to opaque; it is set
     * once in initBasicData and read by the scroll listener.
     */
    private int range = 0;
    
    /**
     * Starts empty, so the QR screen gets an empty string if it is tapped before the share data
     * arrives; each successful response overwrites it.
     */
    private String recommendCode = "";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_share, container, false);
        // contentView is assigned before both calls because initBasicData and the asynchronous
        // response handler look up their views through it.
        initBasicData();
        requestData();
        return contentView;
    }
    
    /**
     * Request code passed to startActivityForResult by the select view and matched again in
     * onActivityResult.
     */
    private static final int PICKER_CITY = 3;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks, and request codes other than PICKER_CITY, are ignored without
        // feedback.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICKER_CITY:
                    if (data != null) {
                        // The picked city is only shown as a toast; it is not stored or sent
                        // anywhere.
                        String city = data.getStringExtra("picked_city");
                        Toast.makeText(BaseApplication.getContext(), city, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    private void requestData() {
        RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType
            .Converter_Single));
        // The data-share link string selects the endpoint, and the user id and key come from the
        // application. Work runs on the io scheduler and results arrive on the main thread, where
        // onNext can touch the views.
        helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_share))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
            @Override
            public void onCompleted() {
            
            }
            
            // Failures are swallowed, so the views keep whatever text they already had.
            @Override
            public void onError(Throwable e) {
            
            }
            
            @Override
            public void onNext(TopBean topBean) {
                // optString returns an empty string for missing keys, so an absent count shows as
                // blank.
                JSONObject respData = topBean.getResponse().optJSONObject("respData");
                ((TextView) contentView.findViewById(R.id.show_reward)).setText(respData.optString("userCommissions"));
                ((TextView) contentView.findViewById(R.id.show_sub_run)).setText(respData.optString("userFenruns"));
                ((TextView) contentView.findViewById(R.id.show_left)).setText(respData.optString("userActivationCodeCount"));
                // isNull is checked first because optString on a JSON null yields the text null
                // rather than an empty string.
                recommendCode = respData.isNull("userRecommendCode") ? "" : respData.optString("userRecommendCode");
                ((TextView) contentView.findViewById(R.id.show_code)).setText(recommendCode);
                ((TextView) contentView.findViewById(R.id.show_common)).setText(respData.optString("commonMemberCount"));
                ((TextView) contentView.findViewById(R.id.show_vip)).setText(respData.optString("VipMemberCount"));
            }
        });
    }
    
    private void initBasicData() {
        // A recreated view finds the fragment already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // actionBarHeight stays 0 if the theme does not resolve actionBarSize.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getActivity().getResources().getDisplayMetrics());
        }
        // The banner height is taken as 30/75 of the screen width: a 1080 px wide screen gives 432
        // px, and with a 168 px action bar range becomes 264.
        int bannerHeight = SizeUtil.screenSize().widthPixels * 30 / 75;
        toolBar = contentView.findViewById(R.id.show_tool);
        ((TextView) contentView.findViewById(R.id.show_title)).setText("分享");
        range = bannerHeight - actionBarHeight;
        nestedScrollView = contentView.findViewById(R.id.show_scroll);
        // Fade the toolbar background in as the banner scrolls out of view
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Alpha grows linearly with scroll: with range 264, scrollY 132 gives 132*255/264
                // = 127 after truncation. Past range the toolbar is fully opaque. If range is 0 or
                // negative, no scrollY passes this test, so the division is never reached and the
                // toolbar is always opaque.
                if (scrollY >= 0 && scrollY < range) {
                    int alpha = (int) ((float) (scrollY * 255) / (float) range);
                    toolBar.setBackgroundColor(Color.argb(alpha, 255, 174, 49));
                } else {
                    toolBar.setBackgroundColor(Color.argb(255, 255, 174, 49));
                }
            }
        });
        
        TextView createText = contentView.findViewById(R.id.show_create);
        View selectView = contentView.findViewById(R.id.show_select);
        TextView commonText = contentView.findViewById(R.id.show_common);
        TextView vipText = contentView.findViewById(R.id.show_vip);
        createText.setSelected(true);
        
        // Each view gets its own listener instance. CtOnClickListener dispatches on the view id,
        // so any view wired here must also have a case in its switch.
        createText.setOnClickListener(new CtOnClickListener());
        selectView.setOnClickListener(new CtOnClickListener());
        commonText.setOnClickListener(new CtOnClickListener());
        vipText.setOnClickListener(new CtOnClickListener());
        contentView.findViewById(R.id.show_qr).setOnClickListener(new CtOnClickListener());
        
        // The reward and sub-run figures open the transaction record screen with the matching
        // record type.
        contentView.findViewById(R.id.show_reward).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                TransRecordActivity.actionStart(getActivity(), TransRecordActivity.Type_Commission);
            }
        });
        contentView.findViewById(R.id.show_sub_run).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                TransRecordActivity.actionStart(getActivity(), TransRecordActivity.Type_Fenruns);
            }
        });
    }
    
    private class CtOnClickListener extends NoDoubleClickListener {
        @Override
        protected void onNoDoubleClick(View v) {
            // Ids with no case fall to default and do nothing.
            switch (v.getId()) {
                case R.id.show_create:
                    createActivationCodeEvent();
                    break;
                case R.id.show_select:
                    Intent intent = new Intent(getActivity(), CityPickerActivity.class);
                    startActivityForResult(intent, PICKER_CITY);
                    break;
                case R.id.show_common:
                    MemberActivity.actionStart(getActivity(), MemberActivity.member_common);
                    break;
                case R.id.show_vip:
                    MemberActivity.actionStart(getActivity(), MemberActivity.member_vip);
                    break;
                case R.id.show_qr:
                    // Passes the recommend code as last received; it stays empty until requestData
                    // succeeds, and it is also empty if the server sent null.
                    QrShareActivity.actionStart(getActivity(), recommendCode);
                    break;
                default:
                    break;
            }
        }
    }
    
    private void createActivationCodeEvent() {
        // Without a network no request is made, and only a toast is shown.
        if (StateUtil.isNetworkAvailable()) {
            // The HUD shown here is dismissed in both onNext and onError, so every result that
            // reaches the subscriber closes it.
            RemindUtil.remindHUD(getActivity());
            RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType
                .Converter_Single));
            helper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_activation))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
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
                    // Code 1 is the success case; any other code shows the server's message
                    // instead of the dialog.
                    if (topBean.getCode() == 1) {
                        final View codeView = LayoutInflater.from(getActivity()).inflate(R.layout.create_activate_code_layout, null);
                        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                        dialog.setContentView(codeView);
                        dialog.show();
                        SizeUtil.setDialogAttribute(getActivity(), dialog, 0.8, 0);
                        ((TextView) codeView.findViewById(R.id.show_code)).setText(topBean.getResponse().optString("respData"));
                        codeView.findViewById(R.id.show_copy).setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                // The code is read back from the dialog's text view, so the copied
                                // text is exactly what was displayed.
                                String code = ((TextView) codeView.findViewById(R.id.show_code)).getText().toString();
                                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                // If no clipboard service is returned the copy is skipped, but the
                                // dialog still closes and the copied toast still shows.
                                if (cmb != null) {
                                    cmb.setPrimaryClip(ClipData.newPlainText(null, code));
                                }
                                dialog.dismiss();
                                Toast.makeText(BaseApplication.getContext(), "激活码已复制至剪贴板", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(BaseApplication.getContext(), "没有网络", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onDestroy() {
        // Unregisters in onDestroy rather than when the view is destroyed, matching a registration
        // that outlives view recreation.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptEvent(EventBusBean bean) {
        // Events carry the target class name; only those naming this class with type 0 trigger a
        // reload, and other types are ignored.
        if (bean.getCla().equals(ShareFragment.class.getName())) {
            if (bean.getType() == 0) {
                requestData();
            }
        }
    }
}
