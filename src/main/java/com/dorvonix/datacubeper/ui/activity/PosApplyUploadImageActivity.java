/*
 * Collects one or two photos for a POS application step, uploads each one to the server and passes
 * the returned server paths on. The "type" extra chooses the prompt texts, which slots are shown,
 * the crop shape and what the Next button does. Tapping a slot opens the Album picker and sends
 * the chosen image to Durban for cropping. onActivityResult then loads the cropped file with
 * Glide, shows it and calls uploadFile, which stores the returned path in positionUrl or
 * negativeUrl. Next reads those two fields, so it only sends paths from uploads that have already
 * finished; for types 0 to 3, requestData may fill them first from images saved earlier.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.squareup.picasso.Picasso;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.durban.Durban;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.HttpParameterBuilder;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * pos  上传资料
 */
public class PosApplyUploadImageActivity extends AppCompatActivity {

    /**
     * Types 0 to 6 are also indexes into the titles, positions and negatives arrays in
     * initBasicData and into the links array on Next. Their values must stay consecutive from zero
     * and in the same order as those arrays.
     */
    public static final int Image_ID = 0;
    public static final int Image_Head_ID = 1;//手持身份证照片
    public static final int Image_Card = 2;
    public static final int Image_Head_Card = 3;//手持银行卡
    public static final int Image_Card_New = 4;
    public static final int Image_Head_Card_New = 5;
    public static final int Image_Head_POS = 6;

    /**
     * Types 10 to 12 edit a single front photo and have their own switch cases instead of array
     * lookups. For them Next hands the path back to the caller through setResult and makes no
     * server call.
     */
    public static final int Image_edit_id_card = 10;//编辑资料页面修改身份证
    public static final int Image_edit_bank_card = 11;//编辑资料页面修改银行卡
    public static final int Image_edit_head_bank_card = 12;
    private static final String TAG = PosApplyUploadImageActivity.class.getName();

    private TextView titleText;
    private ImageView positionImage;
    private TextView positionText;
    private ImageView negativeImage;
    private TextView negativeText;
    private Bitmap positionBitmap;
    private Bitmap negativeBitMap;
    private int type;
    /**
     * Server paths of the front and back photos. uploadFile sets them after a successful upload
     * and requestData sets them from saved data; Next submits whatever they hold at that moment.
     */
    private String positionUrl = "";
    private String negativeUrl = "";
    /**
     * Request codes passed to Durban and matched in onActivityResult to tell a front crop from a
     * back crop. Each slot uses one code whatever the crop shape.
     */
    private static final int Crop_Position = 4;
    private static final int Crop_Negative = 5;

