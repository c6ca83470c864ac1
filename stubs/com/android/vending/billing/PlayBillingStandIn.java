/*
 * Billing is always reported as supported and the API version and package name are ignored,
 * whereas the Play service answers an unsupported version with an error code.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's in-app billing service, which is neither served nor rebuilt here.
 * It answers unpaid: billing is supported, nothing is owned, no item has details and every
 * purchase is refused. Only a test's own call may give it item details, owned purchases or a
 * buy intent.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Map<String, String> prices = new LinkedHashMap<String, String>();
    /** Purchase data and signature by item. */
    private final Map<String, String[]> purchases = new LinkedHashMap<String, String[]>();
    private PendingIntent buyIntent;

    public void addSkuDetails(String sku, String price) {
        prices.put(sku, price);
    }

    public void addPurchase(String sku, String purchaseData, String signature) {
        purchases.put(sku, new String[]{purchaseData, signature});
    }

    public void setBuyIntent(PendingIntent intent) {
        buyIntent = intent;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (prices.containsKey(sku)) {
                details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(type)
                        + ",\"price\":" + JSONObject.quote(prices.get(sku)) + "}");
            }
        }
        Bundle answer = answer(RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        // Unless a test has set a buy intent, every purchase comes back as item unavailable, even
        // for an item that has a price.
        Bundle answer = answer(buyIntent == null ? RESULT_ITEM_UNAVAILABLE : RESULT_OK);
        answer.putParcelable("BUY_INTENT", buyIntent);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // The continuation token is ignored: all owned purchases come back in one answer, with no
        // token for a next page.
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : purchases.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle answer = answer(RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(purchases.keySet()));
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<String[]> it = purchases.values().iterator(); it.hasNext(); ) {
            // The purchase is found by searching for the quoted token anywhere in the purchase
            // data text, not by reading a token field.
            if (it.next()[0].contains(JSONObject.quote(purchaseToken))) {
                it.remove();
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private static Bundle answer(int responseCode) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        return answer;
    }
}
