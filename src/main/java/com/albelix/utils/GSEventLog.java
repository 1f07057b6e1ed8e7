/*
 * Request to the active host's /events/gslog.php used for event logging. Both reply handlers are
 * empty, so success and error replies are ignored, and error text is always the generic
 * unknown-error strings.
 */
package com.albelix.utils;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.home.HomeLayout;
import com.albelix.home.HomeTile;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import java.util.ArrayList;

import org.json.JSONObject;

public class GSEventLog extends MFBaseRequest {
  public HomeLayout homeLayout;
  public ArrayList<HomeTile> homeTiles = new ArrayList<>();

  public GSEventLog(BaseApiClient.Listener listener) {
    super(null, listener);
    // The host is read from Preferences at construction, so a later host change affects only
    // requests created afterwards.
    url = Preferences.getActiveHost(App.instance()) + "/events/gslog.php";
  }

  /**
   * This constructor does not set url itself; it passes the path to the superclass instead.
   */
  public GSEventLog(String path, BaseApiClient.Listener listener) {
    super(path, listener);
  }

  @Override
  public void handleSuccessResponse(JSONObject response) {

  }

  @Override
  public void willSendRequest() {
    super.willSendRequest();
  }

  @Override
  public void handleErrorResponse(MFResponseError error) {

  }

  @Override
  public String getErrorMessageFor(int code) {
    return App.instance().getString(R.string.default_unknown_error_message);
  }

  @Override
  public String getErrorTitleFor(int code) {
    return App.instance().getString(R.string.default_unknown_error_title);
  }
}
