/*
 * Receives a request's outcome: a ServerError goes to onFail, anything else to onSuccess.
 */
package com.s1.lib.internal;

public interface ResponseCallback {
    void onSuccess(Object result);

    void onFail(ServerError error);
}
