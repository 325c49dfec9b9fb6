/*
 * Base bean for list mapping: its trans ignores the JSON and returns a new empty CommonBean.
 */
package com.dorvonix.datacubeper.common;

import com.dorvonix.datacubeper.request.TransJsonInterface;

import org.json.JSONObject;

/**
 * 通用bean
 */

public class CommonBean implements TransJsonInterface {

    @Override
    public Object trans(JSONObject object) {
        return new CommonBean();
    }
}
