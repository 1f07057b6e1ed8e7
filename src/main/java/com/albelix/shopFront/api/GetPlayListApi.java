/*
 * Requests the shopfront with the given id and flattens its "widgets" array into a list of
 * PlayListSection entries for display. A widget with a null type is dropped; a non-empty widget
 * with a header, other than tag_strip_list_text, first gets a separate header entry; grid types
 * are split into one section per row with the last row flagged; other non-empty widgets are added
 * as they are. A non-empty result goes to the listener's onSuccessResponse, otherwise error code
 * 1005 is routed through handleErrorResponse.
 */
package com.albelix.shopFront.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.shopFront.modal.PlayListLayoutAdapterType;
import com.albelix.shopFront.modal.PlayListRow;
import com.albelix.shopFront.modal.PlayListSection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlayListApi extends SLApiClient {

    private String id;

    public GetPlayListApi(String id, SLApiClient.ResultListener ll) {
        super(ll);
        // The id is concatenated into the path unchanged, so a null id yields "shopfront/null".
        this.id = id;
    }


    @Override
    public String getPath() {
        return "shopfront/" + id;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addHeader("Content-Type", "application/json");
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        ArrayList<PlayListSection> allSections = new ArrayList<>();
        try {
            // A missing "widgets" array or a bad entry throws to the outer catch, ending the loop;
            // sections built before that are kept, and an empty result becomes error 1005.
            JSONArray sectionArray = response.getJSONArray("widgets");
            int totalSections = sectionArray.length();

            for (int i = 0; i < totalSections; i++) {
                JSONObject jSection = sectionArray.getJSONObject(i);

                // A NullPointerException while building one widget skips only that widget, and the
                // loop goes on.
                try {
                    PlayListSection section = new PlayListSection(jSection, true, false);


                    if (section.type == null) {
                        continue;
                    }

                    // The header entry carries only header and style, and is added only when the
                    // widget has rows, so an empty widget never leaves an orphan header.
                    if (section.header != null && section.type != PlayListLayoutAdapterType.tag_strip_list_text && section.rows.size() > 0) {
                        PlayListSection headerSection = new PlayListSection();
                        headerSection.header = section.header;
                        headerSection.style = section.style;
                        headerSection.isHeaderSection = true;
                        allSections.add(headerSection);
                    }

                    if (section.rows.size() > 0) {
                        if (section.type == PlayListLayoutAdapterType.tag_strip_grid
                                || section.type == PlayListLayoutAdapterType.video_grid_large) {
                            // For a grid with 3 rows this yields 3 sections built again from the
                            // same JSON, each given one row, and only the third flagged as last by
                            // reference comparison.
                            PlayListRow lastRow = section.rows.size() > 0 ? section.rows.get(section.rows.size() - 1) : null;

                            // grid layouts are split into one section per row
                            for (PlayListRow playListRow : section.rows) {

                                PlayListSection rowSection = new PlayListSection(jSection, false, false);
                                rowSection.rows.add(playListRow);
                                rowSection.isLastRowInGridSection = (lastRow == playListRow);
                                allSections.add(rowSection);

                            }



                        } else if (section.rows.size() > 0) {
                            allSections.add(section);
                        }


                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Success needs at least one section; with no listener set neither callback runs.
        if (allSections.size() > 0 && this.listener != null) {
            this.listener.onSuccessResponse(this, allSections);
        } else {
            if (this.listener != null) {
                // The code is set on the client's own error object before it is passed on.
                this.getError().setCode(1005);
                handleErrorResponse(this.getError());
            }
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // Errors are delivered only when a listener is set; without one they are dropped.
        if (this.listener != null) {
            if (!error.hasErrorTitle()) {
                error.getTitle();
            }
            if (!error.hasErrorDescription()) {
                error.getDescription();
            }

            this.listener.onErrorResponse(this, error);
        }
    }

}
