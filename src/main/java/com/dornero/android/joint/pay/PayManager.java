/*
 * Creates an order by POSTing to payment/order. The body is the caller's params plus the pay
 * method, dialog flag and amount, all as strings, and the reply is parsed as a Payment for the
 * callback.
 */
package com.dornero.android.joint.pay;

import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerRequest;

import java.util.HashMap;

/** Creates orders on the platform server; the callback gets the Payment or the ServerError. */
public class PayManager {
    static final String ORDER_PATH = "payment/order";
    private static PayManager instance;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void pay(int payMethod, int dialogFlag, float money, HashMap<String, String> params, ResponseCallback callback) {
        // The params are copied so the three added keys do not change the caller's map, and these
        // keys override any caller entries with the same names.
        HashMap<String, String> order = new HashMap<String, String>(params);
        order.put("paymethod", String.valueOf(payMethod));
        order.put("dialog_flag", String.valueOf(dialogFlag));
        // A float becomes text with a decimal point, for example 6f is sent as "6.0".
        order.put("money", String.valueOf(money));
        ServerRequest.request("POST", ORDER_PATH, order, 4353, Payment.class, callback);
    }
}
