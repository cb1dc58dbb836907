/*
 * Pays for a goods item through the Skynet SDK. pay checks the Skynet login, reads the price from
 * the sdkret field of the server reply, builds a PaymentEntity and opens either the SDK's payment
 * chooser or, when payWithChannelSetted is true, a payment view with a fixed type. Skynet
 * callbacks are passed on as UIHandler messages: 56 with a text on failure, 30 on cancel, and 52
 * or 51 on success depending on the view used. Message 1 is sent when the user is not logged in.
 * handleActivityResult hands every activity result to Skynet before the base class handles it.
 */
package com.tencent.midas.oversea.business.payhub.ledou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.dornero.android.Skynet;
import com.tencent.midas.oversea.business.payhub.APBasePayChannel;
import com.tencent.midas.oversea.comm.APDataReportManager;
import com.tencent.midas.oversea.comm.APLog;
import com.tencent.midas.oversea.data.channel.ChannelItem;
import com.tencent.midas.oversea.data.channel.GoodsItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class APPay extends APBasePayChannel {


    boolean flag = false;
    private static final String TAG = APPay.class.getSimpleName();
    /**
     * Chooses the view in pay: false, the default, opens the SDK chooser; true opens the payment
     * view with paymentType 244.
     */
    boolean payWithChannelSetted = false;

    @Override
    public void init(Context context, ChannelItem channelItem, GoodsItem goodsItem, String rate, String extra) {
        super.init(context, channelItem, goodsItem, rate, extra);

    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Casts mContext to Activity, so the context given to init must be an Activity or this
        // throws ClassCastException.
        Skynet.onActivityResult((Activity) mContext, requestCode, resultCode,
                data);
        return super.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void pay(final Activity act, JSONObject respJson) {
        super.pay(act, respJson);
        // Skynet gets the current Activity before the login check and the payment views in the
        // rest of this method.
        Skynet.setCurrentActivity(act);
        HashMap<String, String> desHashMap = new HashMap<>();
        // Only a logged-in Skynet session goes on to payment; otherwise the else branch sends
        // message 1 and nothing is charged.
        if (Skynet.LoginStatus(act)) {
            flag = false;
            try {
                Skynet.setCharegeOnce(true);
                // sdkret holds key=value pairs joined by '&'
                String sdkRet = respJson.getString("sdkret");
                if (!TextUtils.isEmpty(sdkRet)) {
                    // Example: "CurrencyAmt=1999&CurrencyType=USD" yields two map entries. Pairs
                    // with an empty key are dropped, a repeated key keeps its last value, a value
                    // holds only the text between the first and second '=', and a pair with no
                    // value or no '=' gets "".
                    String[] descArray = sdkRet.split("\\&");
                    for (int i = 0; i < descArray.length; i++) {
                        String key = descArray[i].split("\\=")[0];
                        // The limit -1 keeps a trailing empty field, so "CurrencyAmt=" splits into
                        // two parts and index 1 exists; without it split would return one part and
                        // index 1 would throw.
                        String value = descArray[i].contains("=") ? descArray[i].split("\\=", -1)[1] : "";

                        if (!TextUtils.isEmpty(key)) {
                            desHashMap.put(key, value);
                        }
                    }
                }
            } catch (JSONException e) {
                // getString throws before any pair is parsed, so the map is still empty when the
                // method carries on.
                e.printStackTrace();
            }
            // Without sdkret or its amount there is no price: message 56, as a failed payment.
            if (TextUtils.isEmpty(desHashMap.get("CurrencyAmt"))) {
                Message ans = new Message();
                ans.what = 56;
                ans.obj = "sdkret has no CurrencyAmt";
                UIHandler.sendMessage(ans);
                return;
            }
            // CurrencyAmt is an integer count of hundredths: 1999 gives 1999 / 100f = 19.99. A
            // value that is not an integer throws NumberFormatException, which nothing here
            // catches.
            int cents = Integer.parseInt(desHashMap.get("CurrencyAmt"));
            // If sdkret has no CurrencyType the map returns null and the entity gets a null
            // currency.
            String currencyType = desHashMap.get("CurrencyType");
            float money = cents / 100f;
            Skynet.PaymentEntity entity = new Skynet.PaymentEntity();
            // The bill number travels to the SDK as extraInfo.
            entity.extraInfo = mBillNo;
            entity.serverId = "1";
            entity.productName = mGoodsItem.producename;
            entity.price = money;
            entity.currency = currencyType;
            entity.poductId = mGoodsItem.productid;
            APLog.d(TAG, "context = " + mContext + "  billno"
                    + entity.extraInfo + "  price= " + entity.price
                    + "  currency="
                    + entity.currency + "productName=" + entity.productName);
            if (!payWithChannelSetted) {
                // Chooser path: success sends message 52, failure 56 with the SDK's text, cancel
                // 30.
                Skynet.openChoosePaymentView(entity, act, new Skynet.newChargeCallback() {
                    @Override
                    public void onOrderCreated(String orderId, String trackId, String status) {
                        APLog.d(TAG, " " + orderId + " : " + trackId + " : " + status);
                    }

                    @Override
                    public void onChargePageSuccess(String msg) {

                        APLog.d(TAG, "callback : pay success :\u3000" + msg);
                        // Before message 52, the chosen pay type is recorded as a string in the
                        // data report under the channel's payresult event.
                        APDataReportManager.getInstance().insertData("sdk.oversea.channel.payresult.ledou", -1, "", "", ("" + Skynet.getPayType()));
                        UIHandler.sendEmptyMessage(52);
                    }

                    @Override
                    public void onChargePageFail(String msg) {
                        APLog.d(TAG, "callback : pay fail");
                        Message ans = new Message();
                        ans.what = 56;
                        ans.obj = msg;
                        UIHandler.sendMessage(ans);
                    }

                    @Override
                    public void onChargePageCancel() {
                        APLog.d(TAG, "callback : pay cancel");
                        UIHandler.sendEmptyMessage(30);
                    }
                });
            } else {
                // The fixed type replaces the chooser; on success this path sends message 51
                // instead of 52 and makes no data report.
                entity.paymentType = 244;
                Skynet.openPaymentView(act, entity, new Skynet.newChargeCallback() {
                    @Override
                    public void onOrderCreated(String orderId, String trackId, String status) {
                    }

                    @Override
                    public void onChargePageSuccess(String msg) {

                        APLog.d(TAG, "callback : pay success");
                        Skynet.getPayType();
                        UIHandler.sendEmptyMessage(51);
                    }

                    @Override
                    public void onChargePageFail(String msg) {
                        APLog.d(TAG, "callback : pay fail");
                        Message ans = new Message();
                        ans.what = 56;
                        ans.obj = msg;
                        UIHandler.sendMessage(ans);
                    }

                    @Override
                    public void onChargePageCancel() {
                        APLog.d(TAG, "callback : pay cancel");
                        UIHandler.sendEmptyMessage(30);
                    }
                });

            }

        } else {
            UIHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected boolean needShowSucc() {
        // Returns false for every payment through this channel.
        return false;

    }
}
