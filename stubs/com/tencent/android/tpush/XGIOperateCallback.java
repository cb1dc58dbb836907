package com.tencent.android.tpush;

/** Stand-in for XG push's operation callback: data is the device token. */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int code, String msg);
}
