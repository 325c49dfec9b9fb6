/*
 * Retrofit converter factory that builds TopBean results itself rather than delegating to another
 * converter library. The ConverterType given to the constructor chooses the body converter. Single
 * keeps the raw JSON, and Trans also maps the respData array into a list through a prototype of
 * cla. Both converters set code 1 when respCode is "0000" and 0 otherwise, keep the whole JSON as
 * the response and respDesc as the message, and return null when parsing throws.
 * requestBodyConverter defers to the base class.
 */
package com.dorvonix.datacubeper.request;

import android.support.annotation.Nullable;

import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.common.CommonBean;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 转换工厂类
 */

public class SpecialConverterFactory extends Converter.Factory {

    /**
     * Single keeps only the raw JSON, while Trans also builds a list from respData.
     */
    public enum ConverterType{
        Converter_Single,
        Converter_Trans,
    }

    /**
     * When this is null, the base factory's result is returned, which lets Retrofit try the next
     * factory.
     */
    private SpecialConverterFactory.ConverterType converterType;
    /**
     * Set only by the two-argument constructor, and read only by the Trans converter.
     */
    private Class cla;

    @Nullable
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type, Annotation[] annotations, Retrofit retrofit) {
        // type and annotations are ignored, so every return type gets the same converter and the
        // cast to T is unchecked.
        Converter<ResponseBody,?> converter;
        if(converterType != null){
            switch (converterType){
                case Converter_Single:
                    converter = new SingleResponseBodyConverter<>();
                    break;
                case Converter_Trans:
                    converter = new TransResponseBodyConverter<>();
                    break;
                default:
                    converter = super.responseBodyConverter(type,annotations,retrofit);
            }
        }else {
            converter = super.responseBodyConverter(type,annotations,retrofit);
        }
        return converter;
    }

    @Nullable
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return super.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    public SpecialConverterFactory(SpecialConverterFactory.ConverterType converterType) {
        this.converterType = converterType;
    }

    public SpecialConverterFactory(SpecialConverterFactory.ConverterType converterType,Class cla) {
        this.converterType = converterType;
        this.cla = cla;
    }

    private class SingleResponseBodyConverter<T> implements Converter<ResponseBody,T> {

        @Override
        public T convert(ResponseBody value) throws IOException {
            // Reads the whole body into memory as one string.
            String json = value.string();
            try {
                JSONObject jsonObject = new JSONObject(json);
                TopBean bean = new TopBean();
                // optString gives "" when respCode is absent, so the code becomes 0.
                if(jsonObject.optString("respCode").equals("0000")) {
                    bean.setCode(1);
                }else {
                    bean.setCode(0);
                }
                bean.setResponse(jsonObject);
                bean.setMessage(jsonObject.optString("respDesc"));
                return (T)bean;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    class TransResponseBodyConverter<T> implements Converter<ResponseBody,T> {

        @Override
        public T convert(ResponseBody value) throws IOException {
            String json = value.string();
            try {
                JSONObject jsonObject = new JSONObject(json);
                TopBean bean = new TopBean();
                if(jsonObject.optString("respCode").equals("0000")) {
                    bean.setCode(1);
                    // respData is read as an array only when respCode is "0000".
                    JSONArray array = jsonObject.optJSONArray("respData");
                    List<CommonBean> list = new ArrayList<>();
                    // If cla is not CommonBean or a subclass, the list stays empty but is still
                    // set as data.
                    if(CommonBean.class.isAssignableFrom(cla)){
                        // One instance is made through the no-argument constructor and its trans
                        // runs once per element, so a three-object array gives three entries.
                        // CommonBean's own trans would yield empty beans.
                        CommonBean prototype = (CommonBean) cla.newInstance();
                        for(int i = 0;i < array.length(); i++){
                            list.add((CommonBean) prototype.trans(array.optJSONObject(i)));
                        }
                    }
                    bean.setData(list);
                }else {
                    bean.setCode(0);
                }
                bean.setResponse(jsonObject);
                bean.setMessage(jsonObject.optString("respDesc"));
                return (T)bean;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}
