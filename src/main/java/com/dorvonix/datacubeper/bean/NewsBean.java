/*
 * Turns one notice JSON object into a NewsBean through trans, cleaning the title and body text and
 * converting the creation time to milliseconds. The read flag is local state that trans sets to
 * false and only setRead changes later. The no-argument constructor leaves every field at its
 * default, and trans fills a separate instance.
 */
package com.dorvonix.datacubeper.bean;

import com.dorvonix.datacubeper.common.CommonBean;

import java.io.Serializable;

import org.json.JSONObject;

public class NewsBean extends CommonBean implements Serializable {

    private String id;

    private String title;//标题

    private String contents_text;//内容

    private String notice_type;//类型

    private String contents_img;//图片

    private long created_at;//创建时间

    private boolean read;

    public NewsBean() {

    }

    @Override
    public Object trans(JSONObject jsonObject) {
        // Works on a new instance, not this one, so the caller must use the returned object.
        NewsBean newsBean = new NewsBean();

        newsBean.id = jsonObject.optString("id");

        newsBean.title = jsonObject.optString("title");
        // Each "&nbsp;" becomes a plain space, in the title and in the text below.
        newsBean.title = newsBean.title.replace("&nbsp;", " ");

        newsBean.contents_text = jsonObject.optString("contents_text");
        newsBean.contents_text = newsBean.contents_text.replace("&nbsp;", " ");
        // Strips just one trailing newline, e.g. "abc\n\n" becomes "abc\n". The length check stops
        // substring from throwing on an empty string.
        if (newsBean.contents_text.length() > 0 && newsBean.contents_text.substring(newsBean.contents_text.length() - 1).equals("\n")) {
            newsBean.contents_text = newsBean.contents_text.substring(0, newsBean.contents_text.length() - 1);
        }
        newsBean.notice_type = jsonObject.optString("notice_type");
        newsBean.contents_img = jsonObject.optString("contents_img");

        // Seconds to milliseconds; a missing created_at gives 0.
        newsBean.created_at = jsonObject.optLong("created_at") * 1000;
        newsBean.read = false;
        return newsBean;
    }

    @Override
    public String toString() {
        // Omits the read flag.
        return "NewsBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", contents_text='" + contents_text + '\'' +
                ", notice_type='" + notice_type + '\'' +
                ", contents_img='" + contents_img + '\'' +
                ", created_at=" + created_at +
                '}';
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContents_text() {
        return contents_text;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public String getContents_img() {
        return contents_img;
    }

    public long getCreated_at() {
        return created_at;
    }

}
