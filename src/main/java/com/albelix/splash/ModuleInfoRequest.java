/*
 * Fetches one module from the active host's /mob/module/<id> and lets Module.getModule build it
 * from the answer's "data". When there is no "data" or no module comes back, the generic
 * unknown-error title and text go down the error path instead.
 */
package com.albelix.splash;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.module.Module;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONObject;

/**
 * Fetches one module's settings by its id and builds the module of its type.
 */
public class ModuleInfoRequest extends MFBaseRequest {

    public ModuleInfoRequest(BaseApiClient.Listener listener, Long moduleId) {
        super(null, listener);
        // A null moduleId gives the path segment "null".
        this.url = Preferences.getActiveHost(App.instance()) + "/mob/module/" + moduleId;
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        // getModule is called only when "data" is an object; a null from it is treated the same as
        // missing data.
        Module module = data == null ? null : Module.getModule(data);
        if (module == null) {
            getError().setTitle(App.instance().getString(R.string.default_unknown_error_title));
            getError().setDescription(App.instance().getString(R.string.default_unknown_error_message));
            handleErrorResponse(getError());
        } else {
            listener.onSuccessResponse(this, module);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            listener.onErrorResponse(this, getError());
        }
    }

    /**
     * Every error code maps to the same generic message, and below to the same title.
     */
    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }
}
