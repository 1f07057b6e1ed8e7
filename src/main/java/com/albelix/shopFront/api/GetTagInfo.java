/*
 * Fetches shopfront/tag/<id> and hands the listener a TagInfo parsed from the response. Errors
 * reach the same listener unchanged.
 */
package com.albelix.shopFront.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.shopFront.modal.TagInfo;

import org.json.JSONObject;

/** A tag's page: the tag and the videos that carry it. */
public class GetTagInfo extends SLApiClient {

    private String tagId;

    public GetTagInfo(String tagId, SLApiClient.ResultListener ll) {
        super(ll);
        this.tagId = tagId;
    }

    @Override
    public String getPath() {
        return "shopfront/tag/" + tagId;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addHeader("Content-Type", "application/json");
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        if (this.listener != null) {
            // The whole response object, not a "data" field, is read as the tag, so TagInfo looks
            // up its keys at the top level.
            this.listener.onSuccessResponse(this, new TagInfo(response));
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (this.listener != null) {
            this.listener.onErrorResponse(this, error);
        }
    }
}
