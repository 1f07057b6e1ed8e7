/*
 * Posts the provider and club ids to partner/profile and turns the JSON reply into a Membercard.
 * Before notifying the listener, it merges the reply's top-level keys into the stored user's
 * metadata inside a Realm transaction. Every error code except 1002 and 1003 has its description
 * replaced with a profile-specific message. The listener receives this object itself, from which
 * the caller reads membercard and updateApiFrequency.
 */
package com.albelix.membership;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.membership.model.Membercard;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;

import io.realm.Realm;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MFPartnerProfileRequest extends SLApiClient {

    public Membercard membercard ;
    public JSONObject profileResponse;

    private String providerId ;
    private int clubId ;
    /**
     * Seconds between refreshes, read from the reply. It stays 0 when the key is absent, because
     * the JSONException is caught.
     */
    public long updateApiFrequency = 0;

    public MFPartnerProfileRequest(String providerId, int clubId, ResultListener listener) {
        super(listener);
        this.providerId = providerId ;
        this.clubId = clubId ;
        // The request is sent as a POST.
        this.httpMethodName ="POST";

    }

    @Override
    public String getPath() {
       return "partner/profile" ;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        this.addHeader("Content-Type", "application/json");
        this.addBodyParam("providerId", this.providerId) ;
        this.addBodyParam("clubId", String.valueOf(this.clubId)) ;
    }

    @Override
    public void handleSuccessResponse(JSONObject root) {
        try {
            updateApiFrequency = Long.valueOf(root.getString("updateApiFrequency"));
        }catch(JSONException ex){
        }
        if (listener != null) {
            membercard = new Membercard(root);
            profileResponse = root;
            Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    AppUser user = AppUser.getUserByProviderId(providerId);
                    if (user != null) {
                        // Empty metadata is replaced by the whole reply. Otherwise reply keys
                        // overwrite matching stored keys and all other stored keys are kept. For
                        // example, stored {"a":1,"b":2} merged with a reply of {"b":3} becomes
                        // {"a":1,"b":3}.
                        if (user.getMetaData() == null || (user.getMetaData().isEmpty())) {
                            user.setMetaData(root.toString());
                        } else {
                            try {
                                JSONObject metadata = new JSONObject(user.getMetaData());
                                Iterator iter = root.keys();
                                while (iter.hasNext()) {
                                    String key = (String) iter.next();
                                    Object value = root.get(key);
                                    metadata.put(key, value);
                                }

                                user.setMetaData(metadata.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            // This object is passed as both the request and the response.
            this.listener.onSuccessResponse(this, this);


        } else {
            if (this.listener != null) {
                this.getError().setCode(1004);
                this.handleErrorResponse(this.getError());
            }
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            if (!error.hasErrorTitle()) {
                error.setTitle(error.getTitle());
            }
            if (!error.hasErrorDescription()) {
                error.setDescription(error.getDescription());
            }
            // Codes 1002 and 1003 keep the description they already have.
            if (error.getCode() != 1002 && error.getCode() != 1003) {
                error.setDescription(getErrorMessageFor(error.getCode()));
            }
            this.listener.onErrorResponse(this, error);

        }
    }

    @Override
    public String getErrorMessageFor(int itemCode) {
        // Every code maps to the same profile error message.
        switch (itemCode) {
            default:return App.instance().getString(R.string.mf_profile_error_message);
        }
    }

    @Override
    public String getErrorTitleFor(int itemCode) {
        // Every code maps to the same generic unknown-error title.
        switch (itemCode) {
            default:return App.instance().getString(R.string.default_unknown_error_title);
        }
    }

}
