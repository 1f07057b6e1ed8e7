/*
 * Requests an activity price from the GS API and stores the pay option, add-on options, price and
 * description from the reply in public fields, then passes itself to the listener. Each part of
 * the reply is read in its own try block, so a missing key only leaves that field as it was and
 * the rest is still read. Success depends only on price being non-null. On failure the base class
 * error goes to the listener as it is, without the title and description lookup.
 */
package com.albelix.gsActivity.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.entity.ActivitySection;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.gsClass.modal.AddOnOption;
import com.albelix.gsClass.modal.GSPayOption;
import com.albelix.myfitapplib.App;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePrice extends GSBaseRequest {
    public GSPayOption payOption = null;
    /**
     * Entries are only appended and never cleared, so using one instance for several responses
     * accumulates options.
     */
    public ArrayList<AddOnOption> addonOptions = new ArrayList<>();

    public String price;
    public String priceDescription;

    /**
     * Sorts sections by name with String.compareTo, which is case-sensitive and compares by
     * character code; a null name throws NullPointerException.
     */
    public static Comparator<ActivitySection> rowsSort = new Comparator<ActivitySection>() {
        @Override
        public int compare(ActivitySection s1, ActivitySection s2) {
            return s1.getName().compareTo(s2.getName());
        }
    };



    public UpdatePrice(String accessToken, final BaseApiClient.Listener listener) {
        this(listener);
        addHeader("Authorisation", "Bearer " + accessToken);
    }
    public UpdatePrice(final BaseApiClient.Listener listener) {
        super(null, listener);
        this.url = Config.getInstance().getGSApi() + "/api/activity/price";
        this.isRequiredCredentials = 1;
    }
    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }


    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);

        try{
            JSONObject payOptionObject = response.getJSONObject("payOption");
            payOption = new GSPayOption(payOptionObject);
        }catch ( JSONException e){

        }
        try{

            // If the key is missing or is not an array, JSONException leaves the list unchanged; a
            // bad element stops the loop but keeps the entries added before it.
            JSONArray addOnOption = response.getJSONArray("addonOptions");
            if(addOnOption != null) {
                for (int i = 0; i < addOnOption.length(); i++) {
                    JSONObject addOnOptionObject = addOnOption.getJSONObject(i);
                    AddOnOption aAddon = new AddOnOption(addOnOptionObject);
                    addonOptions.add(aAddon);
                }
            }
        }catch ( JSONException e){

        }

        try{

            String responseDocType = response.getString("responseDocType");
            // Setting price to "" makes a GET_PRICE_OK reply count as success even without a
            // "price" key; for example {"responseDocType":"GET_PRICE_OK"} still reaches
            // onSuccessResponse with an empty price.
            if(responseDocType != null && responseDocType.equals("GET_PRICE_OK")){
                price = "";
            }
        }catch ( JSONException e){

        }
        try {
            // If "price" is read but "priceDescription" is missing, the new price is kept and the
            // description keeps its earlier value.
            price = response.getString("price");
            priceDescription = response.getString("priceDescription");
        }catch (JSONException | NumberFormatException ignored) {
        }
        // The listener receives this object itself, so it reads the result from the public fields.
        if(price != null){
            listener.onSuccessResponse(this, this);
        }else{
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {

        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }

    /**
     * Every error code maps to the same default title and message.
     */
    @Override
    public String getErrorTitleFor(int error_code) {

            return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public String getErrorMessageFor(int error_code) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}
