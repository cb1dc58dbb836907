package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for Google Play services' GCM topic subscriptions; keeps each as "token topic" in SUBSCRIPTIONS. */
public class GcmPubSub {
    public static final Set<String> SUBSCRIPTIONS = Collections.synchronizedSet(new HashSet<String>());

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub();
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.length() == 0 || topic == null || !topic.matches("/topics/[a-zA-Z0-9-_.~%]+")) {
            throw new IllegalArgumentException("Invalid token or topic: " + registrationToken + " " + topic);
        }
        // Unlike the real GcmPubSub, this stub sends nothing to GCM and never throws IOException;
        // it only records the subscription here.
        SUBSCRIPTIONS.add(registrationToken + " " + topic);
    }
}
