/*
 * Context arguments are ignored, and loggers share one static list, unlike the SDK, whose logger
 * is bound to the application.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's app-events logger: it sends nothing, and keeps each call it is
 * told, as "name arguments", in EVENTS.
 */
public class AppEventsLogger {
    public static final List<String> EVENTS = new ArrayList<String>();

    private static void keep(String event) {
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
    }

    public static void activateApp(Context context, String applicationId) {
        keep("activateApp " + applicationId);
    }

    public static void deactivateApp(Context context, String applicationId) {
        keep("deactivateApp " + applicationId);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        keep("logEvent " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        keep("logEvent " + eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        keep("logPurchase " + purchaseAmount + " " + currency + " " + parameters);
    }
}
