/*
 * Stores the receipt list it receives on the given restore, then calls that restore's dispose;
 * errCode is not read.
 */
package com.tencent.midas.oversea.business.payhub;

import com.tencent.midas.oversea.api.IPostProvideCallback;

class RestoreReceiptCallback implements IPostProvideCallback {
    final APBaseRestore restore;

    RestoreReceiptCallback(APBaseRestore theRestore) {
        restore = theRestore;
    }

    @Override
    public void callback(int errCode, final String receiptList) {
        restore.mFinalPayReceiptList = receiptList;

        restore.dispose();
    }

}
