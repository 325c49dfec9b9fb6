/*
 * Runs an ID-card verification screen: the user photographs or picks the front and back of a card,
 * each cropped into a fixed file, then submits. Submit is rate-limited through saved counters,
 * sends the front image as Base64 JSON to a recognition call and shows the recognized fields in a
 * confirmation dialog. Confirming uploads both saved files, and only a success code from that
 * upload starts the certify request with the recognized name and number, whose success closes the
 * activity. A hidden hint text marks a side as having an image, and selPosition ties each picker
 * result to the side that opened it.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorvonix.datacubeper.others.Demo;
import com.dorvonix.datacubeper.request.DealInterface;
import com.dorvonix.datacubeper.request.HttpParameterBuilder;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.ui.activity.VertifiedActivity;
import com.dorvonix.datacubeper.utils.DataUtil;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.SaveDataUtil;
import com.dorvonix.datacubeper.utils.SizeUtil;
import com.dorvonix.datacubeper.utils.StateUtil;
import com.dorvonix.datacubeper.utils.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @Description: 实名认证功能
 */

public class VertifiedFragment extends TakePhotoFragment {
    //身份证照片正反面
    private ImageView positionImage, negativeImage;
    //身份证正反面提示文字
    private TextView positionText, negativeText;
    /**
     * Filled from the recognition response in submitEvent and sent by certifyUserEvent, so certify
     * always uses the last recognized values; they stay null until a recognition succeeds.
     */
    private String name, idCard;
    /**
     * Root view of the inflated layout; it must be set before initBasicData runs, since every
     * lookup goes through it.
     */
    private View contentView;
    /**
     * True when the pending pick is for the front side; set in pickerImageEvent and read later in
     * takeSuccess, so a result is drawn into whichever side was chosen last.
     */
    private boolean selPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_vertified_new, container, false);
        initBasicData();
        return contentView;
    }

    private void initBasicData() {
        positionImage = (ImageView) contentView.findViewById(R.id.show_position);
        negativeImage = (ImageView) contentView.findViewById(R.id.show_negative);
        positionText = (TextView) contentView.findViewById(R.id.show_position_title);
        negativeText = (TextView) contentView.findViewById(R.id.show_negative_title);

        // An already verified user gets a read-only screen: the submit button is hidden and no
        // click listeners are attached, so nothing can be picked or sent.
        VertifiedActivity.VertifyState vertifyState = DataUtil.getVertifyState();
        if (vertifyState == VertifiedActivity.VertifyState.VertifyStateYes) {
            contentView.findViewById(R.id.show_submit).setVisibility(View.GONE);
            JSONObject object = DataUtil.getResponse();
            if (!TextUtils.isEmpty(object.optString("identify_front_img"))) {
                // Skipping the memory cache forces a fresh load, and using the current drawable as
                // placeholder keeps the default card image shown until the download finishes.
                Picasso.with(getActivity()).load(object.optString("identify_front_img")).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(positionImage.getDrawable()).into(positionImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Hiding the hint only after a successful load leaves it visible when the
                        // stored image fails.
                        positionText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
            if (!TextUtils.isEmpty(object.optString("identify_back_img"))) {
                Picasso.with(getActivity()).load(object.optString("identify_back_img")).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(negativeImage.getDrawable()).into(negativeImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        negativeText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        } else {
            // In the editable state one listener class serves all three views and dispatches on
            // the view id.
            contentView.findViewById(R.id.show_submit).setOnClickListener(new CtOnClickListener());
            positionImage.setOnClickListener(new CtOnClickListener());
            negativeImage.setOnClickListener(new CtOnClickListener());
        }
    }

    private class CtOnClickListener extends NoDoubleClickListener {

        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.show_negative:
                    pickerImageEvent(false);
                    break;
                case R.id.show_position:
                    pickerImageEvent(true);
                    break;
                case R.id.show_submit:
                    submitEvent();
                    break;
            }
        }
    }

    private void submitEvent() {
        // Both hints gone means both sides hold an image, because takeSuccess hides a side's hint
        // once its picture is loaded.
        if (positionText.getVisibility() == View.GONE && negativeText.getVisibility() == View.GONE) {
            if (!StateUtil.isNetworkAvailable()) {
                Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
            } else {
                //1.获取间隔时间
                boolean canCerity = false;
                // Rate limit: lastTime is the moment of the last accepted attempt. Example:
                // accepted attempts at 0, 1 and 2 minutes raise number to 1, 2, 3; a try at 2.5
                // minutes has difTime 0.5 minutes and number 3, so it is refused.
                long lastTime = SaveDataUtil.gainLongWithKey("time");
                long difTime = System.currentTimeMillis() - lastTime;
                // 2.当大于三分钟时，重新赋值
                if (difTime > 3 * 60 * 1000) {
                    SaveDataUtil.saveLong("number", 0);
                    canCerity = true;
                } else {
                    //3.当小于三分钟时，判断次数
                    long number = SaveDataUtil.gainLongWithKey("number");
                    if (number < 3) {
                        canCerity = true;
                    }
                }
                if (canCerity) {
                    //4.保存当前时间和当前次数
                    long number = SaveDataUtil.gainLongWithKey("number");
                    SaveDataUtil.saveLong("time", System.currentTimeMillis());
                    SaveDataUtil.saveLong("number", (number + 1));
                    // The progress HUD stays up until one of the recognition callbacks dismisses
                    // it.
                    RemindUtil.remindHUD(getActivity());
                    // Only the front image goes to recognition; the back is sent later by
                    // upLoadImageEvent.
                    Bitmap bitmap = ((BitmapDrawable) positionImage.getDrawable()).getBitmap();
                    // The %s becomes the Base64 JPEG; the configure value is itself a JSON string,
                    // which is why its inner quotes are escaped twice.
                    String mess = String.format("{\"inputs\":[{\"image\":{\"dataType\": 50,\"dataValue\":\"%s\"},\"configure\": {\"dataType\": 50,\"dataValue\": \"{\\\"side\\\":\\\"face\\\"}\"}}]}",
                            bitmapToString(bitmap));

                    Demo.identificationHttpTest(mess, new DealInterface<String>() {
                        @Override
                        public void success(final String mess) {
                            // The callback may arrive off the main thread, so all UI work is
                            // posted to the UI thread, unless the user has left the screen.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RemindUtil.dismiss();
                                    try {
                                        JSONObject object = new JSONObject(mess);
                                        // The recognition result sits in
                                        // outputs[0].outputValue.dataValue as a JSON string that
                                        // needs a second parse.
                                        String dataValue = object.optJSONArray("outputs").optJSONObject(0).optJSONObject("outputValue").optString("dataValue");
                                        JSONObject dataJSON = new JSONObject(dataValue);
                                        name = dataJSON.optString("name");
                                        idCard = dataJSON.optString("num");
                                        // The dialog cannot be closed by touching outside it, so
                                        // the user must choose confirm or cancel.
                                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.identity_informate_layout, null);
                                        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                                        dialog.setContentView(view);
                                        dialog.show();
                                        dialog.setCanceledOnTouchOutside(false);
                                        SizeUtil.setDialogAttribute(getActivity(), dialog, 0.96, 0.0);
                                        ((TextView) view.findViewById(R.id.show_name)).setText(name);
                                        ((TextView) view.findViewById(R.id.show_gender)).setText(dataJSON.optString("sex"));
                                        ((TextView) view.findViewById(R.id.show_ethnic)).setText(dataJSON.optString("nationality"));
                                        String birth = dataJSON.optString("birth");
                                        // Only an eight-character birth value is parsed with
                                        // yyyyMMdd; otherwise the year, month and day views keep
                                        // their layout text.
                                        if (birth.length() == 8) {
                                            Long data = TimeUtil.toTime("yyyyMMdd", birth);
                                            ((TextView) view.findViewById(R.id.show_year)).setText(String.format(getString(R.string.year_num_format), TimeUtil.getSign(Calendar.YEAR, data)));
                                            ((TextView) view.findViewById(R.id.show_month)).setText(String.format(getString(R.string.month_num_format), TimeUtil.getSign(Calendar.MONTH, data)));
                                            ((TextView) view.findViewById(R.id.show_day)).setText(String.format(getString(R.string.month_num_format), TimeUtil.getSign(Calendar.DAY_OF_MONTH, data)));
                                        }
                                        ((TextView) view.findViewById(R.id.show_add)).setText(dataJSON.optString("address"));
                                        ((TextView) view.findViewById(R.id.show_num)).setText(idCard);
                                        // Confirming closes the dialog and starts the upload,
                                        // which in turn leads to certification; cancel just closes
                                        // it and keeps the images.
                                        view.findViewById(R.id.show_sure).setOnClickListener(new NoDoubleClickListener() {
                                            @Override
                                            protected void onNoDoubleClick(View v) {
                                                dialog.dismiss();
                                                upLoadImageEvent();
                                            }
                                        });
                                        view.findViewById(R.id.show_cancel).setOnClickListener(new NoDoubleClickListener() {
                                            @Override
                                            protected void onNoDoubleClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                    } catch (Exception e) {
                                        // A missing key or malformed JSON throws here and is only
                                        // printed, so no dialog appears, though the HUD was
                                        // already dismissed.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void failure() {
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RemindUtil.dismiss();
                                    Toast.makeText(BaseApplication.getContext(), "校验身份证图片失败，请重新上传图片", Toast.LENGTH_SHORT).show();
                                    // Failure restores both placeholders and hints, so the submit
                                    // check forces the user to pick both sides again.
                                    positionImage.setImageResource(R.drawable.icon_id_card);
                                    positionText.setVisibility(View.VISIBLE);
                                    negativeImage.setImageResource(R.drawable.icon_id_card);
                                    negativeText.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    });
                } else {
                    // Refused attempts save neither time nor count, so waiting three minutes after
                    // the last accepted attempt is enough.
                    Toast.makeText(BaseApplication.getContext(), "您于三分钟内验证次数过多，请过三分钟再进行此操作", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(BaseApplication.getContext(), "请选择身份证照片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads the crop output files in the app's files dir, not the bitmaps on screen. Each file
     * holds the last crop made for that side.
     */
    private void upLoadImageEvent() {
        RemindUtil.remindHUD(getActivity());
        // The multipart map carries the user id, key and both saved crop files under card_front
        // and card_back.
        Map<String, RequestBody> map = HttpParameterBuilder.newBuilder().addParameter("user_id", BaseApplication.getUser_id())
                .addParameter("key", BaseApplication.getKey()).addParameter("card_front", getImageFile(true))
                .addParameter("card_back", getImageFile(false)).bulider();
        //请求
        RequestHelper helper = new RequestHelper(false, false, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        Call<TopBean> call = helper.getRequestApi().requestUploadIDCard(map);
        // Callbacks are dispatched on the main thread by Retrofit on Android, which lets the
        // toasts run directly.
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
                //当上传成功后，需要再调用实名认证接口 (only while the user is still on the screen)
                if (topBean.getCode() == 1 && getActivity() != null) {
                    certifyUserEvent();
                }
            }

            @Override
            public void onFailure(Call<TopBean> call, Throwable t) {
                // A network failure or a response that could not be converted ends here;
                // certification is not attempted.
                RemindUtil.dismiss();
                Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void certifyUserEvent() {
        // Network is checked again because time may have passed since the submit check.
        if (StateUtil.isNetworkAvailable()) {
            RemindUtil.remindHUD(getActivity());
            RequestHelper helper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            // Sends the name and number stored by the recognition step; the request runs on the io
            // scheduler and results arrive on the main thread.
            helper.getRequestApi().requestCertify(name, idCard).
                    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TopBean>() {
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
                            //当认证成功后，关闭页面
                            if (topBean.getCode() == 1 && getActivity() != null) {
                                // Success closes the hosting activity, unless the user has left it
                                // already. Any other code only shows the server message.
                                getActivity().finish();
                            }
                        }
                    });
        } else {
            // Dismissing here clears any HUD still showing before the no-network toast.
            RemindUtil.dismiss();
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and returns it as one line of Base64 text for the
     * recognition request.
     */
    private String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail for recognition at the cost of a larger payload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] buffer = baos.toByteArray();
        // NO_WRAP: line breaks would put raw newlines inside the JSON string.
        byte[] encode = Base64.encode(buffer, Base64.NO_WRAP);
        return new String(encode);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // selPosition, set when the picker was opened, decides which side receives the first
        // returned image and has its hint hidden.
        if (selPosition) {
            Picasso.with(getActivity()).load(new File(result.getImages().get(0).getOriginalPath())).
                    memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(positionImage.getDrawable()).into(positionImage);
            positionText.setVisibility(View.GONE);
        } else {
            Picasso.with(getActivity()).load(new File(result.getImages().get(0).getOriginalPath())).
                    memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(negativeImage.getDrawable()).into(negativeImage);
            negativeText.setVisibility(View.GONE);
        }
    }

    /**
     * Failure and cancel only delegate, so the side's image and hint stay as they were.
     */
    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    private void pickerImageEvent(boolean isPosition) {
        // Stored in the field because the capture and gallery buttons, and later takeSuccess, all
        // need the side after this method returns.
        selPosition = isPosition;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.upload_img_dialog_layout, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setContentView(view);
        dialog.show();
        // The dialog is sized to 0.9 of the screen width through SizeUtil.
        SizeUtil.setDialogAttribute(getActivity(), dialog, 0.9, 0.0);
        ((TextView) view.findViewById(R.id.show_title)).setText("请上传身份证照");
        view.findViewById(R.id.show_take).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dialog.dismiss();
                // The crop is written to the side's fixed file, the same file upLoadImageEvent
                // sends.
                Uri image = Uri.fromFile(getImageFile(selPosition));
                CropOptions.Builder builder = new CropOptions.Builder();
                // Both picker paths use a 316:200 crop, about 1.58 units wide per unit tall, with
                // the library's own cropper.
                builder.setAspectX(316).setAspectY(200).setWithOwnCrop(true);
                getTakePhoto().onPickFromCaptureWithCrop(image, builder.create());
            }
        });
        view.findViewById(R.id.show_local).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dialog.dismiss();
                Uri image = Uri.fromFile(getImageFile(selPosition));
                CropOptions.Builder builder = new CropOptions.Builder();
                builder.setAspectX(316).setAspectY(200).setWithOwnCrop(true);
                // Same crop options as the capture path, but the source comes from the document
                // picker.
                getTakePhoto().onPickFromDocumentsWithCrop(image, builder.create());
            }
        });
    }

    private File getImageFile(boolean isPosition) {
        // Fixed names mean each new pick overwrites that side's previous file. The ID card photos
        // stay in the app's own files dir, out of other apps' reach.
        String path = isPosition ? "position.png" : "negative.png";
        // Needs the fragment attached, since it reads the files dir through getActivity().
        return new File(getActivity().getFilesDir(), path);
    }
}
