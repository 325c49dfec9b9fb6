package com.dorvonix.datacubeper.bean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Result of a request (code 1 success, 0 failure, the server's message, its whole JSON and the
 * items read from it), and also a section of a list (heading in message, section date, sums).
 * The data list starts empty, never null.
 */
public class TopBean<T> {
    private int code;
    private String message;
    private JSONObject response;
    private List<T> data = new ArrayList<>();
    private long time;
    private Map<String, String> mess;
    private boolean unfold;

    public TopBean() {
    }

    public TopBean(int code, String message, List<T> data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getResponse() {
        return response;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Map<String, String> getMess() {
        return mess;
    }

    public void setMess(Map<String, String> mess) {
        this.mess = mess;
    }

    public boolean isUnfold() {
        return unfold;
    }

    public void setUnfold(boolean unfold) {
        this.unfold = unfold;
    }
}
