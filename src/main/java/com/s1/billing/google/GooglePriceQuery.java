package com.s1.billing.google;

import android.app.Activity;

/**
 * The price Google Play lists for a product. Until the billing helper answers SKU details
 * (the payment issue), no price is known, which callers read as "keep the local price".
 */
public class GooglePriceQuery {
    public float getPrice(Activity activity, String productId) {
        return -1;
    }
}
