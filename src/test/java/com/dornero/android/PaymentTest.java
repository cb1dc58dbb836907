/*
 * Tests paying through Skynet's payment entries: the confirm dialog and method list, channel 244
 * with its IabHelper class, the orders that googlepay_orderid.db stores for a later confirmation,
 * and the older charge entries. PayChannelsTest reuses the callback, entity(), order(n) and
 * confirm() from here. Each flow creates an order on the server, keyed 20000000 + n, and then
 * confirms payment through glepay. An order whose confirmation fails but could be retried is
 * written to the database and retried on a timer, at the next payment and after the next login. A
 * payment made again within two seconds is dropped unless the "lastChargeTime" throttle is reset.
 */
package com.dornero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.dornero.android.joint.api.ApiPlugin;
import com.dornero.android.joint.api.ApiReflectManager;
import com.dornero.android.joint.multi.PayFactory;
import com.dornero.server.PlatformServer;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.talvetro.casual.db.DataOperator;
import com.talvetro.casual.db.GooglePayDatabaseHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import tw.com.minovia.yld.R;

/** Jobs E1, E2, E3, E8 and C12: paying through Skynet on the started app, Google Play's stand-in and the server's. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Each callback adds one entry: "cancel", "success", "fail <message>" or "order <extra>
     * <server> <order>".
     */
    final List<String> heard = new ArrayList<String>();
    Activity activity;
    PlatformServer server;

    final Skynet.newChargeCallback cb = new Skynet.newChargeCallback() {
        @Override
        public void onChargePageCancel() {
            heard.add("cancel");
        }

        @Override
        public void onChargePageSuccess(String message) {
            heard.add("success");
        }

        @Override
        public void onChargePageFail(String message) {
            heard.add("fail " + message);
        }

        @Override
        public void onOrderCreated(String extra, String server, String order) {
            heard.add("order " + extra + " " + server + " " + order);
        }
    };

    @Before
    public void start() throws Exception {
        activity = TestApp.start();
        server = TestApp.server;
    }

    /** A Facebook login, as the game's player does it. */
    void login() throws Exception {
        // Resets the login throttle, so login() may be called twice in one test.
        TestApp.resetThrottle("lastLoginTime");
        TestApp.facebookLogin(activity);
    }

    /**
     * The ask dialog builds its text from these values: "TWD 30.0" and 「60 鑽石」.
     */
    Skynet.PaymentEntity entity() {
        Skynet.PaymentEntity entity = new Skynet.PaymentEntity();
        entity.extraInfo = "zone 3";
        entity.serverId = "s1";
        entity.price = 30f;
        entity.currency = "TWD";
        entity.productName = "60 鑽石";
        entity.paymentType = 244;
        entity.poductId = "yld.diamond60";
        return entity;
    }

    /** openPaymentView with Google Play, until its final answer. */
    void payWithGoogle() throws Exception {
        TestApp.resetThrottle("lastChargeTime");
        int before = heard.size();
        Skynet.openPaymentView(activity, entity(), cb);
        // A payment is finished after two entries: the order and then the final answer.
        TestApp.await(() -> heard.size() == before + 2);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> order(int n) {
        // Orders are numbered from 20000001, so order(1) reads "20000001"; a missing order gives
        // null.
        return (Map<String, Object>) server.table("orders").get(String.valueOf(20000000 + n));
    }

    /** The orders googlepay_orderid.db holds, oldest first. */
    List<String> stored() {
        List<String> ids = new ArrayList<String>();
        // Null selection reads every row, sorted by orderId_time so the oldest comes first.
        Cursor c = new DataOperator(activity).queryData(null, null, null, "orderId_time asc");
        while (c.moveToNext()) {
            ids.add(c.getString(c.getColumnIndex("orderId")));
        }
        c.close();
        return ids;
    }

    Dialog confirm(boolean ok) {
        Skynet.openChoosePaymentView(entity(), activity, cb);
        Dialog ask = ShadowDialog.getLatestDialog();
        // ok picks the dialog's confirm button, otherwise its cancel.
        int button = ok ? R.id.dgc_payment_ask_ok : R.id.dgc_payment_ask_cancel;
        ask.findViewById(button).performClick();
        TestApp.idle();
        return ask;
    }

    @Test
    public void choosingAsksFirstAndTheAskOrTheMethodListCanCancel() throws Exception {
        login();
        Dialog ask = confirm(false);
        assertEquals("確定要支付 TWD 30.0 購買「60 鑽石」嗎？", ((TextView) ask.findViewById(R.id.dgc_payment_ask_content)).getText().toString());
        // Cancelling the ask closes it, reports "cancel" and asks the server nothing.
        assertFalse(ask.isShowing());
        assertEquals("[cancel]", heard.toString());
        assertEquals(0, server.count("sns/payverify"));

        confirm(true);
        Dialog types = TestApp.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dgc_pay_payment_ls) != null
                ? ShadowDialog.getLatestDialog() : null);
        // The list's back button also closes it with "cancel" and creates no order.
        types.findViewById(R.id.dgc_pay_payment_back).performClick();
        assertFalse(types.isShowing());
        assertEquals("[cancel, cancel]", heard.toString());
        assertEquals(0, server.count("payment/order"));
    }

    @Test
    public void aMethodPickedInTheListCreatesTheOrderAndPaysWithIt() throws Exception {
        login();
        confirm(true);
        ListView list = TestApp.await(() -> (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dgc_pay_payment_ls));
        // The list shows one row per method PayFactory holds, with row 0 drawn as Google Play.
        assertEquals(PayFactory.getInstance().getPayMethods().size(), list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        ImageView google = row.findViewById(R.id.dgc_payment_imgpay);
        assertEquals(R.drawable.dgc_pay_google, shadowOf(google.getDrawable()).getCreatedFromResId());
        google.performClick();
        TestApp.await(() -> heard.size() == 2);
        // Without setPaid the purchase is unpaid: the order is created, then cancelled, and
        // nothing is stored.
        assertEquals("[order zone 3 s1 20000001, cancel]", heard.toString());
        Map<String, Object> order = order(1);
        assertEquals("244", order.get("paymethod"));
        assertEquals("30.0", order.get("money"));
        assertEquals("yld.diamond60", order.get("p_identifier"));
        assertEquals(Skynet.getUserId(), order.get("player_id"));
        assertEquals("created", order.get("state"));
        assertEquals(244, Skynet.getPayType());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void payingWithoutLoginIsCancelledWithoutAnOrder() throws Exception {
        Skynet.openPaymentView(activity, entity(), cb);
        TestApp.await(() -> !heard.isEmpty());
        assertEquals("[cancel]", heard.toString());
        assertEquals(0, server.count("payment/order"));
    }

    @Test
    public void aPaidGooglePurchaseIsConsumedConfirmedAndSucceeds() throws Exception {
        login();
        TestApp.setPaid(IabHelper.class);
        AppsFlyerLib.getInstance().events.clear();
        payWithGoogle();
        assertEquals("[order zone 3 s1 20000001, success]", heard.toString());
        assertEquals("paid", order(1).get("state"));
        assertEquals(1, server.count("glepay"));
        assertTrue(stored().isEmpty());
        assertEquals("[pay_created {status=success}, af_purchase {af_currency=TWD, af_revenue=30.0, af_content_id=yld.diamond60}]",
                AppsFlyerLib.getInstance().events.toString());
        // The first purchase was consumed, so the same product can be bought again as order 2.
        payWithGoogle(); // consumed, so the product can be bought again
        assertEquals("paid", order(2).get("state"));
    }

    @Test
    public void aCachedPriceOverridesAndASecondChargeWithinTwoSecondsIsDropped() throws Exception {
        login();
        // The cache key is the product name; its price replaces the entity's 30, giving money
        // "25.5".
        Skynet.setSkynetCache("60 鑽石", "25.5"); // the game sets its price
        payWithGoogle();
        // No throttle reset here, so this call is dropped with no order and no answer.
        Skynet.openPaymentView(activity, entity(), cb); // dropped: no order, no answer
        TestApp.idle();
        payWithGoogle();
        assertEquals("[order zone 3 s1 20000001, cancel, order zone 3 s1 20000002, cancel]", heard.toString());
        assertEquals("25.5", order(1).get("money"));
        assertEquals(2, server.count("payment/order"));
    }

    @Test
    public void anUnconfirmedOrderIsStoredAndConfirmedAtTheNextPay() throws Exception {
        login();
        TestApp.setPaid(IabHelper.class);
        // A busy glepay cannot confirm, so the player still hears success while the order is
        // stored and stays created.
        server.table("glepay").put("busy", true);
        payWithGoogle();
        assertEquals("[order zone 3 s1 20000001, success]", heard.toString()); // the player has paid
        assertEquals("[20000001]", stored().toString());
        assertEquals("created", order(1).get("state"));

        server.table("glepay").remove("busy");
        payWithGoogle();
        assertEquals("paid", order(1).get("state"));
        assertEquals("paid", order(2).get("state"));
        assertTrue(stored().isEmpty());
        // The next payment confirms the stored order as well as its own. That makes 3 glepay
        // calls: the busy one, the stored order and the new one.
        assertEquals(3, server.count("glepay"));
    }

    @Test
    public void storedOrdersAreRetriedLaterAndAFinalCodeStoresNothing() throws Exception {
        login();
        TestApp.setPaid(IabHelper.class);
        // A mismatched signature is a final answer: success is heard and nothing is stored.
        server.table("consumer_secrets").put("game_key", "another secret"); // the sign cannot match
        payWithGoogle();
        assertEquals("[order zone 3 s1 20000001, success]", heard.toString());
        assertTrue(stored().isEmpty());

        server.table("consumer_secrets").put("game_key", "game_secret");
        server.table("glepay").put("busy", true);
        payWithGoogle();
        assertEquals("[20000002]", stored().toString());
        // After 30 s the busy retry has run (tries 2) and the client logs that the next one comes
        // in 1 minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // the client has heard the busy answer and set its next retry, 1 min later
        TestApp.await(() -> ShadowLog.getLogsForTag("GooglePaySDK").stream().anyMatch(log -> log.msg.equals("补单->1分钟")));
        assertEquals(2, order(2).get("tries"));
        assertEquals("[20000002]", stored().toString());
        server.table("glepay").remove("busy");
        // The retry 60 s later succeeds and empties the table.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestApp.await(() -> stored().isEmpty());
        assertEquals("paid", order(2).get("state"));
        assertEquals("[order zone 3 s1 20000001, success, order zone 3 s1 20000002, success]", heard.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        TestApp.idle();
        // Twenty more minutes add no call: 4 in total, one for the refused signature, the busy
        // first try, the busy retry and the success.
        assertEquals(4, server.count("glepay"));
    }

    @Test
    public void storedOrdersAreConfirmedAfterLoginAndThoseAWeekOldDropped() throws Exception {
        login();
        TestApp.setPaid(IabHelper.class);
        server.table("glepay").put("busy", true);
        payWithGoogle();
        ContentValues old = new ContentValues();
        old.put("playerId", Skynet.getUserId());
        old.put("orderId", "19990001");
        // An order dated 8 days back falls outside a week.
        old.put("orderId_time", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        new DataOperator(activity).insertData(old);
        assertEquals("[19990001, 20000001]", stored().toString());

        server.table("glepay").remove("busy");
        login();
        // After the login the stored order is confirmed; the week-old one is dropped without a
        // glepay call, leaving 2 calls.
        TestApp.await(() -> stored().isEmpty());
        assertEquals("paid", order(1).get("state"));
        assertEquals(2, server.count("glepay"));
    }

    @Test
    public void anAnswerThatIsNeitherSuccessNorACodeStoresTheOrder() throws Exception {
        login();
        TestApp.setPaid(IabHelper.class);
        // A raw "fail" answer is neither success nor a known code, so the order is kept.
        server.route("glepay", r -> PlatformServer.Answer.raw("fail"));
        payWithGoogle();
        assertEquals("[order zone 3 s1 20000001, success]", heard.toString()); // the player has paid
        assertEquals("[20000001]", stored().toString());
    }

    @Test
    public void theOrderTableKeepsNumericLookingIdsAsTheyAreAndAnUpgradeMakesItAgain() throws Exception {
        ContentValues row = new ContentValues();
        // The id keeps its leading zeros, so the column holds it as text.
        row.put("orderId", "0020170101000000000001");
        new DataOperator(activity).insertData(row);
        assertEquals("[0020170101000000000001]", stored().toString());

        GooglePayDatabaseHelper helper = new GooglePayDatabaseHelper(activity);
        // Upgrading from version 1 to 2 leaves the table empty.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertTrue(stored().isEmpty());
    }

    /** The game's callback for the older charge entries: each call is added to heard. */
    private final Skynet.ChargeCallback charge = new Skynet.ChargeCallback() {
        @Override
        public void onChargePageFinished() {
            heard.add("finished");
        }

        @Override
        public void onOrderCreated(String extra, String server, String order) {
            heard.add(extra + " " + server + " " + order);
        }
    };

    @Test
    public void theOlderChargeEntriesCreateAnOrderForTheChannelsPay() throws Exception {
        login();
        Skynet.setSkynetCache("60 鑽石", "30"); // the game sets its price
        // The four older entries each take the price from the cache or their arguments and create
        // an order on the channel's pay.
        Runnable[] entries = { () -> Skynet.showChargePage("zone 3", "s1", "60 鑽石", charge),
                () -> Skynet.showChargePage("zone 3", "s1", 30f, "60 鑽石", charge),
                () -> Skynet.showLedouChargePage(30f, "60 鑽石", "zone 3", "s1", charge),
                () -> Skynet.purchaseProduct("yld.diamond60", 30f, "60 鑽石", "zone 3", "s1", charge) };
        // Counting from 1 matches order(i); the throttle is reset before each entry.
        for (int i = 1; i <= entries.length; i++) {
            TestApp.resetThrottle("lastChargeTime");
            entries[i - 1].run();
            // The lambda needs an effectively final copy of i.
            int n = i;
            TestApp.await(() -> heard.size() == 2 * n);
            assertEquals("zone 3 s1 " + order(i).get("id"), heard.get(2 * i - 2));
            // Each entry makes two entries: "<extra> <server> <order id>", then "finished".
            assertEquals("finished", heard.get(2 * i - 1)); // the channel has no pay page
            // These orders carry paymethod "-200" and money "30.0".
            assertEquals("-200", order(i).get("paymethod"));
            assertEquals("30.0", order(i).get("money"));
        }
        // Four entries made exactly four orders.
        assertNull(order(5));
    }

    /** A channel whose charge page ends with the charge paid. */
    public static class PayingChannel {
        public void pay(Context context, Map<String, Object> params, PluginResultHandler handler) {
            // Answers at once with an OK result.
            handler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, "paid"));
        }
    }

    @Test
    public void theOlderChargePageEndsWhenTheChannelsPaySucceeds() throws Exception {
        login();
        // Replaces the class and object in ApiPlugin's ApiReflectManager by reflection, so the
        // plugin's pay call reaches PayingChannel.
        Field clazz = ApiReflectManager.class.getDeclaredField("mClazz");
        Field object = ApiReflectManager.class.getDeclaredField("mObject");
        clazz.setAccessible(true);
        object.setAccessible(true);
        clazz.set(ApiPlugin.getInstace(), PayingChannel.class);
        object.set(ApiPlugin.getInstace(), new PayingChannel());
        Skynet.showLedouChargePage(30f, "60 鑽石", "zone 3", "s1", charge);
        TestApp.await(() -> heard.size() == 2);
        // With the channel's OK result the page still ends with "finished" after the order.
        assertEquals("[zone 3 s1 " + order(1).get("id") + ", finished]", heard.toString());
    }
}