    public static void actionStart(Context context, int type) {
        Intent intent = new Intent(context, PosApplyUploadImageActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * The url is a server-relative path that initBasicData shows in the front slot. If no new
     * photo is uploaded, Next returns it unchanged.
     */
    public static void actionStart(Context context, int type,String url) {
        Intent intent = new Intent(context, PosApplyUploadImageActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_apply_upload_image);
        type = getIntent().getIntExtra("type", 0);
        // getStringExtra returns null when the extra is missing, as with the one-argument
        // actionStart, so positionUrl can be null here instead of the empty default.
        // TextUtils.isEmpty treats null and empty the same.
        positionUrl = getIntent().getStringExtra("url");
        initBasicData();
        incrementEvent();
        // Saved images are fetched only for types 0 to 5. requestData also returns early for 4 and
        // 5, so only types 0 to 3 are ever filled in this way.
        if(type!=Image_Head_POS && type!=Image_edit_id_card && type!=Image_edit_bank_card && type!=Image_edit_head_bank_card){
            requestData();
        }
    }

    private void initBasicData() {
        setTitle("");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        titleText = (TextView) findViewById(R.id.show_title);
        positionImage = (ImageView) findViewById(R.id.show_position);
        positionText = (TextView) findViewById(R.id.show_position_title);
        negativeImage = (ImageView) findViewById(R.id.show_negative);
        negativeText = (TextView) findViewById(R.id.show_negative_title);

        String[] titles = {"请上传第二代有效身份证正、反面照片：", "请上传本人手持身份证正面照片：", "请上传银行卡正、反面照片：", "请上传本人手持银行卡正面照片：", "请上传银行卡正、反面照片：", "请上传本人手持银行卡正面照片：", "请上传本人手持POS机照片"};
        String[] positions = {"身份证正面照片", "本人手持身份证正面照片", "银行卡正面照片", "本人手持银行卡正面照片", "银行卡正面照片", "本人手持银行卡正面照片", "本人手持POS机照片"};
        String[] negatives = {"身份证反面照片", "本人手持身份证反面照片", "银行卡反面照片", "本人手持银行卡反面照片", "银行卡反面照片", "本人手持银行卡反面照片", ""};

        Log.e("2018", "pos申请，上传图片类型->" + type);
        // Single-photo types hide the back slot: the hand-held ID photo, the hand-held POS photo
        // and the three edit types. Type 3, the hand-held bank card, keeps both slots.
        if(type == Image_Head_ID || type == Image_Head_POS || type == Image_edit_id_card || type == Image_edit_bank_card || type == Image_edit_head_bank_card){
            negativeImage.setVisibility(View.GONE);
            negativeText.setVisibility(View.GONE);
        }
        switch (type) {
            case Image_edit_id_card:
                titleText.setText("请上传第二代有效身份证正面照片");
                positionText.setText("身份证正面照片");
                break;
            case Image_edit_bank_card:
                titleText.setText("请上传银行卡正面照片");
                positionText.setText("银行卡正面照片");
                break;
            case Image_edit_head_bank_card:
                titleText.setText("请上传本人手持银行卡正面照片");
                positionText.setText("本人手持银行卡正面照片");
                break;
            // For types 0 to 6 the type itself is the array index; for example, type 2 shows the
            // bank-card prompt with front and back captions. The type must therefore be 0 to 6 or
            // one of the edit cases above.
            default:
                titleText.setText(titles[type]);
                positionText.setText(positions[type]);
                negativeText.setText(negatives[type]);
                break;
        }

        // The preset path is relative, so the base URI from RequestHelper is put in front of it
        // before Picasso loads it.
        if(!TextUtils.isEmpty(positionUrl)){
            Picasso.with(PosApplyUploadImageActivity.this).load(RequestHelper.gainBaseUri()+positionUrl).into(positionImage);
        }
    }

    private void incrementEvent() {
        positionImage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Card-shaped front photos (the plain ID, the plain bank cards and the two
                // single-card edits) are cropped to a fixed 316:200 frame. Hand-held photos use a
                // free crop. Both branches use Crop_Position, so the result lands in the front
                // slot.
                switch (type) {
                    case Image_ID:
                    case Image_Card:
                    case Image_Card_New:
                    case Image_edit_id_card:
                    case Image_edit_bank_card:
                        Album.image(PosApplyUploadImageActivity.this) // Image selection.
                                .singleChoice()
                                .camera(true)
                                .onResult(new Action<ArrayList<AlbumFile>>() {
                                    // singleChoice gives a one-entry list, and its path goes to
                                    // Durban. The cropped image comes back through
                                    // onActivityResult with the request code set here.
                                    @Override public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                                        Log.d(TAG, "onAction: "+result.get(0).getPath());
                                        String path = result.get(0).getPath();
                                        Durban.with(PosApplyUploadImageActivity.this)
                                                .inputImagePaths(path)
                                                .aspectRatio(316,200)
                                                .compressQuality(100)
                                                .requestCode(Crop_Position)
                                                .start();
                                    }
                                })
                                .start();

                        break;
                    case Image_Head_ID:
                    case Image_Head_Card:
                    case Image_Head_Card_New:
                    case Image_Head_POS:
                    case Image_edit_head_bank_card:
                        Album.image(PosApplyUploadImageActivity.this) // Image selection.
                                .singleChoice()
                                .camera(true)
                                .onResult(new Action<ArrayList<AlbumFile>>() {
                                    @Override public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                                        Log.d(TAG, "onAction: "+result.get(0).getPath());
                                        String path = result.get(0).getPath();
                                        Durban.with(PosApplyUploadImageActivity.this)
                                                .inputImagePaths(path)
                                                .compressQuality(100)
                                                .requestCode(Crop_Position)
                                                .start();
                                    }
                                })
                                .start();
                        break;
                }


            }
        });

        negativeImage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Only types that show the back slot react here; the single-photo types match no
                // case and do nothing. Card types again get the 316:200 crop, but with
                // Crop_Negative.
                switch (type) {
                    case Image_ID:
                    case Image_Card:
                    case Image_Card_New:
                        Album.image(PosApplyUploadImageActivity.this) // Image selection.
                                .singleChoice()
                                .camera(true)
                                .onResult(new Action<ArrayList<AlbumFile>>() {
                                    @Override public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                                        Log.d(TAG, "onAction: "+result.get(0).getPath());
                                        String path = result.get(0).getPath();
                                        Durban.with(PosApplyUploadImageActivity.this)
                                                .inputImagePaths(path)
                                                .aspectRatio(316,200)
                                                .compressQuality(100)
                                                .requestCode(Crop_Negative)
                                                .start();
                                    }
                                })
                                .start();
                        break;
                    case Image_Head_ID:
                    case Image_Head_Card:
                    case Image_Head_Card_New:
                        Album.image(PosApplyUploadImageActivity.this) // Image selection.
                                .singleChoice()
                                .camera(true)
                                .onResult(new Action<ArrayList<AlbumFile>>() {
                                    @Override public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                                        Log.d(TAG, "onAction: "+result.get(0).getPath());
                                        String path = result.get(0).getPath();
                                        Durban.with(PosApplyUploadImageActivity.this)
                                                .inputImagePaths(path)
                                                .compressQuality(100)
                                                .requestCode(Crop_Negative)
                                                .start();
                                    }
                                })
                                .start();
                        break;
                }

            }
        });

        findViewById(R.id.show_next).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Edit types close without a server call. The caller receives positionUrl as the
                // "url" extra, which is either the newly uploaded path or the one passed in at
                // start.
                if (type == Image_edit_id_card || type == Image_edit_bank_card || type == Image_edit_head_bank_card) {
                    Intent intent = new Intent();
                    intent.putExtra("url", positionUrl);
                    setResult(RESULT_OK, intent);
                    Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (type == Image_Card_New || type == Image_Head_Card_New) {
                    Map<String, String> result_data = new HashMap<>();
                    result_data.put("back", negativeUrl);
                    result_data.put("front", positionUrl);

                    EventBusBean<Map<String,String>> bus_bean = new EventBusBean<>(PosApplyUploadImageActivity.class.getName(), PosUSettleActivity.class.getName(), type, true, result_data);
                    EventBus.getDefault().post(bus_bean);

                    finish();

                } else {
                    if (StateUtil.isNetworkAvailable()) {
                        RemindUtil.remindHUD(PosApplyUploadImageActivity.this);
                        // Indexed by type, so its order must match the type constants. Only
                        // entries 0 to 3 and 6 are used, because types 4 and 5 are handled above.
                        int[] links = {R.string.slink_apply_info_idcard, R.string.slink_apply_info_holding_idcard, R.string.slink_apply_info_bcard, R.string.slink_apply_info_holding_bcard, R.string.slink_apply_info_bcard, R.string.slink_apply_info_holding_bcard,R.string.slink_holding_pos};

                        Map<String, String> param = new HashMap<>();
                        // The POS photo is sent as pos_img. The hand-held ID photo, which has no
                        // back slot, sends only front; the other types send both front and back.
                        if(type!=Image_Head_POS){
                            param.put("front", positionUrl);
                            if (type != Image_Head_ID) {
                                param.put("back", negativeUrl);
                            }
                        }else{
                            param.put("pos_img",positionUrl);
                        }

                        RequestHelper requestHelper = new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                        // The request runs on an IO thread, and its callbacks are moved to the
                        // main thread so they can show toasts and close the screen.
                        requestHelper.getRequestApi().requestCommon(getString(links[type]), param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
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
                                // Code 1 means success. The server message is shown either way,
                                // and only the POS type reports RESULT_OK to its caller before
                                // closing.
                                if (topBean.getCode() == 1) {
                                    if(type==Image_Head_POS){
                                        setResult(RESULT_OK);
                                    }
                                    finish();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
                    }


                }

            }
        });
    }

    /**
     * Sends the cropped file as a multipart upload together with the user id and key. On a success
     * code, the url field of respData goes into positionUrl when position is true, otherwise into
     * negativeUrl. The call is asynchronous, so until the callback runs the field keeps its
     * earlier value, and that is what Next would send.
     */
    private void uploadFile(Bitmap bitmap, boolean position, File file) {
        if (StateUtil.isNetworkAvailable()) {
            RemindUtil.remindHUD(this);
            Log.e("2018", "pos资料，上传图片");

            Map<String, RequestBody> params = HttpParameterBuilder.newBuilder().
                    addParameter("user_id", BaseApplication.getUser_id()).
                    addParameter("key", BaseApplication.getKey()).addParameter("upload_type", "1").
                    addParameter("upload_file", file).addParameter("doAction", "check_referee").bulider();
            RequestHelper requestHelper = new RequestHelper(false, false, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
            Call<TopBean> call = requestHelper.getRequestApi().requestApplyMess(getString(R.string.slink_tua_upload_file), params);
            call.enqueue(new Callback<TopBean>() {
                @Override
                public void onResponse(Call<TopBean> call, Response<TopBean> response) {
                    RemindUtil.dismiss();
                    TopBean topBean = response.body();
                    // A non-success HTTP status has no body and is shown like a failed connection.
                    if (topBean == null) {
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                    // On a failure code the message is shown and the stored path is not changed,
                    // so the slot shows the new image while Next would still send the earlier
                    // path.
                    if (topBean.getCode() == 1) {
                        if (position) {
                            positionUrl = topBean.getResponse().optJSONObject("respData").optString("url");
                            Log.e("2018", "positionUrl = " + positionUrl);
                        } else {
                            negativeUrl = topBean.getResponse().optJSONObject("respData").optString("url");
                            Log.e("2018", "negativeUrl = " + negativeUrl);
                        }
                    }
                }

                @Override
                public void onFailure(Call<TopBean> call, Throwable t) {
                    RemindUtil.dismiss();
                    Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 将图片保存为文件
     */
    private File transFromImageView(Bitmap bitmap, boolean position) {
        // Writes the bitmap as a lossless PNG into the app's external files folder, named 001.png
        // for the front and 002.png for the back, so each call overwrites the last file for that
        // side. Exceptions are caught: the method returns null if the failure comes before the
        // File is created, and otherwise returns that File even though writing failed.
        File file = null;
        try {
            File dir = getExternalFilesDir(null);
            dir.mkdirs();
            file = new File(dir, position ? "001.png" : "002.png");
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            file = new File(getExternalFilesDir(""), position ? "001.png" : "002.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled crop, leaves the slot and its
        // stored path unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Crop_Position:
                    // parseResult gives the paths of the cropped files; only the first one is
                    // used.
                    ArrayList<String> mImageList = Durban.parseResult(data);
                    if (mImageList.size() > 0) {
                        Log.e("2018","onActivityResult: "+mImageList.get(0));
                        File file = new File(mImageList.get(0));
                        // Glide decodes the cropped file into a bitmap without using its disk
                        // cache. Glide delivers the bitmap on the main thread, where the slot is
                        // filled and its caption hidden before the upload starts.
                        Glide.with(this).load(new File(mImageList.get(0))).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                positionImage.setImageBitmap(bitmap);
                                positionText.setVisibility(View.GONE);

                                // This already runs on the main thread, so runOnUiThread runs the
                                // upload at once instead of queueing it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadFile(bitmap,true,file);
                                    }
                                });

                            }
                        });
                    }
                    break;
                case Crop_Negative:
                    ArrayList<String> mImageList2 = Durban.parseResult(data);
                    if (mImageList2.size() > 0) {
                        Log.e("2018","onActivityResult2: "+mImageList2.get(0));
                        // Same steps as the front crop, except that the upload result is stored in
                        // negativeUrl.
                        File file = new File(mImageList2.get(0));
                        Glide.with(this).load(new File(mImageList2.get(0))).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                negativeImage.setImageBitmap(bitmap);
                                negativeText.setVisibility(View.GONE);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadFile(bitmap,false,file);
                                    }
                                });

                            }
                        });
                    }
                    break;

            }
        }
    }

    /**
     * 请求数据
     */
    private void requestData() {
        if(type==Image_Card_New || type==Image_Head_Card_New){
            return;
        }
        RemindUtil.remindHUD(this);

        RequestHelper requestHelper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        requestHelper.getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_check_apply_info)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TopBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                RemindUtil.dismiss();
                // On a request error the exception text itself is shown in the toast.
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(TopBean topBean) {
                RemindUtil.dismiss();
                if (topBean.getCode() == 1) {
                    JSONObject sendData = topBean.getResponse().optJSONObject("respData");
                    String key;
                    // Integer division sends types 0 and 1 to the ID-card field and types 2 and 3
                    // to the bank-card field.
                    if (type / 2 == 0) {
                        key = "identity_card_img";
                    } else {
                        key = "bank_card_img";
                    }
                    // isNull is true both when the key is missing and when it holds JSON null, so
                    // in either case nothing is split or shown.
                    if (!sendData.isNull(key)) {
                        String value = sendData.optString(key);

                        // The saved value is a comma-separated list copied into four slots; any
                        // missing trailing entries stay empty and their views are left alone.
                        // Slots 0 and 1 hold the plain front and back, and slots 2 and 3 hold the
                        // hand-held front and back.
                        String[] images = {"", "", "", ""};
                        String[] images_tmp = value.split(",");

                        for (int index = 0; index < images_tmp.length; index++) {
                            images[index] = images_tmp[index];
                        }

                        // type % 2 * 2 picks the pair. Type 2 gives 0, so it reads slots 0 and 1;
                        // type 3 gives 2, so it reads slots 2 and 3; types 0 and 1 map the same
                        // way.
                        if(!TextUtils.isEmpty(images[type % 2 * 2])){
                            positionText.setVisibility(View.GONE);

                            positionUrl = images[type % 2 * 2];
                            Picasso.with(PosApplyUploadImageActivity.this).load(RequestHelper.gainBaseUri()+images[type % 2 * 2]).into(positionImage);
                        }
                        if(!TextUtils.isEmpty(images[type % 2 * 2 + 1])){
                            negativeText.setVisibility(View.GONE);

                            negativeUrl = images[type % 2 * 2 + 1];
                            Picasso.with(PosApplyUploadImageActivity.this).load(RequestHelper.gainBaseUri()+images[type % 2 * 2 + 1]).into(negativeImage);
                        }

                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress HUD in case a request started here is still pending when the
        // screen is destroyed.
        RemindUtil.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow closes the screen; the super call still runs afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
