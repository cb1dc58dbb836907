package com.s1.billing.google;

import android.app.Activity;

/**
 * The price Google Play lists for a product. The billing helper the project calls (IabHelper)
 * asks Google Play for no SKU details, so no listed price is known: -1, which callers read as
 * "keep the local price".
 */
public class GooglePriceQuery {
    public float getPrice(Activity activity, String productId) {
        return -1;
    }
}
