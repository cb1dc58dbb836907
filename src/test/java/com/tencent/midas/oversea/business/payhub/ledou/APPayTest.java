/*
 * Runs the ledou channel's APPay end to end inside the test app. start() initialises it with one
 * diamond product, records the messages sent to the pay handler and empties the report buffer.
 * pay() resets the charge throttle, pays bill-1 with a given sdkret query string and drains
 * pending work. The tests cover paying without a login, the confirm-then-choose dialog path, the
 * preset-channel path, a pair with an empty value, and a missing amount. They check the messages
 * posted, the payment report and the orders the server recorded.
 */
package com.tencent.midas.oversea.business.payhub.ledou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.dornero.android.Skynet;
import com.dornero.android.TestApp;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.s1.lib.config.SkynetConfig;
import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.comm.APDataReportManager;
import com.tencent.midas.oversea.data.channel.ChannelItem;
import com.tencent.midas.oversea.data.channel.GoodsItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import tw.com.minovia.yld.R;

/** Job H8: Midas inits the "ledou" channel APPay and pays with it through Skynet. */
@RunWith(RobolectricTestRunner.class)
public class APPayTest {
    /**
     * Each entry is the message's what, followed by its obj when one is set.
     */
    final List<String> messages = new ArrayList<String>();
    final APPay pay = new APPay();
    Activity activity;

    @Before
    public void start() throws Exception {
        activity = TestApp.start();
        APPayMananger.singleton().setCurHandler(new Handler(Looper.getMainLooper(),
                m -> messages.add(m.what + (m.obj == null ? "" : " " + m.obj))));
        GoodsItem goods = new GoodsItem();
        goods.producename = "60 鑽石";
        goods.productid = "yld.diamond60";
        // The "1" passed here reappears as server_id in the order the server stores.
        pay.init(activity, new ChannelItem(), goods, "1", "");
        APDataReportManager.getInstance().dataReport.clear();
    }

    void pay(String sdkret) throws Exception {
        // Resetting lastChargeTime before every call lets each pay go through, including a second
        // pay within the same test.
        TestApp.resetThrottle("lastChargeTime");
        pay.pay(activity, new JSONObject().put("billno", "bill-1").put("sdkret", sdkret));
        // Drains the work the pay started so the assertions see its effects.
        TestApp.idle();
    }

    @Test
    public void payingWithoutLoginSendsMessage1AndOpensNothing() throws Exception {
        pay("CurrencyAmt=3000&CurrencyType=TWD");
        // Without a login the only result is message 1, and no payment/order request reaches the
        // server.
        assertEquals("[1]", messages.toString());
        assertEquals(0, TestApp.server.count("payment/order"));
    }

    @Test
    public void aPlayerChoosesGoogleAndThePaidOrderSends52AndItsReport() throws Exception {
        TestApp.facebookLogin(activity);
        TestApp.setPaid(IabHelper.class);
        pay("CurrencyAmt=3000&CurrencyType=TWD");
        // The path is: confirm the first dialog, wait for the payment-method list, then tap the
        // pay image on the first row.
        ShadowDialog.getLatestDialog().findViewById(R.id.dgc_payment_ask_ok).performClick();
        ListView list = TestApp.await(() -> (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dgc_pay_payment_ls));
        list.getAdapter().getView(0, null, list).findViewById(R.id.dgc_payment_imgpay).performClick();
        TestApp.await(() -> !messages.isEmpty());
        assertEquals("[52]", messages.toString());
        // One report line is expected: the ledou pay-result key, -1, two empty fields and 244.
        assertEquals("[sdk.oversea.channel.payresult.ledou|-1|||244]", APDataReportManager.getInstance().dataReport.toString());
        @SuppressWarnings("unchecked")
        Map<String, Object> order = (Map<String, Object>) TestApp.server.table("orders").get("20000001");
        // CurrencyAmt=3000 is stored as money 30.0, one hundredth of the given amount, with the
        // bill number in extral_info and the product id in p_identifier.
        assertEquals("bill-1 1 30.0 TWD yld.diamond60 paid", order.get("extral_info") + " " + order.get("server_id") + " "
                + order.get("money") + " " + order.get("currency") + " " + order.get("p_identifier") + " " + order.get("state"));

        SkynetConfig.DEBUG_VERSION = true;
        // With DEBUG_VERSION on, the result is logged under GooglePaySDK as
        // "onActivityResult(7,-1,", where -1 is RESULT_OK. The flag is turned off again at once.
        pay.handleActivityResult(7, Activity.RESULT_OK, null);
        SkynetConfig.DEBUG_VERSION = false;
        assertTrue(ShadowLog.getLogsForTag("GooglePaySDK").stream().anyMatch(l -> l.msg.startsWith("onActivityResult(7,-1,")));
    }

    @Test
    public void withTheChannelSetGooglePaysAtOnceAndAFailedOrderSends56() throws Exception {
        TestApp.facebookLogin(activity);
        TestApp.setPaid(IabHelper.class);
        // With the channel preset, the pay goes straight to the purchase without any dialog, and
        // success posts message 51.
        pay.payWithChannelSetted = true;
        pay("CurrencyAmt=3000&CurrencyType=TWD");
        TestApp.await(() -> !messages.isEmpty());
        // A CurrencyAmt of 0 is expected to make order creation fail, which posts 56 with the text
        // exactly as the code spells it.
        pay("CurrencyAmt=0&CurrencyType=TWD");
        TestApp.await(() -> messages.size() == 2);
        assertEquals("[51, 56 patment order create failed.]", messages.toString());
    }

    @Test
    public void aPairWithoutAValueStillPays() throws Exception {
        TestApp.facebookLogin(activity);
        TestApp.setPaid(IabHelper.class);
        pay.payWithChannelSetted = true;
        // The trailing "note=" has an empty value, and it must not stop the pay from completing.
        pay("CurrencyAmt=3000&CurrencyType=TWD&note=");
        TestApp.await(() -> !messages.isEmpty());
        assertEquals("[51]", messages.toString());
    }

    @Test
    public void noSdkretOrNoAmountSends56AndOrdersNothing() throws Exception {
        TestApp.facebookLogin(activity);
        // Both a null sdkret and one without CurrencyAmt post 56 with the same text, and no order
        // request is made.
        pay(null);
        pay("CurrencyType=TWD");
        assertEquals("[56 sdkret has no CurrencyAmt, 56 sdkret has no CurrencyAmt]", messages.toString());
        assertEquals(0, TestApp.server.count("payment/order"));
    }
}
