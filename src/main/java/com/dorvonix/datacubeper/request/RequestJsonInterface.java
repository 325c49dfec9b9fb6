package com.dorvonix.datacubeper.request;

import org.json.JSONObject;

/**
 * 处理json接口
 */

public interface RequestJsonInterface {

    /**
     * 处理json
     *
     * @return 处理后的数据
     */
    public Object deal(JSONObject json);
}
