package com.albelix.info;

import com.albelix.news.News;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * One info article, or the header of a category when isHeader is set; otherwise the same record
 * as a news article.
 */
@Parcel(Parcel.Serialization.FIELD)
public class Info extends News {
    boolean isHeader;

    public Info() {
    }

    public Info(JSONObject json, boolean isHeader) {
        super(json);
        this.isHeader = isHeader;
    }

    public boolean getIsHeader() {
        return isHeader;
    }

    public void setInfoBaseUrl(String baseUrl) {
        setNewsBaseUrl(baseUrl);
    }
}
