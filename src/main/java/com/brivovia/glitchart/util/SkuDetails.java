package com.brivovia.glitchart.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as the store lists them, its localized price among them.
 */
public class SkuDetails {
    final String mSku;
    private final String mPrice;

    SkuDetails(String json) throws JSONException {
        JSONObject details = new JSONObject(json);
        mSku = details.getString("productId");
        mPrice = details.optString("price");
    }

    public String getPrice() {
        return mPrice;
    }
}
