/*
 * Holds one news item, set once through the constructor because there are no setters. Callers read
 * the title, picture address, formatted time and article address through the getters.
 */
package com.dorvonix.datacubeper.bean;

/**
 * A news article row: picture and url already absolute, time already formatted.
 */
public class Information {
    private String newsId;
    private String newsTitle;
    private String newsPicture;
    private String newsTime;
    private String newsUrl;

    public Information(String newsId, String newsTitle, String newsPicture, String newsTime, String newsUrl) {
        this.newsId = newsId;
        this.newsTitle = newsTitle;
        this.newsPicture = newsPicture;
        this.newsTime = newsTime;
        this.newsUrl = newsUrl;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public String getNewsPicture() {
        return newsPicture;
    }

    public String getNewsTime() {
        return newsTime;
    }

    public String getNewsUrl() {
        return newsUrl;
    }
}
