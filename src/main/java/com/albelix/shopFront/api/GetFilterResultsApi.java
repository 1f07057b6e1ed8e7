/*
 * Posts a filter query to shopfront/filter/results and hands the listener given at construction a
 * playlist built from the answer's "data" array. Errors go to the same listener unchanged.
 */
package com.albelix.shopFront.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.shopFront.modal.PlayListSection;

import org.json.JSONArray;
import org.json.JSONObject;

/** The videos of a shop front that carry the chosen tags; the tags go in the body, one array per tag group id. */
public class GetFilterResultsApi extends SLApiClient {

    private String shopFrontId;

    public GetFilterResultsApi(String shopFrontId, SLApiClient.ResultListener ll) {
        super(ll);
        this.shopFrontId = shopFrontId;
        // POST is set here, before any request is built, so the base client sends the JSON body.
        this.httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        return "shopfront/filter/results";
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addHeader("Content-Type", "application/json");
        // Without a shop front id, the body carries no "shopfrontId" key at all rather than a null
        // one.
        if (shopFrontId != null) {
            addBodyParam("shopfrontId", shopFrontId);
        }
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        // If "data" is missing or is not an array, an empty array is passed on, so playListFrom
        // never receives null.
        JSONArray items = response.optJSONArray("data");
        if (this.listener != null) {
            this.listener.onSuccessResponse(this, PlayListSection.playListFrom(items != null ? items : new JSONArray()));
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (this.listener != null) {
            this.listener.onErrorResponse(this, error);
        }
    }
}
