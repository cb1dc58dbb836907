/*
 * Takes its five values directly, where the sample's Purchase parses them from the purchase JSON
 * and keeps its signature.
 */
package com.example.android.trivialdrivesample.util;

/** Stand-in for the billing helper's Purchase: one bought product. */
public class Purchase {
    private final String packageName;
    private final String sku;
    private final String token;
    private final String orderId;
    private final long purchaseTime;

    Purchase(String packageName, String sku, String token, String orderId, long purchaseTime) {
        this.packageName = packageName;
        this.sku = sku;
        this.token = token;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }

    /** Google's order id. */
    public String b() {
        return orderId;
    }

    public String c() {
        return packageName;
    }

    public String d() {
        return sku;
    }

    public long e() {
        return purchaseTime;
    }

    public String f() {
        return token;
    }
}
