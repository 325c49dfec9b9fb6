/*
 * Creates a Retrofit RequestApi for one converter. It uses an OkHttp client with equal connect,
 * read and write timeouts, the RxJava call adapter, and callbacks posted to the main thread. The
 * public constructors differ only in the timeout and in whether UserInterceptor is installed, and
 * each one funnels into the private constructor. gainBaseUri resolves the server address for this
 * class and also for other callers such as the OCR request.
 */
package com.dorvonix.datacubeper.request;

import android.os.Handler;
import android.os.Looper;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Builds the request interface on the server's base address with the given converter.
 * The one-argument and timeout forms act for the logged-in user: they add its user_id and key to
 * every form body that does not carry them already.
 */
public class RequestHelper<T> {

    /**
     * System property that, when set, replaces the base address of the string resource base_uri.
     */
    public static final String BASE_URI_PROPERTY = "app.base_uri";

    /**
     * In seconds, and used for all three client timeouts.
     */
    private static final int DEFAULT_TIMEOUT = 15;

    private RequestApi requestApi;

    public RequestHelper(Converter.Factory factory) {
        this(DEFAULT_TIMEOUT, true, factory);
    }

    public RequestHelper(int timeout, Converter.Factory factory) {
        this(timeout, true, factory);
    }

    /**
     * The three boolean arguments are not read. This is the only form that builds the client
     * without the user interceptor, and it uses the default timeout.
     */
    public RequestHelper(boolean one, boolean two, boolean three, Converter.Factory factory) {
        this(DEFAULT_TIMEOUT, false, factory);
    }

    private RequestHelper(int timeout, boolean withUser, Converter.Factory factory) {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS);
        if (withUser) {
            client.addInterceptor(new UserInterceptor());
        }
        // Retrofit runs its callbacks through this executor, so posting to a main-looper handler
        // puts them on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        requestApi = new Retrofit.Builder()
                .baseUrl(gainBaseUri())
                .client(client.build())
                .addConverterFactory(factory)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build()
                .create(RequestApi.class);
    }

    public RequestApi getRequestApi() {
        return requestApi;
    }

    /**
     * The server's base address, ending in "/".
     */
    public static String gainBaseUri() {
        // A set system property wins over the resource, and an empty value counts as unset.
        String uri = System.getProperty(BASE_URI_PROPERTY);
        if (uri == null || uri.isEmpty()) {
            uri = BaseApplication.getContext().getString(R.string.base_uri);
        }
        // Retrofit's baseUrl needs a trailing slash, so one is added when it is missing. For
        // example, "srv/api" becomes "srv/api/".
        return uri.endsWith("/") ? uri : uri + "/";
    }

    private static class UserInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Only form-encoded bodies are rewritten. Requests without a body, or with multipart
            // or JSON bodies, pass through unchanged.
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                FormBody.Builder builder = new FormBody.Builder();
                boolean hasId = false, hasKey = false;
                for (int i = 0; i < body.size(); i++) {
                    hasId |= "user_id".equals(body.name(i));
                    hasKey |= "key".equals(body.name(i));
                    // Fields are copied already encoded and in their original order, so existing
                    // values are not encoded a second time.
                    builder.addEncoded(body.encodedName(i), body.encodedValue(i));
                }
                // Each field is appended only when the form lacks it and the application holds a
                // value. For example, a body with just "a=1" ends up as a, user_id, key when both
                // values are known.
                if (!hasId && BaseApplication.getUser_id() != null) {
                    builder.add("user_id", BaseApplication.getUser_id());
                }
                if (!hasKey && BaseApplication.getKey() != null) {
                    builder.add("key", BaseApplication.getKey());
                }
                // post() also sets the method to POST for the rebuilt request.
                request = request.newBuilder().post(builder.build()).build();
            }
            return chain.proceed(request);
        }
    }
}
