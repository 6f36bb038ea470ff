// Stand-in for Google Play Billing's com.android.billingclient.api.ProductDetails: a product the store offers.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }
}
