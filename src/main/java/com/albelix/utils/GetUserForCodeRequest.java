/*
 * Exchanges a code for a user by POSTing to user/code/{code} with fetchProfile set. A reply
 * carrying a user id is saved as an AppUser of provider type "mf", and the public username,
 * memberId and providerId fields are filled from the optional profile and externalIdentity
 * objects. SLLoginUserApi.afterLogin then runs and the listener is notified. A reply that cannot
 * be parsed becomes error code 1004.
 */
package com.albelix.utils;

import com.albelix.accounts.SLLoginUserApi;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserForCodeRequest extends SLApiClient {

  public String username = null;
  /**
   * Holds the externalIdentity id from the reply, not the user id saved on AppUser.
   */
  public String memberId = null;
  public String providerId = null;
  private String code;

  public GetUserForCodeRequest(String code, ResultListener listener) {
    super(listener);
    this.code = code;
  }


  @Override
  public void handleSuccessResponse(JSONObject response) {
    super.handleSuccessResponse(response);
    boolean success = false;

    AppUser appUser = new AppUser();

    try {
      JSONObject jsonObject = response.getJSONObject("user");
      // getString throws JSONException when "id" is missing, so that case jumps to the catch with
      // success still false.
      if (jsonObject.getString("id") != null) {
        String id = jsonObject.getString("id");

        String accountId = Config.getCurrentAccountId();

        if(accountId != null && accountId.length()>0){
            appUser.setAccountId(accountId);
            // Example: account id "42" gives provider id "mf-42"; with no current account, the
            // account and provider fields stay unset.
            String providerId = "mf-"+accountId;
            appUser.setProviderId(providerId);
        }

        appUser.setMemberId(id);
        appUser.setProviderType("mf");
        appUser.save();
        success = true;
        try {
          // getJSONObject throws when the key is absent; the empty catch leaves providerId and
          // memberId null in that case. The same holds for username below.
          if (jsonObject.getJSONObject("externalIdentity") != null) {
            JSONObject externalIdentity = jsonObject.getJSONObject("externalIdentity");
            providerId = externalIdentity.optString("providerId");
            memberId = externalIdentity.optString("id");
          }
        } catch (Exception e) {
        }

        try {
          if (jsonObject.getJSONObject("profile") != null) {
            JSONObject profileObject = jsonObject.getJSONObject("profile");
            username = profileObject.optString("username");
          }
        } catch (Exception e) {
        }
      }

      // Reached only when both "user" and "id" parsed, since a JSONException from either jumps
      // past it.
      SLLoginUserApi.afterLogin();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (success && listener != null) {
      listener.onSuccessResponse(this, this);
    } else if (listener != null) {
      // Code 1004 is set on the shared error object, and handleErrorResponse then fills in a
      // default title and description.
      getError().setCode(1004);
      handleErrorResponse(getError());
    }
  }

  @Override
  public void handleErrorResponse(MFResponseError error) {

    if (listener != null) {

      // A title or description already present is kept; only missing ones are filled.
      if (!error.hasErrorTitle()) {
        error.setTitle(getErrorTitleFor(error.getCode()));
      }

      if (!error.hasErrorDescription()) {
        error.setDescription(getErrorMessageFor(error.getCode()));
      }

      listener.onErrorResponse(this, error);
    }
  }

  @Override
  public String getErrorMessageFor(int code) {
    // 1008 and every other code map to the same generic message, and getErrorTitleFor below does
    // the same for titles.
    switch (code) {
      case 1008:
        return App.instance().getString(R.string.default_unknown_error_message);
    }
    return App.instance().getString(R.string.default_unknown_error_message);
  }

  @Override
  public String getErrorTitleFor(int code) {
    switch (code) {
      case 1008:
        return App.instance().getString(R.string.default_unknown_error_title);
    }
    return App.instance().getString(R.string.default_unknown_error_title);
  }

  @Override
  public String getPath() {
    return "user/code/" + code;
  }

  @Override
  public void willSendRequest() {
    super.willSendRequest();
    addHeader("Content-Type", "application/json");
    httpMethodName = "POST";
    addBodyParam("fetchProfile", true);
  }
}
