package com.brivovia.glitchart.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item the store reports as bought, read from its purchase data.
 */
public class Purchase {
    private final String mSku;
    final String mToken;

    Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        mSku = json.getString("productId");
        mToken = json.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }
}
