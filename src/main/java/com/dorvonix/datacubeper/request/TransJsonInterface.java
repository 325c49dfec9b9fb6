package com.dorvonix.datacubeper.request;

import org.json.JSONObject;

/**
 * 转换json接口
 */

public interface TransJsonInterface<T> {

    /**
     * 将json转换成实体bean
     *
     * @param json json
     * @return 实体类
     */
    T trans(JSONObject json);

}
