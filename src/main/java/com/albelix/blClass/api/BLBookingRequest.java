/*
 * Sends a booking to the "/book" endpoint, which requires credentials, and turns the reply into
 * fields the listener reads from this same object. The base class first checks the Success flag;
 * if it has already set an error code, the reply is routed straight to the error path. Otherwise
 * the booking id, status text, booking status and payment flag are parsed, and any missing key
 * turns the result into a 1004 error. Error text that is still missing is filled from
 * booking-specific string resources before the listener is called.
 */
package com.albelix.blClass.api;

import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

public class BLBookingRequest extends BLBaseRequest {

    public String bookingId;


   /**
    * Booking status sent back by the server. The other BL requests in this package use this type
    * for their status fields.
    */
   public enum BLBookingSuccessStatus
   {
       Booked("Booked"), BookedOnWaitingList("BookedOnWaitingList"), None("None");

       private final String name;

       private BLBookingSuccessStatus(String s) {
           name = s;
       }

       /**
        * An overload of equals, not an override of Enum.equals(Object): it compares the wire name
        * case-sensitively, so "booked" does not match Booked here, and null gives false.
        */
       public boolean equals(String otherName) {
           return (otherName == null) ? false : name.equals(otherName);
       }
       /**
        * The match is case-insensitive, so "booked" gives Booked; null, an empty string or an
        * unknown value such as "Cancelled" gives None instead of throwing.
        */
       public static BLBookingSuccessStatus fromString(String text) {
           if (text != null) {
               for (BLBookingSuccessStatus b : BLBookingSuccessStatus.values()) {
                   if (text.equalsIgnoreCase(b.name)) {
                       return b;
                   }
               }
           }
           return None;
       }

       @Override
       public String toString() {
           return this.name;
       }

   }

    public String successMsg;
    public String successTitle;

    public String getSuccessMsg() {
        return successMsg;
    }

    public String getSuccessTitle() {
        return successTitle;
    }

    public boolean paymentRequired = false;
    /**
     * Stays None unless a successful reply is parsed.
     */
    public BLBookingSuccessStatus bookingSuccessStatus = BLBookingSuccessStatus.None;





    /**
     * The parent gets a null url, and the real one is built here from the configured API root.
     */
    public BLBookingRequest(Listener l) {
        super(null, l);
        url = Config.getInstance().getGSApi() + "/book";
        isRequiredCredentials = AUTHENTICATION_REQUIRED;

    }
    /**
     * Same as the other constructor, but the url is built from the given root, which is also
     * stored in baseUrl.
     */
    public BLBookingRequest(String anotherBaseUrl, Listener l) {
        super(null, l);
        setBaseUrl(anotherBaseUrl);
        url = baseUrl + "/book";
        isRequiredCredentials = AUTHENTICATION_REQUIRED;

    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();

    }

    @Override
    public void handleSuccessResponse(JSONObject responseJSON) {
        // Must run first, because the check below reads the error code the base sets when Success
        // is false.
        super.handleSuccessResponse(responseJSON);



        // A nonzero code means the base already turned a "Success": false reply into an error. If
        // the base threw before setting a code, for example because ErrorCode was missing, the
        // code can still be 0 and the else branch below reports 1004.
        if(getError().getCode() != 0){
            handleErrorResponse(getError());
            return;
        }


        boolean isParsingSuccess = true;
        try {
            boolean isSuccess = responseJSON.getBoolean("Success");


            if (isSuccess) {
                // Fields are assigned one at a time, so if a later key such as PaymentRequired is
                // missing, the earlier fields keep their new values even though the listener gets
                // an error.
                bookingId = responseJSON.getString("BookingId");


                successMsg = responseJSON.getString("statusMsg");
                successTitle = responseJSON.getString("statusTitle");

                bookingSuccessStatus =  BLBookingSuccessStatus.fromString(responseJSON.getString("Status"));
                paymentRequired = responseJSON.getBoolean("PaymentRequired");



            }else{
                isParsingSuccess = false ;
            }

        }catch (JSONException e){
            isParsingSuccess = false ;
        }catch (NullPointerException e){
            isParsingSuccess = false ;
        }


        // Handle Error Response

        if(!isParsingSuccess){
            // Any parse failure is reported as 1004, and it replaces any code that was set
            // earlier.
            getError().setCode(1004);
            handleErrorResponse(getError());

        }
        else {
            if (listener != null) {
                listener.onSuccessResponse(this, this);
            }
        }

    }
    @Override
    public void handleErrorResponse(MFResponseError responseError) {

        // With no listener, nothing happens and the error text is left as it was.
        if(listener != null){
            // if Error Title is not set, then Set it according to the Error Code.
            if(!responseError.hasErrorTitle()){
                responseError.setTitle(getErrorTitleFor(responseError.getCode()));

            }
            // If Error Description is not set, then set it according to the Error Code.
            if(!responseError.hasErrorDescription()) {
                responseError.setDescription(getErrorMessageFor(responseError.getCode()));

            }

            // Call Listener With Error Response
            listener.onErrorResponse(this, responseError);

        }
    }



    @Override
    public String getErrorTitleFor(int errorCode){

        String title;

        // Codes 1007 and 1002 get their own strings; 1004 and any other code share the
        // unknown-error string, and getErrorMessageFor follows the same mapping.
        switch (errorCode){

            case 1007:
                title = App.instance().getString(R.string.gs_activity_invalid_login_error_title_book);
                break;
            case 1002:
                title = App.instance().getString(R.string.gs_activity_network_error_title_book);

                break;
            case 1004:

                title = App.instance().getString(R.string.gs_activity_unknown_error_title_book);
                break;
            default:
                title = App.instance().getString(R.string.gs_activity_unknown_error_title_book);
                break;


        }

        return title;
    }

   @Override
   public String getErrorMessageFor(int errorCode){

       String message;

       switch (errorCode){

           case 1007:

               message = App.instance().getString(R.string.gs_activity_invalid_login_error_description_book);
               break;
           case 1002:
               message = App.instance().getString(R.string.gs_activity_network_error_description_book);
               break;

           case 1004:

               message = App.instance().getString(R.string.gs_activity_unknown_error_description_book);
               break;

           default:
               message = App.instance().getString(R.string.gs_activity_unknown_error_description_book);
               break;


       }

        return message;
    }


}
