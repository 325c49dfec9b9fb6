/*
 * Shows the signed-in user's profile (nickname, mobile number, avatar) and lets the user replace
 * the avatar by taking a photo or picking an image, either way cropped, then uploads it.
 * onCreateView wires the click handlers and starts the profile request. The crop is directed to a
 * fixed file from getImageFile. The TakePhoto base then calls takeSuccess, which uploads that same
 * file, and after a successful upload the avatar view is reloaded from it. The profile request
 * runs on an IO thread and delivers on the main thread, where it fills the views and stores the
 * returned QR code image address in qr.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.jph.takephoto.app.TakePhotoFragment;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.HttpParameterBuilder;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.QrShareActivity;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.widget.FillTextView;

import java.io.File;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OurMessFragment extends TakePhotoFragment {

    /**
     * Inflated root that both network callbacks use to look up views, so it must be assigned
     * before incrementEvent and requestData run.
     */
    private View contentView;

    /**
     * Filled in onNext from the response's user_qrcode_img; empty until the profile response
     * arrives.
     */
    private String qr = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_our_mess, container, false);
        // These two calls come after the inflate because both reach their views through
        // contentView.
        incrementEvent();
        requestData();
        return contentView;
    }

    @Override
    public void takeSuccess(TResult result) {
        // The TResult is not read: the upload takes the image from getImageFile, the path the crop
        // output was sent to.
        super.takeSuccess(result);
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

    /**
     * Single fixed path shared by the crop output, the upload and the reload after upload, so each
     * new pick overwrites the previous avatar file.
     */
    private File getImageFile(){
        return new File(Environment.getExternalStorageDirectory(), "avatar.png");
    }

    private void upLoadImageEvent(){
        // When offline no request is made, and the user sees the same message as for a failed
        // call.
        if(StateUtil.isNetworkAvailable()){
            // The progress HUD shown here is dismissed in both onResponse and onFailure, so every
            // started upload clears it.
            RemindUtil.remindHUD(getActivity());
            Map<String,RequestBody> params= HttpParameterBuilder.newBuilder()
                    .addParameter("user_id", BaseApplication.getUser_id())
                    .addParameter("key",BaseApplication.getKey())
                    .addParameter("avatar",getImageFile())
                    .bulider();
            RequestHelper helper=new RequestHelper(false,false,false,new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            Call<TopBean> call= helper.getRequestApi().requestUploadAvatar(params);
            // Runs asynchronously; Retrofit on Android delivers these callbacks on the main
            // thread, which lets them touch views and show toasts.
            call.enqueue(new Callback<TopBean>() {
                @Override
                public void onResponse(Call<TopBean> call, Response<TopBean> response) {
                    RemindUtil.dismiss();
                    TopBean topBean=response.body();
                    // An HTTP error status comes without a body and is shown as a failed request.
                    if(topBean==null){
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();

                    // Code 1 marks a successful upload. The image is reloaded from the local file
                    // with the memory cache skipped because the path never changes while its
                    // content does. The current drawable serves as placeholder so the old avatar
                    // stays visible until the new one loads.
                    if(topBean.getCode()==1 && contentView.findViewById(R.id.show_head_image)!=null){
                        ImageView imageView= (ImageView) contentView.findViewById(R.id.show_head_image);
                        Picasso.with(getActivity()).load(getImageFile())
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .placeholder(imageView.getDrawable())
                                .into(imageView);
                    }

                }

                @Override
                public void onFailure(Call<TopBean> call, Throwable t) {
                    RemindUtil.dismiss();
                    Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
        }
    }

    private void incrementEvent(){
        contentView.findViewById(R.id.show_qr).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Opens the QR share screen with a null second argument.
                QrShareActivity.actionStart(getActivity(),null);
            }
        });

        contentView.findViewById(R.id.show_head).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Avatar dialog with two choices, camera or local image; each choice closes the
                // dialog before starting the pick.
                final View codeView= LayoutInflater.from(getActivity()).inflate(R.layout.upload_img_dialog_layout,null);

                final Dialog dialog=new Dialog(getActivity(), R.style.MyDialog);
                dialog.setContentView(codeView);
                dialog.show();
                SizeUtil.setDialogAttribute(getActivity(),dialog, 0.9, 0);

                TextView title= (TextView) codeView.findViewById(R.id.show_title);
                title.setText("我要上传头像");

                codeView.findViewById(R.id.show_take).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        dialog.dismiss();
                        Uri uri =Uri.fromFile(getImageFile());
                        // Both choices build the same options: a 50 by 50 output cropped with the
                        // library's own crop screen, written to getImageFile.
                        CropOptions.Builder builder=new CropOptions.Builder();
                        builder.setOutputX(50)
                                .setOutputY(50)
                                .setWithOwnCrop(true);
                        getTakePhoto().onPickFromCaptureWithCrop(uri,builder.create());
                    }
                });

                codeView.findViewById(R.id.show_local).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        dialog.dismiss();
                        Uri uri =Uri.fromFile(getImageFile());
                        CropOptions.Builder builder=new CropOptions.Builder();
                        builder.setOutputX(50)
                                .setOutputY(50)
                                .setWithOwnCrop(true);
                        // Differs from the camera choice only in taking the source image from the
                        // documents picker.
                        getTakePhoto().onPickFromDocumentsWithCrop(uri,builder.create());
                    }
                });
            }
        });
    }

    private void requestData(){
        RequestHelper helper=new RequestHelper(false,true,false,new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        // The user id and key come from the application and the third argument from a string
        // resource. subscribeOn(io) keeps the call off the main thread, and observeOn(mainThread)
        // lets onNext touch views.
        helper.getRequestApi()
                .requestMess(BaseApplication.getUser_id(),BaseApplication.getKey(),getString(R.string.slink_data_info))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Any error, network or parsing, ends with the same timeout message and
                        // leaves the screen as inflated.
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {

                        JSONObject respData=topBean.getResponse().optJSONObject("respData");
                        // A refused request has no respData: its message shows and the screen stays.
                        if(respData==null){
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // optString returns an empty string for a missing key, so absent fields
                        // clear the text rather than throw.
                        qr=respData.optString("user_qrcode_img");

                        ((FillTextView)contentView.findViewById(R.id.show_name)).setMess(respData.optString("nickname"));
                        ((FillTextView)contentView.findViewById(R.id.show_code)).setMess(respData.optString("user_mobil"));

                        ImageView headImage=(ImageView)contentView.findViewById(R.id.show_head_image);

                        // With no avatar address the layout's default image stays. Otherwise the
                        // remote image loads without the memory cache, keeping the current
                        // drawable until it arrives.
                        if(!TextUtils.isEmpty(respData.optString("avatar"))){
                            Picasso.with(getActivity()).load(respData.optString("avatar"))
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .placeholder(headImage.getDrawable())
                                    .into(headImage);
                        }
                    }
                });
    }

}
