package com.albelix.courses;

import java.io.IOException;

import org.json.JSONObject;

/**
 * The banner of one weekday of the course list: its text and the link it opens.
 * dowInt is 1 for Monday to 7 (or 0) for Sunday.
 */
public class Banner {
    private final int dowInt;
    private final String title;
    private final String url;

    public Banner(JSONObject json) throws IOException {
        if (!json.has("dowInt")) {
            throw new IOException("banner without dowInt");
        }
        dowInt = json.optInt("dowInt");
        title = json.optString("title");
        url = json.isNull("url") ? null : json.optString("url");
    }

    public int getDowInt() {
        return dowInt;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
