/*
 * Feeds offer-query answers to PayHubHttpObserver and checks that successful answers fill an
 * APPayHub, while error codes, errors and stops post messages to the current pay handler. It also
 * checks that RestoreReceiptCallback keeps the receipt list on its restore and disposes it.
 * Messages are recorded by a main-looper handler as "what", followed by arg1 and obj when obj is
 * set, and they appear only after the looper is idled.
 */
package com.tencent.midas.oversea.business.payhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.midas.oversea.TestConfig;
import com.tencent.midas.oversea.api.IAPPayUpdateCallBack;
import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.comm.APAppDataInterface;
import com.tencent.midas.oversea.data.channel.GoodsItem;
import com.tencent.midas.oversea.network.http.APBaseHttpAns;
import com.tencent.midas.oversea.network.response.OfferQueryAnsLegacy;
import com.tencent.midas.oversea.network.response.OfferQueryAnsNewCgi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job H9: Midas hands the offer query's answers to PayHubHttpObserver, and a post-provide's to RestoreReceiptCallback. */
@RunWith(RobolectricTestRunner.class)
public class PayHubTest {
    @Test
    public void offerAnswersFillTheHubAndEachCodeSendsItsMessageToThePayScreen() {
        List<String> messages = new ArrayList<String>();
        // Each recorded entry is m.what alone, or "what arg1 obj" when the message carries an
        // object.
        APPayMananger.singleton().setCurHandler(new Handler(Looper.getMainLooper(),
                m -> messages.add(m.what + (m.obj == null ? "" : " " + m.arg1 + " " + m.obj))));
        APPayHub hub = new APPayHub();
        PayHubHttpObserver observer = new PayHubHttpObserver(hub);
        OfferQueryAnsNewCgi offer = new OfferQueryAnsNewCgi("query", 0, "ok");
        offer.offerName = "diamonds";
        offer.rate = "10";
        offer.countryCode = "TW";
        offer.goodsData.add(new GoodsItem());
        // A new-CGI answer copies its name, rate, country code and goods list into the hub.
        observer.onFinish(offer);
        assertEquals("diamonds 10 TW", hub.offer_name + " " + hub.rate + " " + hub.countryCode);
        assertEquals(offer.goodsData, hub.goods);
        // With the global new-CGI flag off, the observer reads the legacy answer type and takes
        // its unit. The flag is set back right after so that later tests see true.
        APAppDataInterface.singleton().setNewCGI(false);
        OfferQueryAnsLegacy legacy = new OfferQueryAnsLegacy("query", 0, "ok");
        legacy.unit = "gem";
        observer.onFinish(legacy);
        APAppDataInterface.singleton().setNewCGI(true);
        assertEquals("gem", hub.unit);

        // The expected list is checked only as a whole after idling, because every message stays
        // queued on the main looper until then.
        observer.onFinish(new APBaseHttpAns("query", 1018, "login expired"));
        observer.onFinish(new APBaseHttpAns("getkey", 1094, "key expired"));
        observer.onFinish(new APBaseHttpAns("query", 1099, "key expired"));
        observer.onFinish(new APBaseHttpAns("query", 1001, "system busy"));
        // Error-type messages carry arg1 -1 and the answer's text, as in "9 -1 timeout".
        observer.onError(new APBaseHttpAns("query", -1, "timeout"));
        observer.onStop(offer);
        // The value 1018 is in force only for this one finished answer and is reset to 0 after it,
        // so other answers and tests are unaffected.
        TestConfig.retCodeInfo = 1018;
        observer.onFinish(offer);
        TestConfig.retCodeInfo = 0;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[8, 8, 1, 2, 9 -1 system busy, 9 -1 timeout, 10, 1]", messages.toString());
    }

    @Test
    public void aPostProvideAnswerKeepsTheReceiptsAndDisposesTheRestore() {
        APBaseRestore restore = new APBaseRestore() {
            @Override
            public void restore(Context context, String channel, IAPPayUpdateCallBack cb) {
            }
        };
        // The receipt text passed with code -1 is stored unchanged, and the restore is marked
        // disposed.
        new RestoreReceiptCallback(restore).callback(-1, "[receipt-1]");
        assertEquals("[receipt-1]", restore.mFinalPayReceiptList);
        assertTrue(restore.disposed);
    }
}
