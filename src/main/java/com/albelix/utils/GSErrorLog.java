/*
 * Collects parameters for one event-log request and sends it. getRequest lazily builds a
 * GSEventLog carrying app id, device UUID, app version code, module id, default club and an event
 * type of "P", and setType and setURL add parameters to that same request. Call them before fire
 * so their parameters go out with it.
 */
package com.albelix.utils;

import com.albelix.api.MFBaseRequest;
import com.albelix.config.Config;
import com.albelix.module.Module;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.network.DeviceUuidFactory;

public class GSErrorLog {
  /**
   * Must be non-null when the request is first built, since its id is read then.
   */
  private Module module;
  private MFBaseRequest request;

  public GSErrorLog(Module module) {
    this.module = module;
  }

  public void fire() {
    getRequest().fire();
  }

  public MFBaseRequest getRequest() {
    if (request == null) {
      // The club id is captured when the request is first built; later changes to the default club
      // do not reach this request.
      int clubId = Config.getInstance().getDefaultClubId();
      // No listener is passed, so nothing reacts to the reply here.
      request = new GSEventLog(null);
      request.addParam("appid", Config.getAppId());
      DeviceUuidFactory duf = new DeviceUuidFactory(App.instance());
      request.addParam("uid", duf.getDeviceUuid().toString());
      request.addParam("appver", App.instance().getVersionCode());
      request.addParam("mod", module.id);
      request.addParam("club", clubId);
      request.addParam("evtType", "P");
    }

    return request;
  }

  public void setType(GSActivityLogTypes typeId) {
    getRequest().addParam("evtType", typeId.name());
  }

  public void setURL(String requestURL) {
    getRequest().addParam("rURL", requestURL);
  }

  public  enum GSActivityLogTypes {
    LIST_SUCCESS,
    LIST_ERROR,
    BOOK_SUCCESS,
    BOOK_ERROR,
    CANCEL_SUCCESS,
    CANCEL_ERROR,
    ACTIVITY_LIST_SUCCESS,
    ACTIVITY_LIST_ERROR,
    ACTIVITY_INFO_SUCCESS,
    ACTIVITY_INFO_ERROR,
    ACTIVITY_AVAILABILITY_SUCCESS,
    ACTIVITY_AVAILABILITY_ERROR,
    ACTIVITY_BOOK_SUCCESS,
    ACTIVITY_BOOK_ERROR,
    BOOKING_LIST_SUCCESS,
    BOOKING_LIST_ERROR,
    ACTIVITY_GLOBAL_INFO_SUCCESS,
    ACTIVITY_GLOBAL_INFO_ERROR,
    ACTIVITY_LOGIN_SUCCESS,
    ACTIVITY_LOGIN_ERROR,
    ACTIVITY_PRICE_SUCCESS,
    ACTIVITY_PRICE_ERROR,
    ACTIVITY_PAY_SUCCESS,
    ACTIVITY_PAY_ERROR
  }
}
