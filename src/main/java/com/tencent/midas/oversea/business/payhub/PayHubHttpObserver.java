/*
 * Turns the outcome of an HTTP request into messages on the current handler of the APPayMananger
 * singleton. On success it first fills the shared APPayHub with the offer data from the answer.
 * onFinish picks a branch by result code, onError reports in the same shape as an unknown code,
 * and onStop only sends message 10.
 */
package com.tencent.midas.oversea.business.payhub;

import android.os.Message;

import com.tencent.midas.oversea.TestConfig;
import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.comm.APAppDataInterface;
import com.tencent.midas.oversea.comm.APLog;
import com.tencent.midas.oversea.network.response.OfferQueryAnsLegacy;
import com.tencent.midas.oversea.network.response.OfferQueryAnsNewCgi;
import com.tencent.midas.oversea.network.http.APBaseHttpAns;
import com.tencent.midas.oversea.network.http.IAPHttpAnsObserver;

class PayHubHttpObserver implements IAPHttpAnsObserver {

    /**
     * The hub whose offer fields and data onFinish writes; it is the object passed in, held for
     * the observer's lifetime.
     */
    final APPayHub hub;

    PayHubHttpObserver(APPayHub theHub) {
        hub = theHub;
    }

    @Override
    public void onStop(APBaseHttpAns ans) {
        APPayMananger.singleton().getCurHandler().sendEmptyMessage(10);
    }

    @Override
    public void onFinish(APBaseHttpAns ans) {
        int ret = ans.getResultCode();
        // A nonzero TestConfig.retCodeInfo replaces the server's code for every answer, so for
        // example a value of 1018 makes even a successful reply send message 1.
        if (TestConfig.retCodeInfo != 0) {
            ret = TestConfig.retCodeInfo;
            APLog.i("APHttpHandle", "TestConfig");
        }
        switch (ret) {
            case 0:
            {
                // The flag must match the concrete answer class the request produced, or the cast
                // throws ClassCastException.
                if (APAppDataInterface.singleton().isNewCGI()) {
                    OfferQueryAnsNewCgi newCgiAns = (OfferQueryAnsNewCgi) ans;
                    hub.offer_name = newCgiAns.getOfferName();
                    hub.rate = newCgiAns.getRate();
                    hub.unit = newCgiAns.getUnit();
                    hub.count = newCgiAns.getCount();
                    hub.countryCode = newCgiAns.getCountryCode();
                    hub.handleData(newCgiAns.getChannelData(), newCgiAns.getGoodsData());
                } else {
                    OfferQueryAnsLegacy legacyAns = (OfferQueryAnsLegacy) ans;
                    hub.offer_name = legacyAns.getOfferName();
                    hub.rate = legacyAns.getRate();
                    hub.unit = legacyAns.getUnit();
                    hub.count = legacyAns.getCount();
                    hub.countryCode = legacyAns.getCountryCode();
                    hub.handleData(legacyAns.getChannelData(), legacyAns.getGoodsData());
                }
                // Message 8 is sent only after handleData returns, so the handler sees the hub
                // already filled.
                APPayMananger.singleton().getCurHandler().sendEmptyMessage(8);
            }
                break;
            case 1018:
            {

                APPayMananger.singleton().getCurHandler()
                        .sendEmptyMessage(1);
            }
                break;
            case 1094:
            case 1099:
                // For 1094 or 1099 only a request keyed "getkey" sends message 2; any other key
                // leaves the switch with no message at all.
                if (ans.getHttpReqKey().equals("getkey")) {
                    APPayMananger
                            .singleton()
                            .getCurHandler()
                            .sendEmptyMessage(2);
                }

                break;
            default:
            {
                // Any other code sends message 9 with arg1 -1 and the server's result message as
                // obj, the same message onError builds.
                Message msg = APPayMananger.singleton().getCurHandler().obtainMessage();
                msg.obj = ans.getResultMessage();
                msg.arg1 = -1;
                msg.what = 9;
                APPayMananger.singleton().getCurHandler().sendMessage(msg);
            }
                break;

        }
    }

    @Override
    public void onError(APBaseHttpAns ans) {
        Message msg = APPayMananger.singleton().getCurHandler().obtainMessage();
        msg.obj = ans.getResultMessage();
        msg.arg1 = -1;
        msg.what = 9;
        APPayMananger.singleton().getCurHandler().sendMessage(msg);
    }

}
