/*
 * Shows a real-name verification form (name, ID number, phone, SMS code, front and back ID card
 * photos) and submits it in two network steps. When the stored verify state is VertifyStateYes, it
 * hides the phone, code and submit views, fills name and ID number from the stored response, loads
 * the stored photos and locks the fields. Otherwise the user picks each photo through a dialog
 * (camera or documents, cropped to 316:200) and requests an SMS code. Each photo is saved to a
 * fixed file per side and then uploaded. The selPosition flag links the picker dialog to
 * takeSuccess, so the result lands in the right image and file.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.jph.takephoto.app.TakePhotoFragment;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.HttpParameterBuilder;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.VertifiedActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.OtherUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.ResUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import java.io.File;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VertifiedNewFragment extends TakePhotoFragment {

    private EditText nameEdit,idCardEdit,phoneEdit,codeEdit;
    private ImageView positionImage,negativeImage;
    private TextView sendCodeText,positionText,negativeText;

    /**
     * The inflated layout; every view lookup in initBasicData goes through it, so it must be set
     * before initBasicData runs.
     */
    private View contentView;

    /**
     * Set by pickerImageEvent before a photo is taken: true for the front side, false for the
     * back. takeSuccess and the dialog buttons read it to pick the image view and target file.
     */
    private boolean selPosition;

    private OtherUtil otherUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.fragment_vertified, container, false);

        // Runs after inflation because it looks up views in contentView and decides the form's
        // mode.
        initBasicData();

        return contentView;
    }

    private void initBasicData() {

        otherUtil = new OtherUtil(getActivity()); //实例化验证码

        sendCodeText = (TextView) contentView.findViewById(R.id.show_send_code);
        sendCodeText.setBackground(ResUtil.createColorShapeStroke(getResources().getColor(R.color.colorPrimary),0,getResources().getColor(R.color.colorPrimary),3,3,3,3));

        nameEdit = (EditText) contentView.findViewById(R.id.show_mess);
        idCardEdit = (EditText) contentView.findViewById(R.id.show_id_card);
        phoneEdit = (EditText) contentView.findViewById(R.id.show_phone);
        codeEdit = (EditText) contentView.findViewById(R.id.show_code);

        positionImage = (ImageView) contentView.findViewById(R.id.show_position);
        negativeImage = (ImageView) contentView.findViewById(R.id.show_negative);
        positionText = (TextView) contentView.findViewById(R.id.show_position_title);
        negativeText = (TextView) contentView.findViewById(R.id.show_negative_title);

        // The submit listener is attached in both modes, but in the verified mode the button is
        // hidden below.
        contentView.findViewById(R.id.show_submit).setOnClickListener(new CtOnClickListener());

        VertifiedActivity.VertifyState state = DataUtil.getVertifyState();
        if (state == VertifiedActivity.VertifyState.VertifyStateYes) {
            // These views are hidden in the verified state, so the form becomes read-only with no
            // way to send a code or submit.
            Integer[] ids = {
                    R.id.textView2,R.id.show_other,R.id.show_phone,R.id.show_code,R.id.show_send_code,R.id.show_submit,R.id.view5,R.id.view4,
            };
            for (Integer id : ids) {
                contentView.findViewById(id).setVisibility(View.GONE);
            }

            // optString gives an empty string for a missing key, so a missing name or ID number
            // just leaves that field blank.
            JSONObject response = DataUtil.getResponse();
            nameEdit.setText(response.optString("truename"));
            idCardEdit.setText(response.optString("id_card"));

            // A photo URL is loaded only if present. The memory cache is skipped, and the title
            // text is hidden only when loading succeeds, so on error the placeholder and its title
            // stay visible.
            if (!TextUtils.isEmpty(response.optString("identify_front_img"))) {
                Picasso.with(getActivity()).load(response.optString("identify_front_img")).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.drawable.icon_id_card).into(positionImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        positionText.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError() {

                    }
                });
            }

            if (!TextUtils.isEmpty(response.optString("identify_back_img"))) {
                Picasso.with(getActivity()).load(response.optString("identify_back_img")).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.drawable.icon_id_card).into(negativeImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        negativeText.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError() {}
                });
            }

            // Removing the key listener stops typing, so the shown name and ID number cannot be
            // edited.
            nameEdit.setKeyListener(null);
            idCardEdit.setKeyListener(null);

        } else {

            // In the unverified mode the phone is the logged-in user's mobile and is locked. Only
            // the code field and the photos take input, and only here do the images and send-code
            // button get click listeners.
            phoneEdit.setText(BaseApplication.getUser_mobile());
            phoneEdit.setKeyListener(null);
            phoneEdit.setTextColor(getResources().getColor(R.color.color_image_upload));
            positionImage.setOnClickListener(new CtOnClickListener());
            negativeImage.setOnClickListener(new CtOnClickListener());
            sendCodeText.setOnClickListener(new CtOnClickListener());
        }
    }

    /**
     * Checks run in order: all four text fields non-empty, then both photos chosen, then network.
     * Each failed check shows its own toast and stops there.
     */
    private void submitEvent() {
        TextView[] views = new TextView[]{nameEdit, idCardEdit, phoneEdit, codeEdit};
        boolean isFinish = true;
        for (TextView view :views) {
            if (TextUtils.isEmpty(view.getText())) {
                isFinish = false;
                break;
            }
        }

        if (!isFinish) {
            Toast.makeText(BaseApplication.getContext(), "尚有信息没有填写", Toast.LENGTH_SHORT).show();
        } else if (positionText.getVisibility() == View.GONE && negativeText.getVisibility() == View.GONE) {
            if (!StateUtil.isNetworkAvailable()) {
                Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            } else {
                RemindUtil.remindHUD(getActivity());
                // The two card parameters are the same fixed files the crop step writes to, so the
                // upload sends the last cropped image for each side.
                Map<String,RequestBody> params = HttpParameterBuilder.newBuilder().addParameter("user_id", BaseApplication.getUser_id())
                        .addParameter("key", BaseApplication.getKey()).addParameter("card_front", getImageFile(true))
                        .addParameter("card_back", getImageFile(false)).bulider();
                RequestHelper helper = new RequestHelper(false, false, false,
                        new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));

                // Upload is asynchronous; the HUD shown above is dismissed in both onResponse and
                // onFailure.
                Call<TopBean> call = helper.getRequestApi().requestUploadIDCard(params);
                call.enqueue(new retrofit2.Callback<TopBean>() {
                    @Override
                    public void onResponse(Call<TopBean> call, Response<TopBean> response) {
                        RemindUtil.dismiss();
                        TopBean topBean = response.body();
                        // An HTTP error status comes without a body and is shown as a failed request.
                        if (topBean == null) {
                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        // The server message is shown whatever the code. Only code 1 moves on to
                        // the certify step, while the user is still on the screen.
                        if (topBean.getCode() == 1 && getActivity() != null) {
                            certifyUserEvent();
                        }
                    }

                    @Override
                    public void onFailure(Call<TopBean> call, Throwable t) {
                        RemindUtil.dismiss();
                        // Reached when the request could not complete or its response could not be
                        // read; shown with the same timeout message as a missing body.
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            Toast.makeText(BaseApplication.getContext(), "请选择身份证照片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second step of submission. It sends the typed name, ID number, phone and SMS code, and
     * closes the activity when the server returns code 1 while the screen is still shown.
     */
    private void certifyUserEvent() {
        if (StateUtil.isNetworkAvailable()) {
            RemindUtil.remindHUD(getActivity());

            // This call returns an rx stream. It subscribes on the io scheduler and observes on
            // the Android main thread, so the toast and finish() run on the UI thread.
            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            helper.getRequestApi().requestCertify(nameEdit.getText().toString(), idCardEdit.getText().toString(),
                    phoneEdit.getText().toString(), codeEdit.getText().toString())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
                // Nothing to do on completion; the HUD is dismissed in onNext or onError instead.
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
                    // The user may have left the screen already; then there is nothing to close.
                    if (topBean.getCode() == 1 && getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        } else {
            // With no network the HUD is dismissed and the request is not sent; the upload step's
            // result stays on the server either way.
            RemindUtil.dismiss();
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Only the first returned image is used, loaded from its original path. Hiding the title
        // marks this side as chosen for the check in submitEvent.
        if (selPosition) {
            Picasso.with(getActivity()).load(new File(result.getImages().get(0).getOriginalPath())).memoryPolicy(MemoryPolicy.NO_CACHE).into(positionImage);
            positionText.setVisibility(View.GONE);
        } else {
            Picasso.with(getActivity()).load(new File(result.getImages().get(0).getOriginalPath())).memoryPolicy(MemoryPolicy.NO_CACHE).into(negativeImage);
            negativeText.setVisibility(View.GONE);
        }
    }

    /**
     * Failure and cancel only defer to the library, so the side's title stays visible and
     * submitEvent still asks for a photo.
     */
    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    /**
     * Stores the side first, because the dialog buttons and the later takeSuccess both read
     * selPosition rather than this parameter.
     */
    private void pickerImageEvent(boolean isPosition) {

        selPosition = isPosition;

        View codeView = LayoutInflater.from(getActivity()).inflate(R.layout.upload_img_dialog_layout,null);
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setContentView(codeView);
        dialog.show();
        SizeUtil.setDialogAttribute(getActivity(),dialog,0.9,0);

        ((TextView) codeView.findViewById(R.id.show_title)).setText("请上传身份证照");

        codeView.findViewById(R.id.show_take).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dialog.dismiss();
                // The output file is fixed per side, so picking again overwrites that side's
                // previous image, for example the front always goes to position.png.
                Uri uri = Uri.fromFile(getImageFile(selPosition));
                CropOptions.Builder builder = new CropOptions.Builder();
                // The crop box is fixed at 316:200, a ratio of 1.58 to 1, using the library's own
                // cropper.
                builder.setAspectX(316).setAspectY(200).setWithOwnCrop(true);
                getTakePhoto().onPickFromCaptureWithCrop(uri, builder.create());
            }
        });

        codeView.findViewById(R.id.show_local).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dialog.dismiss();
                Uri uri = Uri.fromFile(getImageFile(selPosition));
                CropOptions.Builder builder = new CropOptions.Builder();
                builder.setAspectX(316).setAspectY(200).setWithOwnCrop(true);
                // Same target file and crop settings as the camera button, but the source image
                // comes from the documents picker.
                getTakePhoto().onPickFromDocumentsWithCrop(uri, builder.create());
            }
        });
    }

    /**
     * Resolves a side to a file in the app's private files directory: true gives position.png,
     * false gives negative.png. Needs an attached activity, since it calls getActivity().
     */
    private File getImageFile(boolean isPosition) {
        String fileName = isPosition ? "position.png" : "negative.png";
        return new File(getActivity().getFilesDir(), fileName);
    }

    /**
     * One listener class serves all four clickable views and dispatches on the view id. Any other
     * id is ignored.
     */
    private class CtOnClickListener extends NoDoubleClickListener {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.show_position :
                    pickerImageEvent(true);
                    break;
                case R.id.show_negative :
                    pickerImageEvent(false);
                    break;
                case R.id.show_send_code :
                    // Hands the locked phone field and the send-code text view to otherUtil, which
                    // sends the SMS code.
                    otherUtil.sendCodeEvent(phoneEdit,sendCodeText);
                    break;
                case R.id.show_submit :
                    submitEvent();
                    break;
            }
        }
    }
}
