package com.dorvonix.datacubeper.request;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converter factory that hands the response JSON to the caller's RequestJsonInterface and
 * returns what its deal builds. Malformed JSON is logged and gives null.
 */
public class CommonConverterFactory extends Converter.Factory {

    private RequestJsonInterface requestJsonInterface;

    public CommonConverterFactory(RequestJsonInterface requestJsonInterface) {
        this.requestJsonInterface = requestJsonInterface;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                String json = value.string();
                try {
                    return requestJsonInterface.deal(new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }
}
