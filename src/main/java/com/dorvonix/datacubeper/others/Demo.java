package com.dorvonix.datacubeper.others;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.request.DealInterface;
import com.dorvonix.datacubeper.request.RequestHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The ID-card recognition (OCR) service. Its address is the setting ocr_path, relative to the
 * server's base address. The callbacks come on OkHttp's thread: success with the raw answer when
 * the card was recognised ("outputs"), failure otherwise.
 */
public class Demo {

    public static void identificationHttpTest(String json, final DealInterface<String> dealInterface) {
        Request request = new Request.Builder()
                .url(RequestHelper.gainBaseUri() + BaseApplication.getContext().getString(R.string.ocr_path))
                .post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json))
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dealInterface.failure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (response.isSuccessful() && body.contains("\"outputs\"")) {
                    dealInterface.success(body);
                } else {
                    dealInterface.failure();
                }
            }
        });
    }
}
