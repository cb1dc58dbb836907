package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Google Play billing helper (IabHelper, under the short names the project calls)
 * and for Google Play behind it. Set-up succeeds; the products the account owns are kept here
 * until consumed. A purchase answers unpaid: it fails as cancelled by the user (-1005), unless
 * test code sets the private static "paid"; then the product is bought and owned. Each answer
 * comes on the main looper, and one operation runs at a time (IabAsyncInProgressException).
 */
public class IabHelper {
    private static boolean paid;
    /** The Google account's owned products: product id to purchase. */
    private static Map<String, Purchase> owned;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean busy;

    public interface OnIabSetupFinishedListener {
        void a(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void a(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void a(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void a(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
    }

    public static String getResponseDesc(int code) {
        switch (code) {
        case 0:
            return "OK";
        case 8:
            return "Item not owned";
        case -1005:
            return "User cancelled";
        default:
            return "Unknown error " + code;
        }
    }

    /** Debug logging on or off. */
    public void a(boolean debug) {
    }

    /** Set-up: the billing service is there. */
    public void a(final OnIabSetupFinishedListener listener) {
        main.post(() -> listener.a(new IabResult(0, "Setup successful.")));
    }

    /** The owned products. */
    public void a(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        start("queryInventory");
        main.post(() -> {
            busy = false;
            listener.a(new IabResult(0, "Inventory refresh successful."), new Inventory(new HashMap<String, Purchase>(owned())));
        });
    }

    /** Buys the product; unpaid unless a test set "paid". The answer needs no activity result. */
    public void a(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        start("launchPurchaseFlow");
        main.post(() -> {
            busy = false;
            if (!paid) {
                listener.a(new IabResult(-1005, "User canceled."), null);
                return;
            }
            long time = System.currentTimeMillis();
            Purchase purchase = new Purchase(context.getPackageName(), sku, UUID.randomUUID().toString().replace("-", ""),
                    "GPA." + time, time);
            owned().put(sku, purchase);
            listener.a(new IabResult(0, "Success"), purchase);
        });
    }

    /** Uses up an owned product, so that it can be bought again. */
    public void a(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        start("consume");
        main.post(() -> {
            busy = false;
            Purchase own = owned().get(purchase.d());
            if (own == null || !own.f().equals(purchase.f())) {
                listener.a(purchase, new IabResult(8, "Error consuming sku " + purchase.d()));
            } else {
                owned().remove(purchase.d());
                listener.a(purchase, new IabResult(0, "Successful consume of sku " + purchase.d()));
            }
        });
    }

    /** Purchases are answered directly, so no activity result is waited for. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void start(String operation) throws IabAsyncInProgressException {
        if (busy) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another is in progress.");
        }
        busy = true;
    }

    private static synchronized Map<String, Purchase> owned() {
        if (owned == null) {
            owned = new HashMap<String, Purchase>();
        }
        return owned;
    }
}
