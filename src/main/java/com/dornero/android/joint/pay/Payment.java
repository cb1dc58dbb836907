/*
 * Fields read from the payment/order reply: id, state, method, submit time, and a nested product
 * that holds only its description.
 */
package com.dornero.android.joint.pay;

import com.s1.lib.internal.ResponseData;

/** An order as the server created it. */
public class Payment extends ResponseData {
    public String id;
    public String paymentstate;
    public String paymethod;
    public Product product;
    public String submit_time;

    public static class Product extends ResponseData {
        public String description;
    }
}
