/*
 * Removes the voucher payment from one order item, using request method code 3 on the item's
 * vouchers path with rootKey cleared. Even for this delete, a reply counts as success only when it
 * carries an "identifier" string. A missing key or a null body leads to error code 1005 with the
 * remove-voucher title and message, passed through handleErrorResponse to the listener.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

public class LegendRemoveVoucherApi extends LegendBaseRequest {

    public LegendRemoveVoucherApi(BaseApiClient.Listener listener) {
        super(null, listener);
    }

    public LegendRemoveVoucherApi(String url, String orderId, String itemId, BaseApiClient.Listener listener) {
        super(null, listener);
        // The voucher path sits under a single order item, so both the order id and the item id
        // are needed.
        this.url = url + "/orders/" + orderId + "/orderitems/" + itemId + "/payments/vouchers";
        this.rootKey = null;
        this.setRequestMethod(3);

    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject obj) {
        super.handleSuccessResponse(obj);
        boolean isSuccess = false;
        // The parsed identifier is only tested for presence and is not kept on the request.
        try {
            String id = obj.getString("identifier");
            if (id != null) {
                isSuccess = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (!isSuccess) {
            this.getError().setCode(1005);
            this.getError().setTitle(App.instance().getString(R.string.Remove_voucher_Error_title));
            this.getError().setDescription(App.instance().getString(R.string.Remove_voucher_Error__message));
            this.handleErrorResponse(this.getError());
        } else {
            if (listener != null) {
                listener.onSuccessResponse(this, this);
            }
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError e) {
        // The missing-identifier case above also ends here, so the listener sees both kinds of
        // failure through onErrorResponse.
        if (listener != null) {
            listener.onErrorResponse(this, e);
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.Remove_voucher_Error__message);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.Remove_voucher_Error_title);
    }
}
