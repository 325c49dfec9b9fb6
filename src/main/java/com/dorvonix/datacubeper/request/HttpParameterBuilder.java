package com.dorvonix.datacubeper.request;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds the parts of a multipart request: strings as text parts, files as image file parts.
 * Null values are left out.
 */
public class HttpParameterBuilder {

    private Map<String, RequestBody> params = new LinkedHashMap<>();

    public static HttpParameterBuilder newBuilder() {
        return new HttpParameterBuilder();
    }

    public HttpParameterBuilder addParameter(String key, Object value) {
        if (value instanceof File) {
            File file = (File) value;
            params.put(key + "\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        } else if (value != null) {
            params.put(key, RequestBody.create(MediaType.parse("text/plain"), value.toString()));
        }
        return this;
    }

    public Map<String, RequestBody> bulider() {
        return params;
    }
}
