package com.albelix.news;

import com.albelix.utils.DateUtils;

import java.util.Date;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * One news article as the host's /news/list and /news/item answers give it. The base and CSS URLs
 * come from the answer's config object and are set by the request.
 */
@Parcel(Parcel.Serialization.FIELD)
public class News {
    long id;
    String title;
    String thumbImageUrl;
    String imageUrl;
    Date publishDate;
    boolean featuredImageAuto;
    String body;
    String shareSubject;
    String shareBody;
    String url;
    String baseUrl;
    public String defaultCssUrl;

    public News() {
    }

    public News(JSONObject json) {
        id = json.optLong("id");
        title = json.optString("title", null);
        thumbImageUrl = json.optString("thumbImageUrl", null);
        imageUrl = json.optString("imageUrl", null);
        featuredImageAuto = json.optBoolean("featuredImageAuto");
        body = json.optString("body", null);
        shareSubject = json.optString("shareSubject", title);
        shareBody = json.optString("shareBody", null);
        url = json.optString("url", null);
        if (json.has("publishDate")) {
            publishDate = DateUtils.getDateFromISO8601String(json.optString("publishDate"));
        }
    }

    public void setDefaultCssUrl(String defaultCssUrl) {
        this.defaultCssUrl = defaultCssUrl;
    }

    public void setNewsBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public boolean getFeaturedImageAuto() {
        return featuredImageAuto;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCssPath() {
        if (defaultCssUrl != null) {
            return String.format("%s%s", baseUrl == null ? "" : baseUrl, defaultCssUrl);
        }
        return null;
    }

    public String getBody() {
        return body;
    }

    public String getShareSubject() {
        return shareSubject;
    }

    public String getShareBody() {
        return shareBody;
    }

    public String getUrl() {
        return url;
    }
}
