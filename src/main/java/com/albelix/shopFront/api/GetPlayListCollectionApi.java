/*
 * Fetches shopfront/collection/<id> and turns the answer into a PlayListSection. Where the answer
 * lacks a header or rows, it fills in an empty header and one empty row, so the listener always
 * gets a section with a header and at least one row.
 */
package com.albelix.shopFront.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.shopFront.modal.PlayListHeader;
import com.albelix.shopFront.modal.PlayListRow;
import com.albelix.shopFront.modal.PlayListSection;

import org.json.JSONObject;

/** One collection (a shop front widget) with all its items, for the "view all" page. */
public class GetPlayListCollectionApi extends SLApiClient {

    private String collectionId;

    public GetPlayListCollectionApi(String collectionId, SLApiClient.ResultListener ll) {
        super(ll);
        this.collectionId = collectionId;
    }

    @Override
    public String getPath() {
        // A null collectionId is concatenated as the text "null" into the path.
        return "shopfront/collection/" + collectionId;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addHeader("Content-Type", "application/json");
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        PlayListSection section = new PlayListSection(response, true, true);
        // A header built from an empty object leaves every field null, so readers get an object
        // rather than a null reference.
        if (section.header == null) {
            section.header = new PlayListHeader(new JSONObject());
        }
        // One empty row is added so the section never reaches the listener with no rows.
        if (section.rows.isEmpty()) {
            section.rows.add(new PlayListRow());
        }
        if (this.listener != null) {
            this.listener.onSuccessResponse(this, section);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (this.listener != null) {
            this.listener.onErrorResponse(this, error);
        }
    }
}
