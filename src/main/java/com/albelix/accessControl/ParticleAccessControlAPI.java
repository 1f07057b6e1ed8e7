/*
 * Sends a POST to particles/<particleId>/accessRequest with a JSON body and turns the reply into a
 * success or an error for the listener. A reply given to handleSuccessResponse counts as success
 * only when its "Success" flag is true; otherwise the error gets a localized title and description
 * and goes down the error path. The error path maps a 404 to a particle-not-found error and fills
 * any missing title or description with generic text.
 */
package com.albelix.accessControl;

import android.util.Log;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

public class ParticleAccessControlAPI extends SLApiClient {

     /**
      * Compared case-insensitively with the reply's "message" field.
      */
     String OTP_MISMATCH ="OTPMismatch";
    /**
     * Copy of the sent fields, set by the caller and read back in its success callback.
     */
    JSONObject bodyObjectToLog;

//    POST /particles/:particleid/accessRequest

    String particleId;

    public ParticleAccessControlAPI(ResultListener listener, String particleId) {
        super(listener);
        this.particleId = particleId;
        httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        return "particles/" + this.particleId + "/accessRequest";
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addHeader("Content-Type", "application/json");
    }
    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {
        super.handleSuccessResponse(jsonObject);
        try {
            Boolean status = false;
            status = jsonObject.getBoolean("Success");
            if (status) {
                // The API object itself is passed as the response, so the listener reads
                // particleId and bodyObjectToLog from it.
                listener.onSuccessResponse(this,this);
            } else {

                // getString throws on a missing "message" key, which lands in the catch below with
                // code 1004 instead of these messages.
                if (jsonObject.getString("message") != null && jsonObject.getString("message").equalsIgnoreCase(OTP_MISMATCH)) {
                    getError().setCode(1010);
                    getError().setTitle(App.instance().getString(R.string.mf_otp_mismatch_error_title));
                    getError().setDescription(App.instance().getString(R.string.mf_otp_mismatch_error_description));
                }
                else {
                    getError().setCode(1010);
                    getError().setTitle(App.instance().getString(R.string.mf_particle_server_error_title));
                    getError().setDescription(App.instance().getString(R.string.mf_particle_server_error_description));
                }
                if (listener != null) {
                    if (getError().getCode() == 0) {
                        getError().setCode(1004);
                    }
                    handleErrorResponse(getError());
                }
            }
        } catch (JSONException e) {
            getError().setCode(1004);
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        Log.d("============", "handleErrorResponse");
        if (listener != null) {
            // On a 404 the request's own error object gets code 1008 and the particle-not-found
            // texts.
            if (error.getHttpStatusCode() != null && error.getHttpStatusCode() == 404) {
                getError().setCode(1008);
                getError().setTitle(App.instance().getString(R.string.mf_particle_not_found_error_title));
                getError().setDescription(App.instance().getString(R.string.mf_particle_not_found_error_description));
            }

            if (!error.hasErrorTitle()) error.setTitle(getErrorTitleFor(error.getCode()));
            if (!error.hasErrorDescription()) error.setDescription(getErrorMessageFor(error.getCode()));
            listener.onErrorResponse(this, error);

        }
    }


    @Override
    public String getErrorMessageFor(int errorCode) {
        // Ignores the code and returns the same generic message for any code.
        return App.instance().getString(R.string.default_unknown_error_message);

    }


    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }



}
