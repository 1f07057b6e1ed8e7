/*
 * Parses the membership card settings. readIO runs the base Module parsing, then reads a banner
 * image reference and a code display type as plain strings.
 */
package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Digital membership card: banner image and how the member code is shown.
 */
@Parcel
public class MembershipCardModule extends Module {
    String bannerImage;
    String codeDisplayType;

    public MembershipCardModule() {
    }

    public MembershipCardModule(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        super.readIO(jsonObject);
        // Both are null when their key is missing or JSON null. codeDisplayType is kept as the raw
        // string and is not checked against any set of values.
        bannerImage = jsonObject.isNull("bannerImage") ? null : jsonObject.optString("bannerImage");
        codeDisplayType = jsonObject.isNull("codeDisplayType") ? null : jsonObject.optString("codeDisplayType");
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public String getCodeDisplayType() {
        return codeDisplayType;
    }
}
