/*
 * Shows a QR picture and lets the user share it or save it to the album. If the intent carries a
 * code, it is drawn locally as a 400 by 400 QR bitmap. Otherwise the user's QR image URL is
 * fetched and Picasso loads it into the same ImageView. Both buttons read the bitmap back from
 * that view, so they do nothing until one of the two paths has put a picture there.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.squareup.picasso.Picasso;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的二维码: the QR code of the code it is given, or else the user's own QR image
 * (user_qrcode_img); it can be shared or saved to the album.
 */
public class QrShareActivity extends AppCompatActivity {
    /**
     * The single display target: both loading paths write into it and both buttons read from it.
     */
    private ImageView qrImage;

    public static void actionStart(Context context, String code) {
        Intent intent = new Intent(context, QrShareActivity.class);
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_share);
        initBasicData();
    }

    private void initBasicData() {
        setTitle("我的二维码");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        qrImage = (ImageView) findViewById(R.id.show_img);
        findViewById(R.id.show_share).setOnClickListener(new CtOnClickListener());
        findViewById(R.id.show_album).setOnClickListener(new CtOnClickListener());
        String code = getIntent().getStringExtra("code");
        // A missing or empty code switches to the network path, since TextUtils.isEmpty treats
        // null the same as an empty string.
        if (TextUtils.isEmpty(code)) {
            requestData();
        } else {
            // An encoding failure is only logged. The view stays empty, so both buttons do
            // nothing.
            try {
                qrImage.setImageBitmap(new BarcodeEncoder().encodeBitmap(code, BarcodeFormat.QR_CODE, 400, 400));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestData() {
        new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi().requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_data_info))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        // Code 1 yields user_qrcode_img from respData, and any other code yields
                        // an empty string. A refused request and a record without an image
                        // therefore both end in the server message toast.
                        String qr = topBean.getCode() == 1 ? topBean.getResponse().optJSONObject("respData").optString("user_qrcode_img") : "";
                        if (TextUtils.isEmpty(qr)) {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            // Picasso loads asynchronously, so the view has no bitmap until the
                            // download finishes, and clicks made before then are dropped.
                            Picasso.with(QrShareActivity.this).load(qr).into(qrImage);
                        }
                    }
                });
    }

    /** The picture on screen, null until it has loaded. */
    private Bitmap shownBitmap() {
        // Uses instanceof because an empty view has a null drawable and only a BitmapDrawable can
        // hand back a bitmap.
        return qrImage.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) qrImage.getDrawable()).getBitmap() : null;
    }

    private class CtOnClickListener extends NoDoubleClickListener {
        @Override
        protected void onNoDoubleClick(View v) {
            Bitmap bitmap = shownBitmap();
            // A click before any picture has loaded is ignored without a message.
            if (bitmap == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.show_share:
                    ContaceUsActivity.shareEvent(QrShareActivity.this, bitmap);
                    break;
                case R.id.show_album:
                    // insertImage returns the new item's URI, or null when saving failed, and that
                    // result picks which toast is shown.
                    if (MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "分享照片", "") != null) {
                        Toast.makeText(BaseApplication.getContext(), "已保存到相册", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BaseApplication.getContext(), "保存失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
