/*
 * Loads the current contact's profile and writes it into the stored AppUser whose providerId
 * matches this request's providerId, all inside one Realm transaction. The whole response is saved
 * as metadata. Then the location identifier, first and last name, member number and barcode are
 * copied, each step guarded by a try block so a missing field skips only its own block. After the
 * commit the listener receives this request object.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class LegendCurrentContactRequest extends LegendBaseRequest{
    public LegendCurrentContactRequest(BaseApiClient.Listener _listener) {
        super(null, _listener);
    }

    public LegendCurrentContactRequest(String baseUrl, BaseApiClient.Listener _listener) {
        super(null, _listener);
        this.url = baseUrl + "/contacts/current";
        this.setRequestMethod(0);

    }


    public void willSendRequest() {
        super.willSendRequest();
    }

    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        Realm realm = Realm.getDefaultInstance();
        // The transaction is opened before the managed AppUser is changed. Every setter below runs
        // inside it, and it is committed just before the listener is told.
        realm.beginTransaction();
        AppUser user = realm.where(AppUser.class).equalTo("providerId", this.providerId)
                .findFirst();
        user.setMetaData(response.toString());
        try {
           // optJSONObject gives null when "location" is absent. That surfaces as the caught
           // NullPointerException and leaves the location id unchanged.
           String loca =  response.optJSONObject("location").getString("identifier");
           user.setLocationId(loca);
        } catch (JSONException | NullPointerException exception) {

        }

        try {
            // getString throws instead of returning null for a missing key. A missing firstName
            // therefore jumps to the catch and also skips lastName.
            if(response.getString("firstName") != null) {
                user.setFirstName(response.getString("firstName"));
            }
            if(response.getString("lastName") != null) {
                user.setLastName(response.getString("lastName"));
            }

        } catch (Exception
                e) {

        }

        try {
            if(response.getJSONObject("membership") != null) {
                JSONObject contactMember = response.getJSONObject("membership");
                // The inner catch keeps a failure while reading memberNo from skipping the barcode
                // step below.
                try {
                    if(contactMember.optString("memberNo") != null) {
                        user.setAccessId(contactMember.getString("memberNo"));
                    }
                } catch (Exception e) {

                }

                // A missing barcode throws into the outer catch. Because this is the last step,
                // nothing else is skipped.
                if(contactMember.getString("barcode") != null) {
                    user.setCardId(contactMember.getString("barcode"));
                }

            }
        } catch (Exception e) {

        }
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();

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
        return App.instance().getString(R.string.legend_get_user_contact_unknown_error_title);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.legend_get_user_contact_unknown_error_message);
    }
}
