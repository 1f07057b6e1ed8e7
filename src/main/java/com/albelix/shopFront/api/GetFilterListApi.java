package com.albelix.shopFront.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.shopFront.modal.TagGroupSection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The tag groups that a shop front offers as filters, and the id of its filter configuration. */
public class GetFilterListApi extends SLApiClient {

    private String shopFrontId;
    public String tagFilterConfigId;

    public GetFilterListApi(String shopFrontId, SLApiClient.ResultListener ll) {
        super(ll);
        this.shopFrontId = shopFrontId;
    }

    @Override
    public String getPath() {
        return "shopfront/" + shopFrontId + "/filter";
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addHeader("Content-Type", "application/json");
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        ArrayList<TagGroupSection> sections = new ArrayList<>();
        tagFilterConfigId = response.optString("filterConfigId", null);
        try {
            JSONArray groups = response.getJSONArray("tagGroups");
            for (int i = 0; i < groups.length(); i++) {
                sections.add(new TagGroupSection(groups.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (this.listener != null) {
            this.listener.onSuccessResponse(this, sections);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (this.listener != null) {
            this.listener.onErrorResponse(this, error);
        }
    }
}
