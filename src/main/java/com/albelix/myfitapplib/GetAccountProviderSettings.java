/*
 * Requests the settings of one identity provider and turns the response into a Module for the
 * listener. The constructor builds the URL from the active host and the provider id.
 * handleSuccessResponse reads the provider type from data, picks the Module subclass for that
 * type, stores the identity provider id on it and passes it to the listener. When the type is NONE
 * or parsing fails before a module is built, the request reports the generic unknown-error title
 * and message through handleErrorResponse instead. Every HTTP status code maps to those same
 * generic texts.
 */
package com.albelix.myfitapplib;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.modal.ApiUser;
import com.albelix.module.BLModule;
import com.albelix.module.ESWebModule;
import com.albelix.module.GSActivityModule;
import com.albelix.module.LegendModule;
import com.albelix.module.Module;

import org.json.JSONObject;

/**
 * Fetches the settings of an external identity provider.
 */
public class GetAccountProviderSettings extends MFBaseRequest {
    /**
     * Stays null unless a type other than NONE is parsed; the null check after the try block
     * chooses between success and error.
     */
    private Module module;
    /**
     * Constructor
     * @param providerId The id of the provider
     * @param listener The response listener to callback when handling the response
     */
    public GetAccountProviderSettings(final String providerId, BaseApiClient.Listener listener) {
        super(null, listener);
        // Example: providerId "7" gives the active host followed by
        // /IdentityProviderPub/getProviderSettings/7.
        url = Preferences.getActiveHost(App.instance()) + "/IdentityProviderPub/getProviderSettings/" + providerId;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(final JSONObject response) {
        try {
            final JSONObject dataJson = response.getJSONObject("data");
            // The numeric type id is converted through ApiUserProviderType.fromInt; settings are
            // read only for types other than NONE.
            final ApiUser.ApiUserProviderType userType = ApiUser.ApiUserProviderType.fromInt(dataJson.getInt("identityProviderTypeId"));
            if(userType != ApiUser.ApiUserProviderType.NONE) {
                final JSONObject settingsJson = dataJson.getJSONObject("settings");

                if (userType == ApiUser.ApiUserProviderType.BRIGHTLIME){
                    module = new BLModule(settingsJson);
                } else if (userType == ApiUser.ApiUserProviderType.LEGEND){
                    module = new LegendModule(settingsJson);
                } else if (userType == ApiUser.ApiUserProviderType.GLADSTONE){
                    module = new GSActivityModule(settingsJson);
                } else if (userType == ApiUser.ApiUserProviderType.EASYSOLUTION){
                    module = new ESWebModule(settingsJson);
                } else {
                    // Any other non-NONE type gets a plain Module built from the same settings
                    // JSON.
                    module = new Module(settingsJson);
                }
                if (module != null) {
                    module.setIdentityProviderId(dataJson.getInt("identityProviderId"));
                }
            }
        }catch (Exception e){

        }
        if (module == null) {
            // Fills the request's own error with the generic title and message before reporting
            // it.
            getError().setTitle(App.instance().getResources().getString(R.string.default_unknown_error_title));
            getError().setDescription(App.instance().getResources().getString(R.string.default_unknown_error_message));
            handleErrorResponse(getError());
        } else {
            listener.onSuccessResponse(this, module);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            // The listener receives getError(), the request's error object, which is the one
            // filled in by handleSuccessResponse when no module was produced.
            listener.onErrorResponse(this, getError());
        }
    }

    @Override
    public String getErrorMessageFor(final int httpStatusCode) {
        // The same generic message and title are returned for every status code.
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(final int httpStatusCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }
}
