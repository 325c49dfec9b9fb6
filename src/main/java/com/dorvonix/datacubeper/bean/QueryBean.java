/*
 * Converts one query-record JSON object into a QueryBean through trans. When the record carries
 * them, the card details go into a nested QueryCardBean. Every field also has a setter for changes
 * after conversion.
 */
package com.dorvonix.datacubeper.bean;

import com.dorvonix.datacubeper.common.CommonBean;

import java.io.Serializable;

import org.json.JSONObject;

public class QueryBean extends CommonBean implements Serializable {

    private String apr_id;//查询id

    private long create_time;//查询日期

    private String apr_query_result;//查询结果

    private String other_datas;//查询信息

    private QueryCardBean apr_send_datas;

    public QueryBean() {
    }

    @Override
    public Object trans(JSONObject jsonObject) {
        // Fills a new bean and leaves this one untouched.
        QueryBean bean = new QueryBean();
        bean.apr_id = jsonObject.optString("apr_id");
        // Seconds to milliseconds; a missing create_time gives 0.
        bean.create_time = jsonObject.optLong("create_time") * 1000;

        bean.apr_query_result = jsonObject.optString("apr_query_result");
        bean.other_datas = jsonObject.optString("other_datas");
        // isNull is true both for a missing key and for a JSON null. In either case apr_send_datas
        // stays null, so callers of getApr_send_datas must check for null.
        if (!jsonObject.isNull("apr_send_datas")) {
            bean.apr_send_datas = new QueryCardBean(jsonObject.optJSONObject("apr_send_datas"));
        }
        return bean;
    }

    public String getApr_id() {
        return apr_id;
    }

    public void setApr_id(String apr_id) {
        this.apr_id = apr_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getApr_query_result() {
        return apr_query_result;
    }

    public void setApr_query_result(String apr_query_result) {
        this.apr_query_result = apr_query_result;
    }

    public String getOther_datas() {
        return other_datas;
    }

    public void setOther_datas(String other_datas) {
        this.other_datas = other_datas;
    }

    /**
     * May return null; see the isNull check in trans.
     */
    public QueryCardBean getApr_send_datas() {
        return apr_send_datas;
    }

    public void setApr_send_datas(QueryCardBean apr_send_datas) {
        this.apr_send_datas = apr_send_datas;
    }
}
