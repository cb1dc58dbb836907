package com.example.android.trivialdrivesample.util;

import java.util.Map;

/** Stand-in for the billing helper's Inventory: the account's owned products. */
public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    /** The purchase of that product. */
    public Purchase a(String sku) {
        return purchases.get(sku);
    }

    /** Whether the product is owned. */
    public boolean b(String sku) {
        return purchases.containsKey(sku);
    }
}
