package com.s1.lib.internal;

/** A failed request: the server's code and message, or the local cause. */
public class ServerError {
    public int err_code;
    public String err_detail;

    public ServerError() {
    }

    public ServerError(int code, String detail) {
        err_code = code;
        err_detail = detail;
    }

    @Override
    public String toString() {
        return err_detail;
    }
}
