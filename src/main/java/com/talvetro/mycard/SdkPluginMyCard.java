/*
 * Entry point of the payment plugin. pay stores the caller's handler on the singleton and the
 * order's analytics values in static fields, then starts MyCardActivity with the order map.
 * MyCardActivity reads the handler back through getInstance().getPayCallback(), and reads the
 * static fields after a successful payment. Both therefore reflect only the most recent pay call.
 */
package com.talvetro.mycard;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.IPay;

import java.util.HashMap;
import java.util.Map;

public class SdkPluginMyCard extends Plugin implements IPay {
    private final String tag = this.getClass().getSimpleName();

    private static SdkPluginMyCard instance = null;
    public PluginResultHandler paymentCallback;
    public static String af_revenue;
    public static String af_content_id;
    public static String af_order_id;
    public static String af_currency;

    @Override
    public int getMethodId() {
        return 245;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Creates the single instance lazily on first use. MyCardActivity relies on getting this same
     * object to find the stored handler.
     */
    public static SdkPluginMyCard getInstance() {
        if (instance == null) {
            synchronized (new Byte[0]) {
                if (instance == null) {
                    instance = new SdkPluginMyCard();
                }
            }
        }

        return instance;
    }

    public void onApplicationCreate(Context context) {

    }

    @Override
    public int hashCode() {
        return getMethodId();
    }

    /**
     * Because getMethodId is constant, any two SdkPluginMyCard objects compare equal and share
     * hashCode 245.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        }
        if(obj == null){
            return false;
        }
        if(getClass() != obj.getClass()){
            return false;
        }
        SdkPluginMyCard other = (SdkPluginMyCard) obj;
        if(getMethodId() != other.getMethodId()){
            return false;
        }
        return true;
    }
    @Override
    public void onInitialize(Context context) {
    	if (SkynetConfig.DEBUG_VERSION) {
    		Log.d(tag, "init--调用初始化");
    	}
        Log.d(tag, "mycard init success");
    }

    @Override
    public void pay(Context activity, Map<String, Object> payment, PluginResultHandler paymentCallback) {
        // paymentCallback is called on this path, so it must be non-null even when activity is
        // null.
        if (activity == null) {
            paymentCallback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "activity is null"));
            return;
        }
        af_currency = (String) payment.get("currency");
        af_content_id = (String) payment.get("poductId");
        // Concatenation gives text such as "4.99" for 4.99f, or "null" when the price is missing.
        af_revenue = payment.get("price") + "";
        af_order_id = (String) payment.get("orderId");
        Log.d(tag, af_revenue);
        this.paymentCallback = paymentCallback;
        Intent intent = new Intent(activity, MyCardActivity.class);
        // A Map that is not a HashMap throws ClassCastException here. The activity reads the map
        // back with getSerializableExtra.
        intent.putExtra("payment", (HashMap)payment);
        activity.startActivity(intent);
    }

    public PluginResultHandler getPayCallback() {
        return paymentCallback;
    }

}
