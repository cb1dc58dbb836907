/*
 * Tests payment channels 245, 246, 258 and 272 reached through Skynet.openPaymentView, using a
 * PaymentTest instance for its activity, server, callback and logged-in player. pay() sets the
 * method, product and price on that instance's entity, opens the payment view and waits for the
 * first answer, the order. The opened and answer helpers build the activity that was started and
 * hand a page's result back to its caller as Android would. TestApp.setPaid marks a channel so
 * that its page ends paid; without it the unpaid page is heard as "cancel". Channel 258 keeps
 * unpaid order ids in shared preferences and replays them on the next payment.
 */
package com.dornero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.appsflyer.AppsFlyerLib;
import com.dornero.server.PlatformServer;
import com.gashpoint.gpclientsdk.SdkActivity;
import com.hiiir.friday.platform.HfPlatform;
import com.talvetro.friday.FridayActivity;
import com.talvetro.plugin.Permissions.PermissionsHelper;
import com.twm.pt.gamecashflow.TWMGameCash;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import tw.com.minovia.yld.R;
import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

/** Jobs E4-E7: MyCard, Gash, FunApp (Taiwan Mobile) and Friday from Skynet.openPaymentView, with their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayChannelsTest {
    final PaymentTest p = new PaymentTest();
    /**
     * Index of heard before the last pay(): entry mark is its order and entry mark + 1 its final
     * answer.
     */
    int mark;
    /**
     * The price for every pay(); one test lowers it to 25 to mismatch the content's price.
     */
    float price = 30f;

    @Before
    public void start() throws Exception {
        p.start();
        p.login();
    }

    /** The activity that one started, built and set up as Android would. */
    static Activity opened(Activity from) throws Exception {
        Intent intent = TestApp.await(() -> shadowOf(from).getNextStartedActivity());
        // The class is loaded from the intent's component and narrowed with asSubclass so
        // buildActivity accepts it; setup() brings it to resumed.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Android's part: the page the caller started for a result opens; its result (or the one given) goes back; the page. */
    static Activity answer(Activity caller, Integer resultCode, Intent data) throws Exception {
        Activity page = opened(caller);
        // A null resultCode passes the page's own result code and intent; otherwise the given code
        // and data are passed. receiveResult then delivers them to the caller's onActivityResult.
        shadowOf(caller).receiveResult(page.getIntent(), resultCode == null ? shadowOf(page).getResultCode() : resultCode,
                resultCode == null ? shadowOf(page).getResultIntent() : data);
        return page;
    }

    /** openPaymentView with that method until the order is created. */
    void pay(int method, String product) throws Exception {
        // Without this reset a second charge within two seconds is dropped, as PaymentTest shows.
        TestApp.resetThrottle("lastChargeTime");
        Skynet.PaymentEntity entity = p.entity();
        entity.paymentType = method;
        // The entity's field is spelled poductId.
        entity.poductId = product;
        entity.price = price;
        mark = p.heard.size();
        Skynet.openPaymentView(p.activity, entity, p.cb);
        // Waits for the first new entry, normally "order ...", before the channel's page is looked
        // for.
        TestApp.await(() -> p.heard.size() > mark);
    }

    /** pay() through the channel's own activity, whose page answers (its result, or the one given); the final answer. */
    String payOnPage(int method, Integer resultCode, Intent data) throws Exception {
        pay(method, "yld.diamond60");
        // The first activity started is the channel's own activity, and the page it starts for a
        // result is the one that answers.
        answer(opened(p.activity), resultCode, data);
        return last();
    }

    /** The final answer to the last pay(), after its order. */
    String last() throws Exception {
        // Yields null until the answer after the order arrives, then that entry.
        return TestApp.await(() -> p.heard.size() > mark + 1 ? p.heard.get(mark + 1) : null);
    }

    String pending() {
        // Several pending ids are joined with "&" in the "ORDER" value, for example
        // "20000001&20000002".
        return p.activity.getSharedPreferences("ORDERLIST", 0).getString("ORDER", null);
    }

    @Test
    public void aPaidMyCardTradeIsConfirmedByTheServerAndSucceeds() throws Exception {
        TestApp.setPaid(MyCardSDK.class);
        AppsFlyerLib.getInstance().events.clear();
        // With a null code the page's own result counts; after setPaid it is a success.
        assertEquals("success", payOnPage(245, null, null));
        Map<String, Object> order = p.order(1);
        assertEquals("245", order.get("paymethod"));
        assertEquals("paid", order.get("state"));
        // The paid trade is authorised once and confirmed to the server once.
        assertEquals(1, p.server.count("authglobalpay"));
        assertEquals(1, p.server.count("zhiguanappcallbacks"));
        assertEquals("[pay_created {status=success}, af_purchase {af_currency=TWD, af_revenue=30.0, af_content_id=yld.diamond60}]",
                AppsFlyerLib.getInstance().events.toString());
    }

    @Test
    public void myCardCancelsUnpaidAndFailsOnARefusedAuthOrAnUnsuccessfulTrade() throws Exception {
        assertEquals("cancel", payOnPage(245, null, null));
        // A RESULT_OK whose payload has returnCode "1" and payResult "0" still ends as "fail
        // null", and nothing is confirmed.
        Intent failed = new Intent().putExtra(Config.PaySDK_Result, "{\"returnCode\":\"1\",\"payResult\":\"0\"}");
        assertEquals("fail null", payOnPage(245, Activity.RESULT_OK, failed));
        assertEquals(0, p.server.count("zhiguanappcallbacks"));

        pay(245, "yld.diamond60");
        // Clearing orders after creation leaves the server unaware of the order, so the auth
        // returns no code and the pay fails. That is the third auth call in this test.
        p.server.table("orders").clear(); // the server knows no such order: no AuthCode
        opened(p.activity);
        assertEquals("fail null", last());
        assertEquals(3, p.server.count("authglobalpay"));
    }

    @Test
    public void aPaidGashPageSucceedsWithItsToken() throws Exception {
        TestApp.setPaid(SdkActivity.class);
        pay(246, "yld.diamond60");
        Activity page = answer(opened(p.activity), null, null);
        assertEquals("success", last());
        assertEquals("246", p.order(1).get("paymethod"));
        assertEquals(1, p.server.count("gash_authglobalpay"));
        // The intent of the page carries the TOKEN the server stored for order 1.
        assertEquals(p.order(1).get("gash_token"), page.getIntent().getStringExtra("TOKEN")); // the server's token for Gash's page
    }

    @Test
    public void gashCancelsUnpaidAndFailsOnAnotherCode() throws Exception {
        assertEquals("cancel", payOnPage(246, null, null));
        // Result code 1 with RCODE "9004" ends as a failure rather than a cancel.
        assertEquals("fail null", payOnPage(246, 1, new Intent().putExtra("SDKRESULT", "{\"RCODE\":\"9004\"}")));
    }

    @Test
    public void funAppFromTheListAsksPermissionsFirstThenPaysUnpaidAsCancelled() throws Exception {
        String[] asked = null;
        // First pass refuses the permissions, second pass runs with them granted.
        for (boolean grant : new boolean[] { false, true }) {
            TestApp.resetThrottle("lastChoosePaymentTime");
            p.confirm(true);
            ListView list = TestApp.await(() -> (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dgc_pay_payment_ls));
            // Row 3 of the list is channel 258 in the order the server gave the methods.
            list.getAdapter().getView(3, null, list).findViewById(R.id.dgc_payment_imgpay).performClick(); // 258, in the server's order
            TestApp.idle();
            if (!grant) {
                AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals(p.activity.getString(R.string.DGC_Permissons_Permissions_funapp_before_hint),
                        shadowOf(hint).getMessage().toString());
                hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                TestApp.idle();
                asked = shadowOf(p.activity).getLastRequestedPermission().requestedPermissions;
                // All four requested permissions come back denied (-1); the dialog that follows is
                // dismissed with its negative button.
                Skynet.onRequestPermissionsResult(PermissionsHelper.REQUEST_CODE, asked, new int[] { -1, -1, -1, -1 });
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                TestApp.idle();
                assertEquals(0, p.server.count("payment/order"));
                // Granting them lets the second pass go straight to the order.
                shadowOf(p.activity.getApplication()).grantPermissions(asked);
            }
        }
        TestApp.await(() -> p.heard.size() == 3);
        // The entries are the cancel from the refused pass, then the order and the unpaid page's
        // cancel.
        assertEquals("[cancel, order zone 3 s1 20000001, cancel]", p.heard.toString());
        assertEquals(4, asked.length);
        assertEquals("258", p.order(1).get("paymethod"));
        // The unpaid order stays in the preferences for a later replay.
        assertEquals("20000001", pending()); // kept to be replayed
        assertEquals(0, p.server.count("tiantianzuan_callback"));
    }

    @Test
    public void funAppReplaysPendingOrdersAndAPaidBillIsConfirmed() throws Exception {
        pay(258, "yld.diamond60");
        assertEquals("cancel", last());
        pay(258, "yld.diamond60");
        assertEquals("cancel", last());
        // The second payment replays 20000001 through tiantianzuan_exception. Once the server
        // accepts it, the "&" list shrinks to only the new pending id.
        TestApp.await(() -> p.server.count("tiantianzuan_exception") == 1 && !pending().contains("&"));
        assertEquals("20000002", pending()); // the replayed order is done, the new one still pending

        TestApp.setPaid(TWMGameCash.class);
        pay(258, "yld.diamond60");
        assertEquals("success", last());
        // A paid bill replays the last pending order and clears the list. The replayed order 2 is
        // still "created", while order 3 is paid with trans_no "TWM" plus its id.
        TestApp.await(() -> p.server.count("tiantianzuan_exception") == 2 && pending() == null);
        assertEquals("paid", p.order(3).get("state"));
        assertEquals("TWM20000003", p.order(3).get("trans_no"));
        assertEquals("created", p.order(2).get("state"));
        pay(258, "yld.diamond60");
        assertEquals("success", last());
        // With nothing pending, a further payment makes no replay call.
        assertEquals(2, p.server.count("tiantianzuan_exception")); // nothing left to replay
    }

    @Test
    public void funAppKeepsThePendingOrdersWhenTheServerRefusesTheirReplay() throws Exception {
        pay(258, "yld.diamond60");
        assertEquals("cancel", last());
        // A replay answered with result false keeps both ids, joined as "20000001&20000002".
        p.server.route("tiantianzuan_exception", r -> PlatformServer.Answer.raw("{\"result\":false,\"msg\":\"busy\"}"));
        pay(258, "yld.diamond60");
        assertEquals("cancel", last());
        // Waits for the log line of tag SdkPluginFunApp starting "resutl:false", spelled as the
        // code logs it.
        TestApp.await(() -> ShadowLog.getLogsForTag("SdkPluginFunApp").stream().anyMatch(log -> log.msg.startsWith("resutl:false")));
        assertEquals("20000001&20000002", pending());
    }

    @Test
    public void funAppFailsWhenTheServerAnswersTheBillWithoutAResult() throws Exception {
        TestApp.setPaid(TWMGameCash.class);
        // A confirmation answer that is not the expected JSON fails the payment.
        p.server.route("tiantianzuan_callback", r -> PlatformServer.Answer.raw("fail"));
        pay(258, "yld.diamond60");
        assertEquals("fail null", last());
    }

    @Test
    public void funAppFailsOnAnUnknownContentOrABillTheServerRefuses() throws Exception {
        TestApp.setPaid(TWMGameCash.class);
        // An unlisted product fails before any confirmation and keeps its order pending.
        pay(258, "yld.unlisted");
        assertEquals("fail null", last());
        assertEquals(0, p.server.count("tiantianzuan_callback"));
        assertEquals("20000001", pending());

        // At 25 the order's price differs from the content's, so the server refuses the bill and
        // order 2 stays created.
        price = 25f; // Taiwan Mobile bills the content's price, not the order's
        pay(258, "yld.diamond60");
        assertEquals("fail null", last());
        assertEquals("created", p.order(2).get("state"));
    }

    @Test
    public void aPaidFridayCheckoutSucceeds() throws Exception {
        TestApp.setPaid(HfPlatform.class);
        assertEquals("success", payOnPage(272, null, null));
        assertEquals("272", p.order(1).get("paymethod"));
    }

    @Test
    public void fridayCancelsUnpaidAndFailsOnAFailedPayment() throws Exception {
        assertEquals("cancel", payOnPage(272, null, null));
        // Result code -10001 fails. Two payments made orders 1 and 2, so no order 3 exists.
        assertEquals("fail null", payOnPage(272, -10001, null));
        assertNull(p.order(3));
    }

    @Test
    public void aFridayCheckoutAnswersOnceWhenAndroidRestartsTheActivityBeforeItsResult() throws Exception {
        TestApp.setPaid(HfPlatform.class);
        pay(272, "yld.diamond60");
        Intent intent = TestApp.await(() -> shadowOf(p.activity).getNextStartedActivity());
        ActivityController<FridayActivity> friday = Robolectric.buildActivity(FridayActivity.class, intent).setup();
        // The activity is stopped before its page answers, then restarted, given the result and
        // resumed; the checkout must still answer exactly once.
        friday.pause().stop();
        Activity page = opened(friday.get()); // the checkout page over it answers
        friday.restart(); // Android restarts it, then hands it the page's result, then resumes it
        shadowOf(friday.get()).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        friday.resume();
        TestApp.idle();
        assertEquals("[order zone 3 s1 20000001, success]", p.heard.toString());

        pay(272, "yld.diamond60"); // restarted without a result: cancelled
        intent = TestApp.await(() -> shadowOf(p.activity).getNextStartedActivity());
        // A restart with no result in between is heard as cancel.
        Robolectric.buildActivity(FridayActivity.class, intent).setup().pause().stop().restart();
        assertEquals("cancel", last());
    }
}
