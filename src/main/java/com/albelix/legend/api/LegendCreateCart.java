/*
 * Creates an order and gives the listener a LegendCart built from the response, not the request
 * itself. When the response has no identifier or building the cart fails, code 1005 is reported
 * with the create-order messages.
 */
package com.albelix.legend.api;

import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.legend.modal.LegendCart;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.myfitapplib.App;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LegendCreateCart extends LegendBaseRequest {

    public ArrayList<LegendScheduleItem> list = new ArrayList<>();

    public LegendCreateCart( Listener listener) {
        super(null,listener);
    }

    public LegendCreateCart(String apiVersionPath, Listener listener) {
        super(null,listener);

        this.url = apiVersionPath + "/orders";
        this.rootKey=null;
        setRequestMethod(1);

    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();

    }

    @Override
    public void handleSuccessResponse(JSONObject result) {
        super.handleSuccessResponse(result);
        LegendCart obj = null;
        try {
                String id = result.getString("identifier");
                if (id != null) {
                    // A NullPointerException from the LegendCart constructor leaves obj null,
                    // which is reported as 1005 below.
                    obj = new LegendCart(result);
                }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (obj == null ) {
            getError().setCode(1005);
            getError().setTitle(App.instance().getString(R.string.legend_create_order_unknown_error_title));
            getError().setDescription(App.instance().getString(R.string.legend_create_order_unknown_error_message));
            handleErrorResponse(getError());
        } else if (listener != null)
            listener.onSuccessResponse(this, obj);
    }

    /**
     * Server errors and the 1005 above are passed on unchanged.
     */
    @Override
    public void handleErrorResponse(MFResponseError err) {
        if (listener != null)
            listener.onErrorResponse(this, err);
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.legend_create_order_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.legend_create_order_unknown_error_title);
    }
}
