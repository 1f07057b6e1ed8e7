package com.albelix.myfitapplib.model;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** An object that reads itself from a server JSON object. */
public interface JSONReadable {
    void readIO(JSONObject jsonObject) throws IOException, JSONException;
}
