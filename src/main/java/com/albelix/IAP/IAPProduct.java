/*
 * Holds one store product: the SkuDetails constructor copies the id and price fields, methodId and
 * subscriptionId are left for callers to set, and getJsonObject serialises only the id and the
 * three price fields.
 */
package com.albelix.IAP;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the paywall: the server's payment method and product id, with the store's price.
 */
public class IAPProduct {
    public String productId;
    public String methodId;
    public String subscriptionId;
    public String price;
    public String priceCurrencyCode;
    /**
     * Price in micro-units of priceCurrencyCode as the billing library reports it: 1,990,000 means
     * 1.99.
     */
    public long priceAmountMicors;

    public IAPProduct() {
    }

    public IAPProduct(SkuDetails skuDetails) {
        productId = skuDetails.getSku();
        price = skuDetails.getPrice();
        priceCurrencyCode = skuDetails.getPriceCurrencyCode();
        priceAmountMicors = skuDetails.getPriceAmountMicros();
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productId", productId);
            jsonObject.put("price", price);
            jsonObject.put("priceCurrencyCode", priceCurrencyCode);
            // The key is spelled priceAmountMicros, unlike the field name.
            jsonObject.put("priceAmountMicros", priceAmountMicors);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
