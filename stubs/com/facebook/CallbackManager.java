package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManager: the activity hands it its results, and it gives
 * each to what a login or dialog registered for that request code.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** What a login or dialog registers for its request code. */
    interface ResultCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    final class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    final class Impl implements CallbackManager {
        private final Map<Integer, ResultCallback> callbacks = new HashMap<Integer, ResultCallback>();

        public void registerCallback(int requestCode, ResultCallback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultCallback callback = callbacks.get(requestCode);
            if (callback == null) {
                return false;
            }
            callback.onActivityResult(resultCode, data);
            return true;
        }

        /** Hands a login's or dialog's answer to the activity as its result, as Facebook's screen would. */
        public static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
            try {
                Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onResult.setAccessible(true);
                onResult.invoke(activity, requestCode, resultCode, data);
            } catch (Exception e) {
                throw new FacebookException("cannot deliver the result: " + e);
            }
        }
    }
}
