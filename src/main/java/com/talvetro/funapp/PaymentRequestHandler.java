package com.talvetro.funapp;

import android.os.Handler;
import android.os.Looper;

/** The main-thread handler through which a FunApp payment's confirmation answers. */
final class PaymentRequestHandler extends Handler {
  PaymentRequestHandler(PaymentCallback pay) {
    super(Looper.getMainLooper());
  }
}
