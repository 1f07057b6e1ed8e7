/*
 * Fetches the current contact's debts and parses each element of the response's "data" array into
 * a LegendDebt, which is appended to the public debts list. The listener receives this request
 * object itself on success, so callers read debts from it. Errors are forwarded unchanged, and the
 * text helpers return generic unknown-error strings.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.legend.modal.LegendDebt;
import com.albelix.myfitapplib.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LegendCurrentContactDebtApi extends LegendBaseRequest{
    /**
     * The list is not cleared before parsing, so a second success on the same instance appends to
     * the earlier entries.
     */
    public ArrayList<LegendDebt> debts = new ArrayList<>();
    public LegendCurrentContactDebtApi(BaseApiClient.Listener _listener) {
        super(null, _listener);
    }

    public LegendCurrentContactDebtApi(String baseUrl, BaseApiClient.Listener _listener) {
        super(null, _listener);
        this.url = baseUrl + "/contacts/current/debts";
        this.setRequestMethod(0);

    }


    public void willSendRequest() {
        super.willSendRequest();
    }

    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        JSONArray data;
        try {
            data = response.getJSONArray("data");
            // The inner catch stops the loop at the first JSONException and keeps what was parsed
            // before it. For example, if element 2 of 4 fails, debts holds elements 0 and 1.
            try {
                for(int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);
                    LegendDebt debt = new LegendDebt(obj);
                    this.debts.add(debt);
                }
            } catch (JSONException e) {
                // keep the debts parsed so far
            }
        } catch (JSONException
                e) {
            e.printStackTrace();
        }
        // Success is reported even when "data" is missing; in that case debts stays empty.
        if(this.listener != null) {
            this.listener.onSuccessResponse(this, this);
        }

    }

    public void handleErrorResponse(MFResponseError errorCode) {
        if(this.listener != null) {
            listener.onErrorResponse(this, errorCode);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_error_title_unknown);
    }
}
