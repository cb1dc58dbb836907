/*
 * Runs Google Play in-app payments for the plugin host and replays purchases whose server
 * confirmation did not finish. pay checks that setup succeeded and then calls realPay, which
 * stores the request in instance fields (pendingParams, cb, context) and in the static af_*
 * fields, so only one payment flow should be in progress at a time. realPay first resends every
 * order cached in the local database for the player; otherwise it calls queryInventory, which goes
 * on to googlePay and consumeAndAddCach. Purchases are reported to the server with an MD5
 * signature through LostTask. The plugin result goes to the caller's handler, and success also
 * sends a pay event to two analytics classes loaded by reflection. onInitialize must run before
 * any path that touches the database.
 */
package com.talvetro.casual;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.talvetro.casual.db.DataOperator;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.IPay;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePaySDK extends Plugin implements IPay {
    private static final String TAG = "GooglePaySDK";

    /**
     * Rejects a null context at once. If setup already succeeded it goes straight to realPay;
     * otherwise it retries setup and continues only from the success callback. mHelper is created
     * in initGoogle, so it is null until onInitialize has run.
     */
    @Override
    public void pay(Context pContext, Map<String, Object> pMap, PluginResultHandler pPluginResultHandler) {
        if (pContext == null) {
            pPluginResultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "activity is null"));
            return;
        }
        String base64EncodedPublicKey = (String) SkynetCache.get().get("GoogleBace64Key");
        if(mHelper == null){
            Log.d(TAG, "mHelper is null");
            payLedouSdkError(pPluginResultHandler);
            return;
        }
        if (getIsInit()){
            realPay(pContext, pMap, pPluginResultHandler);
        } else {
            mHelper.a(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public final void a(IabResult result) {
                    // This listener sets iap_is_ok as well, so a later pay call can skip setup.
                    Log.d(TAG, "Setup finished  isSuccess:" + result.isSuccess());
                    if (!result.isSuccess()) {
                        Log.d(TAG, "初始化失败");
                        iap_is_ok = false;
                        payLedouSdkError(pPluginResultHandler);
                        Toast.makeText(pContext, "请检查google账号是否已登录", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d(TAG, "初始化成功");
                        iap_is_ok = true;
                        realPay(pContext, pMap, pPluginResultHandler);
                    }
                }
            });
        }
    }

    //上报Google Server需要的数据
    HashMap<String,Object> pendingParams = null;
    //加入回调参数
    public PluginResultHandler cb;
    /**
     * Written by both setup listeners and read through getIsInit. It stays false until a setup
     * callback reports success.
     */
    public boolean iap_is_ok = false;
    public Boolean getIsInit(){
        return iap_is_ok;
    }
    boolean newPurchase = false;


    /**
     * Assumes pMap holds the keys currency, poductId (spelled that way), price, orderId and
     * playerId; consumeAndAddCach later also needs a Long under payClickTime. Each call overwrites
     * the shared fields, so callbacks from an earlier payment would see the newer values.
     */
    public void realPay(Context pContext, Map<String, Object> pMap, PluginResultHandler pPluginResultHandler) {
        af_currency = (String)pMap.get("currency");
        af_content_id = (String)pMap.get("poductId");
        af_revenue = (pMap.get("price")) + "";
        af_order_id = (String)pMap.get("orderId");//AF OrderId
        Log.d(TAG, af_revenue);
        context = pContext;
        //上报Google Server需要的数据
        pendingParams=(HashMap<String, Object>)pMap;
        //加入回调参数
        cb = pPluginResultHandler;
        Log.d(TAG, "pay");
        //1，先查询补单请求
        final List<HashMap<String,Object>> noConsumerOrderList = queryOderIdMap((String)pendingParams.get("playerId"));
        Log.d(TAG, noConsumerOrderList.toString());
        // With no cached orders, the inventory check starts at once. With N cached orders, each
        // OnceOrderIDQuest callback calls queryInventory, so the inventory check runs N times,
        // once per reply.
        if(noConsumerOrderList.size() == 0){
            Log.d(TAG, "没有缓存订单");
            queryInventory((String)pMap.get("poductId"));
        }else{
            Log.d(TAG, "有缓存订单，先进行一次补单请求");
            for(int i = 0;i < noConsumerOrderList.size();i++){
                OnceOrderIDQuest(noConsumerOrderList.get(i));
            }
        }
    }

    /**
     * 7 × 24 × 3600 × 1000 = 604,800,000 ms, which is small enough for int arithmetic before the
     * widening to long.
     */
    private final long ONE_WEEK_MILLIS = 7 * 24 * 3600 * 1000;
    Context context;

    @Override
    public int getMethodId() {
        return 244;
    }

    public IabHelper mHelper;
    private static final int REQUEST_CODE = 10001;

    @Override
    protected void onInitialize(final Context pContext) {
        Log.d(TAG, "onInitialize google");
        dbOperator = new DataOperator(pContext);
        initGoogle(pContext);
    }


    @Override
    public boolean isEnabled() {
        boolean isClsExist = false;
        try {
            Class.forName("com.example.android.trivialdrivesample.util.IabHelper", false, getClass().getClassLoader());
            isClsExist = true;
        } catch (ClassNotFoundException e) {

        }
        return isClsExist;
    }

    /**
     * Replaces any earlier mHelper and resets nothing else. iap_is_ok keeps its old value until
     * the new setup callback arrives.
     */
    public void initGoogle(Context pContext){
        String base64EncodedPublicKey = (String) SkynetCache.get().get("GoogleBace64Key");
        mHelper = new IabHelper(pContext, base64EncodedPublicKey);
        mHelper.a(false);
        Log.d(TAG, "Starting setup.");
        mHelper.a(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public final void a(IabResult result) {
                Log.d(TAG, "Setup finished  isSuccess:" + result.isSuccess());
                if (!result.isSuccess()) {
                    Log.d(TAG, "初始化失败");
                    iap_is_ok = false;
                } else {
                    Log.d(TAG, "初始化成功");
                    iap_is_ok = true;
                }
            }
        });
    }



    /**
     * When mHelper.a returns true the result counts as handled and the method returns; otherwise
     * it does nothing further.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(SkynetConfig.DEBUG_VERSION) Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper.a(requestCode, resultCode, data)) {
            if(SkynetConfig.DEBUG_VERSION) Log.d(TAG, "onActivityResult handled by IABUtil.");
            return;
        }
    }

    /**
     * The caller's handler is notified before the analytics calls run, so an analytics failure
     * cannot change the reported result. With a null handler, the analytics events are skipped as
     * well.
     */
    public void payLedouSdkSuccess(PluginResultHandler pPluginResultHandler) {
        if(pPluginResultHandler != null){
            pPluginResultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
            appsFlyerSetExtraBundle();
            FacebookAppEvent();
        }
    }

    /**
     * Builds a fresh instance of the analytics class through its no-argument constructor on each
     * call. Any missing class, method or constructor is caught and only printed.
     */
    private void appsFlyerSetExtraBundle()
    {
        try
        {
            Class appsFlyer = Class.forName("com.talvetro.appsflyer.SdkPluginAppsFlyer");
            Method setExtra = appsFlyer.getMethod("setExtraBundle", Bundle.class);
            Object afObject = appsFlyer.newInstance();
            Bundle extra = new Bundle();
            extra.putString("af_type", "pay");
            extra.putString("af_revenue", af_revenue);
            extra.putString("af_content_id", af_content_id);
            extra.putString("af_currency", af_currency);
            setExtra.invoke(afObject, extra);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same fields as the AppsFlyer bundle plus af_order_id. Failures are swallowed in
     * the same way.
     */
    private void FacebookAppEvent()
    {
        try
        {
            Class cls = Class.forName("com.talvetro.casual.FaceBookAppEventSDK");
            Method FacebookAppEvent = cls.getMethod("FacebookAppEvent", Bundle.class);
            Object fobject = cls.newInstance();
            Bundle extra1 = new Bundle();
            extra1.putString("af_type", "pay");
            extra1.putString("af_revenue", af_revenue);
            extra1.putString("af_content_id", af_content_id);
            extra1.putString("af_currency", af_currency);
            extra1.putString("af_order_id", af_order_id);//AF OrderId
            FacebookAppEvent.invoke(fobject, extra1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void payLedouSdkError(PluginResultHandler pPluginResultHandler) {
        if(pPluginResultHandler != null){
            pPluginResultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
        }
    }

    public void payLedouSdkCancel(PluginResultHandler pPluginResultHandler) {
        if(pPluginResultHandler != null){
            pPluginResultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
        }
    }

    /**
     * Reports through cb, the handler saved by realPay, not through a parameter. When setup has
     * not succeeded it starts a new setup on the current activity and still reports an error, so
     * the caller must pay again after setup finishes.
     */
    final void queryInventory(final String poductId) {
        if(getIsInit()) {
            Log.d(TAG, "GooglePlay计费接口初始化完成，查询用户已经购买到的物品");
            try {
                mHelper.a(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public final void a(IabResult result, Inventory inv) {
                        if (result.isFailure()) {
                            if(SkynetConfig.DEBUG_VERSION) Log.d(TAG, "查询用户已经购买到的物品失败!result=" + result.toString());
                            payLedouSdkError(cb);
                            return;
                        }
                        if (result.isSuccess()) {
                            if(SkynetConfig.DEBUG_VERSION) Log.d(TAG, "查询用户已经购买到的物品成功!");
                            //如果用户已经有购买该商品，则消费该商品，并且充值到服务器，未成功前，不能进行二次购买
                            if (inv.b(poductId)) {
                                newPurchase = false;//订单查询结果
                                Purchase purchase = inv.a(poductId);
                                consumeAndAddCach(purchase);
                            } else {
                                googlePay(poductId);
                            }
                        }
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                payLedouSdkError(cb);
            } catch (Exception e){
                e.printStackTrace();
                payLedouSdkError(cb);
            }
        }else {
            Log.e(TAG, "Google SDK 初始化失败，重新初始化");
            initGoogle( SkynetCache.get().getCurrentActivity());
            payLedouSdkError(cb);
        }
    }

    /**
     * newPurchase is set before the purchase starts so that the consume callback treats the result
     * as new. context is cast to Activity, so realPay must have received an Activity.
     */
    final void googlePay(String poductId) {
        newPurchase = true;//订单查询结果

        try {
            mHelper.a(((Activity) context), poductId, REQUEST_CODE,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public final void a(IabResult result, Purchase info) {
                            if (result.isFailure()) {
                                if(SkynetConfig.DEBUG_VERSION) Log.e(TAG, "**** TrivialDrive Error: " + result.toString());
                                // -1005: purchase cancelled by the user
                                if(result.getResponse() == -1005){
                                    payLedouSdkCancel(cb);
                                }else{
                                    payLedouSdkError(cb);
                                }
                                return;
                            }
                            if(SkynetConfig.DEBUG_VERSION) Log.d(TAG, "Purchase successful.");
                            consumeAndAddCach(info);
                        }
                    });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            payLedouSdkError(cb);
        }
    }
    /**
     * Hashes the string's bytes in the platform default charset and writes each byte as two
     * uppercase hex digits, high nibble first. For example, a byte of -1 gives (-1 >>> 4) & 0xf =
     * 15 and -1 & 0xf = 15, so it prints "FF". A 16-byte digest therefore gives 32 characters. Any
     * exception, including a null argument, makes it return null.
     */
    public static final String MD5(String s) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * After a successful consume there are two paths. A leftover purchase (newPurchase false)
     * leads to a new purchase of its product. A new purchase is signed and handed to LostTask with
     * the player id and click time from pendingParams. A failed consume reports an error through
     * cb.
     */
    final void consumeAndAddCach(final Purchase info) {
        try {
            mHelper.a(info,
                    new IabHelper.OnConsumeFinishedListener() {
                        @Override
                        public final void a(Purchase purchase,
                                            IabResult result) {
                            if (result.isSuccess()) {
                                if(SkynetConfig.DEBUG_VERSION) Log.d(TAG, "消费成功");
                                if (!newPurchase) {
                                    //该订单已存在的时候
                                    googlePay(purchase.d());
                                } else {//为新订单的时候
                                    final String pid = (String)pendingParams.get("playerId");
                                    // Unboxing here needs a Long under payClickTime; a missing
                                    // value or one of another type throws inside the callback.
                                    final long pcTime = (Long)pendingParams.get("payClickTime");
                                    Log.d(TAG,"playerId = " + pid + ", payClickTime = " + pcTime);

                                    HashMap<String, Object> post2Google = new HashMap<String, Object>();

                                    post2Google.put("packageName", purchase.c());
                                    post2Google.put("productId",    purchase.d());
                                    post2Google.put("token", purchase.f());
                                    post2Google.put("orderId", pendingParams.get("orderId"));
                                    post2Google.put("subscrid", purchase.b());
                                    post2Google.put("purchaseTime", purchase.e());
                                    // The signature is the MD5 of the package name, product id,
                                    // token, game order id, purchase time and the value stored as
                                    // subscrid, concatenated in that order with the consumer
                                    // secret and no separators. OrderIDRequest later resends the
                                    // stored sign unchanged.
                                    post2Google.put("sign", MD5(purchase.c() + purchase.d() + purchase.f() + (String)pendingParams.get("orderId") + purchase.e() + purchase.b() + SkynetCache.get().getConsumerSecret()));
                                    // The final false marks this as a live payment, with cb as the
                                    // handler. The retry path in OrderIDRequest passes true and a
                                    // handler that only logs.
                                    LostOrderIdTask.execute(new LostTask(context, post2Google, pid, pcTime, cb, false));
                                }
                            } else {
                                payLedouSdkError(cb);
                                Log.d(TAG, "Buy cash failed, please check your internet or restart the game.");
                            }
                        }
                    });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            payLedouSdkError(cb);
        }
    }

    //补单流程
    private static DataOperator dbOperator;
    /**
     * Resends every cached order for the player in the bundle that is less than a week old,
     * measured from its stored orderId_time. Older orders are deleted without a request. The
     * ordertime cast relies on queryOderIdMap storing it as a Long.
     */
    public void OrderIDRequest(Context context, Bundle SdkBundle){
        //1，先查询
        Log.d(TAG,"OrderIDRequest");
        final String noConsumerPlayerId = SdkBundle.getString("playerId");
        final List<HashMap<String,Object>> noConsumerOrderList = queryOderIdMap(noConsumerPlayerId);
        Log.d(TAG, noConsumerOrderList.toString());
        for(int i = 0;i < noConsumerOrderList.size();i++){
            HashMap<String, Object> BackOrderidInfo = noConsumerOrderList.get(i);
            HashMap<String, Object> post2HttpGoogle = new HashMap<String, Object>();
            post2HttpGoogle.put("packageName", BackOrderidInfo.get("packageName"));
            post2HttpGoogle.put("productId",  BackOrderidInfo.get("productId"));
            post2HttpGoogle.put("token", BackOrderidInfo.get("token"));
            post2HttpGoogle.put("orderId", BackOrderidInfo.get("orderId"));
            post2HttpGoogle.put("subscrid", BackOrderidInfo.get("subscrid"));
            post2HttpGoogle.put("purchaseTime", BackOrderidInfo.get("purchaseTime"));
            post2HttpGoogle.put("sign", BackOrderidInfo.get("sign"));
            //2,若一周符合，进行补单，超过一周删除
            final String orderIdNo = (String)BackOrderidInfo.get("orderId");
            long orderidTime =  (Long)BackOrderidInfo.get("ordertime");
            Log.d(TAG, "" + orderidTime);

            // Example: an order cached 6 days ago is 518,400,000 ms old, which is under
            // 604,800,000 ms, so it is retried. One cached 8 days ago is removed.
            if((System.currentTimeMillis() - orderidTime) < ONE_WEEK_MILLIS){
                //小于一周,继续发起请求
                Log.d(TAG, "订单缓存没有到一周，继续请求补单");
                LostOrderIdTask.execute(new LostTask(context, BackOrderidInfo, noConsumerPlayerId, orderidTime, new PluginResultHandler() {
                    @Override
                    public void onHandlePluginResult(PluginResult pPluginResult) {
                        Log.d(TAG, "补单结果 ： " + pPluginResult.getStatus());
                    }
                }, true));
            }else {
                //超时，删除订单缓存
                Log.d(TAG, "订单缓存超过一周，删除");
                deleteOrderId(orderIdNo);
            }
        }
    }
    /**
     * Rows come back oldest first, sorted by orderId_time. A player with no rows gets an empty
     * list, never null. The method is synchronized with deleteOrderId on this instance. dbOperator
     * must already be set by onInitialize.
     */
    public synchronized List<HashMap<String,Object>> queryOderIdMap(final String playerId){
        //1，先查询补单请求
        Log.d(TAG,"queryOderIdList from GooglePayDatabaseHelper");
        Cursor cursor = dbOperator.queryData( null, "playerId=?", new String[] { playerId }, "orderId_time asc");
        List<HashMap<String, Object>> backlist = new ArrayList<HashMap<String, Object>>();
        if (cursor.moveToFirst()) {
            // After moveToFirst succeeds, each index from 0 to getCount()-1 is visited by absolute
            // position, so the loop covers every row exactly once.
            for(int i = 0;i < cursor.getCount();i++){
                cursor.moveToPosition(i);
                long ordertime = cursor.getLong(cursor.getColumnIndex("orderId_time"));
                String orderId = cursor.getString(cursor.getColumnIndex("orderId"));
                String pName = cursor.getString(cursor.getColumnIndex("packageName"));
                String pId = cursor.getString(cursor.getColumnIndex("productId"));
                String token = cursor.getString(cursor.getColumnIndex("token"));
                String subScrid = cursor.getString(cursor.getColumnIndex("subscrid"));
                // purchaseTime is read back as a String, whatever type was stored.
                String purchaseTime = cursor.getString(cursor.getColumnIndex("purchaseTime"));
                String sign = cursor.getString(cursor.getColumnIndex("sign"));
                Log.d(TAG, orderId.toString());
                HashMap<String, Object> getData = new HashMap<String, Object>();
                getData.put("ordertime", ordertime);
                getData.put("orderId", orderId);
                getData.put("packageName",  pName);
                getData.put("productId", pId);
                getData.put("token", token);
                getData.put("subscrid", subScrid);
                getData.put("purchaseTime", purchaseTime);
                getData.put("sign", sign);
                backlist.add(getData);
            }
        }
        cursor.close();
        return backlist;
    }

    /**
     * Removes every row whose orderId equals the argument. The value is placed between quotes
     * directly in the where clause, with no bound arguments.
     */
    public synchronized void deleteOrderId(String OrderId) {
        String condition = "orderId = '" + OrderId +"'";
        dbOperator.deleteData(condition, null);
    }

    /**
     * A cached row is deleted only when the server reply's text is exactly "success". In every
     * case, including a failed request, the flow continues with queryInventory on the product id
     * that realPay last stored in af_content_id.
     */
    public void OnceOrderIDQuest(HashMap<String, Object> OrderInfo) {
        HashMap<String, Object> post2HttpGoogle = new HashMap<String, Object>();
        post2HttpGoogle.put("packageName", OrderInfo.get("packageName"));
        post2HttpGoogle.put("productId", OrderInfo.get("productId"));
        post2HttpGoogle.put("token", OrderInfo.get("token"));
        post2HttpGoogle.put("orderId", OrderInfo.get("orderId"));
        post2HttpGoogle.put("subscrid", OrderInfo.get("subscrid"));
        post2HttpGoogle.put("purchaseTime", OrderInfo.get("purchaseTime"));
        post2HttpGoogle.put("sign", OrderInfo.get("sign"));
        final String orderIdNo = (String) post2HttpGoogle.get("orderId");
        // 补单请求结束后，无论成功与否都继续查询库存
        ServerRequest.sendRequest("GET", "glepay", post2HttpGoogle, 257, null, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.d(TAG, object.toString());
                if (object.toString().equals("success")) {
                    Log.d(TAG, "补单请求成功");
                    deleteOrderId(orderIdNo);
                    queryInventory(af_content_id);
                } else {
                    Log.d(TAG, "补单请求失败");
                    queryInventory(af_content_id);
                }
            }

            @Override
            public void onFail(ServerError error) {
                Log.d(TAG, "Updata onFail." + error.err_code);
                queryInventory(af_content_id);
            }
        });
    }

    //AF unit info
    public static String af_currency = null;
    public static String af_content_id = null;//poductId;
    public static String af_revenue = null;//price;
    public static String af_order_id = null;

}
