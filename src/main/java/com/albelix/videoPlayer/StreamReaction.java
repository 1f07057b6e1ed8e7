/*
 * A reaction offered on a stream, with its image URL and count. A missing key or url becomes null
 * and a missing count 0; id is never set here.
 */
package com.albelix.videoPlayer;

import java.io.Serializable;

import org.json.JSONObject;

public class StreamReaction implements Serializable
{
    public int id;
    public String key;
    public String url;
    public int count;

    public StreamReaction(JSONObject jsonObject) {
        this.key = jsonObject.optString("key", null);
        this.url = jsonObject.optString("url", null);
        this.count = jsonObject.optInt("count");
    }
}
