// Stand-in for Google Play Billing's com.android.billingclient.api.Purchase: the purchase JSON and its signature.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    /**
     * The JSON and signature are stored but have no getters here, unlike Play Billing's
     * getOriginalJson and getSignature.
     */
    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = parsedJson.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (parsedJson.has("productId")) {
            products.add(parsedJson.optString("productId"));
        }
        return products;
    }

    // The JSON state 0 is PURCHASED (1), 4 is PENDING (2), anything else UNSPECIFIED_STATE (0).
    public int getPurchaseState() {
        switch (parsedJson.optInt("purchaseState", 1)) {
            case 0:
                return 1;
            case 4:
                return 2;
            default:
                return 0;
        }
    }

    public boolean isAcknowledged() {
        return parsedJson.optBoolean("acknowledged", true);
    }

    public String getPurchaseToken() {
        return parsedJson.optString("token", parsedJson.optString("purchaseToken"));
    }
}
