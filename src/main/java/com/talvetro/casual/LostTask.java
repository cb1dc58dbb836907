/*
 * Sends one purchase record to the server's glepay endpoint, retries it with growing delays and
 * keeps unfinished orders in a local SQLite table. run calls notifyServerRequest, which takes the
 * next retryCounter value and posts that value as a message to retryHandler. handleMessage sends
 * the request. Its callbacks either finish the order, by reporting to resultHandler or deleting
 * the stored row, or call notifyServerRequest again. After the fifth retry the order is written to
 * the table if it is not already there. isOrderLost chooses between replaying a stored order and
 * handling a fresh payment; only a fresh payment reports to resultHandler.
 */
package com.talvetro.casual;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talvetro.casual.db.DataModel;
import com.talvetro.casual.db.DataOperator;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ProguardMethod;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LostTask implements ProguardMethod, Runnable {
    String logTag = "GooglePaySDK";
    /**
     * Starts at 1, so the constructor's getAndSet(0) leaves it at 0. The first notifyServerRequest
     * then reads 0 and sends at once, and each later call reads 1 to 5 for the delayed retries.
     */
    AtomicInteger retryCounter = new AtomicInteger(1);
    /**
     * Sent unchanged with every attempt and also used as the source of the stored row. It must
     * hold "orderId" and the keys that insertOrderId reads.
     */
    HashMap<String, Object> orderParams;
    PluginResultHandler resultHandler;
    String playerId;// 订单对应玩家
    long orderTime; // 生成时间
    private DataOperator dataOperator;
    /**
     * Only logged state: handleMessage takes the request type from msg.what, not from this field.
     */
    private volatile int attempt;//当前重试次数
    boolean isOrderLost;// true == 丢失订单 false == 支付订单

    /**
     * Bound to the main Looper, so any thread may construct LostTask (the replay after login runs
     * on a worker); delayed retries run there.
     */
    public Handler retryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 0 for the first request and 1 to 5 for retries. The branches below use it to decide
            // whether resultHandler still has to be told a result.
            int requestType = msg.what;
            final String orderId = (String) orderParams.get("orderId");

            // Each message, whether first or retry, resends the same orderParams; the callbacks
            // decide whether to stop, store the order or retry.
            ServerRequest.request("GET", "glepay", orderParams,
                    257, null, new ResponseCallback() {

                        @Override
                        public void onSuccess(Object data) {
                            Log.d(logTag, data.toString());

                            // The body is compared as plain text. Any other body is parsed below
                            // as JSON with a "code" field.
                            if (data.toString().equals("success")) {
                                if (isOrderLost) {// 丢失的订单补单OK 删除数据库中对应的订单
                                    Log.d(logTag, "本地补单请求成功");
                                    deleteOrderId(orderId);
                                } else {// 正常的支付订单
                                    // Only the first request of a payment reports OK to
                                    // resultHandler; a retry that succeeds only clears the stored
                                    // row, if there is one.
                                    if (requestType == 0) {
                                        payLedouSdkSuccess(resultHandler);
                                    } else {
                                        if (HasOrderID(orderId)) {
                                            Log.d(logTag, "支付补单请求成功");
                                            deleteOrderId(orderId);
                                        }
                                    }
                                }
                            } else {
                                try {
                                    JSONObject jdata = new JSONObject(data.toString());
                                    String errorCode = jdata.getString("code");

                                    if (isOrderLost) {// 丢失的订单补单失败
                                        Log.d(logTag, "本地补单请求失败");
                                        // E00000001 ends a replayed order: its row is deleted and
                                        // no retry follows. Any other code keeps the row stored
                                        // and schedules the next attempt.
                                        if (errorCode.equals("E00000001")) {
                                            deleteOrderId(orderId);
                                        } else {
                                            if (!HasOrderID(orderId)) insertOrderId(playerId, orderTime, orderParams);
                                            notifyServerRequest();
                                        }

                                    } else {// 普通的支付订单
                                        if (requestType == 0) {
                                            Log.d(logTag, "第一次支付请求失败");
                                            // On the first response the callback gets OK even when
                                            // the server returns a code. The order is then stored
                                            // and retried in the background unless the code is
                                            // E00000001.
                                            payLedouSdkSuccess(resultHandler);
                                            if (!errorCode.equals("E00000001")) {
                                                if (!HasOrderID(orderId))
                                                    insertOrderId(playerId, orderTime, orderParams);

                                                notifyServerRequest();
                                            }
                                        } else {
                                            Log.d(logTag, "支付补单失败");
                                            // Same rule for retries: E00000001 stops without
                                            // storing, and any other code stores the order if
                                            // absent and schedules the next attempt.
                                            if (!errorCode.equals("E00000001")) {
                                                if (!HasOrderID(orderId))
                                                    insertOrderId(playerId, orderTime, orderParams);

                                                notifyServerRequest();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Neither "success" nor a code: a failure like any code but
                                    // E00000001, so the order is stored and retried.
                                    if (!isOrderLost && requestType == 0) payLedouSdkSuccess(resultHandler);
                                    if (!HasOrderID(orderId)) insertOrderId(playerId, orderTime, orderParams);
                                    notifyServerRequest();
                                }


                            }
                        }

                        @Override
                        public void onFail(ServerError err) {
                            Log.d(logTag, "Updata onFail." + requestType + err.err_code);
                            // A nonzero err_code schedules another attempt without telling
                            // resultHandler. err_code 0 reports ERROR and stops, with no row
                            // stored.
                            if (err.err_code != 0) {
                                notifyServerRequest();
                            } else {
                                payLedouSdkError(resultHandler);
                            }
                        }
                    });
        }
    };


    public LostTask(Context context, HashMap<String, Object> orderParams, String playerId, long orderTime,
                    PluginResultHandler resultHandler, boolean isOrderLost) {
        if (SkynetConfig.DEBUG_VERSION) {
            Log.d(logTag, "LostTask()");
        }
        this.orderParams = orderParams;
        this.resultHandler = resultHandler;
        // retryCounter is 1 here, so attempt becomes 1 and the counter 0, ready for run's first
        // notifyServerRequest to read 0.
        attempt = retryCounter.getAndSet(0);
        this.playerId = playerId;
        this.orderTime = orderTime;
        // Opens the writable order database on the constructing thread, creating it on first use.
        dataOperator = new DataOperator(context);
        this.isOrderLost = isOrderLost;
    }

    @Override
    public void run() {
        if (SkynetConfig.DEBUG_VERSION) {
            Log.d(logTag, "LostTask->run，跑起啦！");
        }
        // The first call reads counter 0 and posts message 0 at once, so handleMessage runs on the
        // main thread even when run is called elsewhere.
        notifyServerRequest();
    }

    /**
     * Reports OK and fires both analytics events, but only when a callback is present; with a null
     * cb nothing is sent.
     */
    public void payLedouSdkSuccess(final PluginResultHandler cb) {
        if (cb != null) {
            cb.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
            appsFlyerSetExtraBundle();
            FacebookAppEvent();
        }
    }

    /**
     * If the AppsFlyer class or its setExtraBundle method is absent, the exception is caught and
     * printed and nothing else happens. The bundle values come from static fields on GooglePaySDK.
     */
    private void appsFlyerSetExtraBundle() {
        try {
            String className = "com.talvetro.appsflyer.SdkPluginAppsFlyer";
            Class<?> clazz = Class.forName(className);
            Method setExtraBundle_method = clazz.getMethod("setExtraBundle", new Class[]{Bundle.class});
            Bundle adxBundle = new Bundle();
            adxBundle.putString("af_type", "pay");
            adxBundle.putString("af_revenue", GooglePaySDK.af_revenue);
            adxBundle.putString("af_content_id", GooglePaySDK.af_content_id);
            adxBundle.putString("af_currency", GooglePaySDK.af_currency);
            setExtraBundle_method.invoke(clazz.newInstance(), new Object[]{adxBundle});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same reflective pattern as appsFlyerSetExtraBundle and adds af_order_id to the
     * bundle. Each call builds a fresh instance through the no-argument constructor.
     */
    private void FacebookAppEvent() {
        try {
            String className = "com.talvetro.casual.FaceBookAppEventSDK";
            Class<?> clazz = Class.forName(className);
            Method FacebookAppEvent_method = clazz.getMethod("FacebookAppEvent", new Class[]{Bundle.class});
            Bundle adxBundle = new Bundle();
            adxBundle.putString("af_type", "pay");
            adxBundle.putString("af_revenue", GooglePaySDK.af_revenue);
            adxBundle.putString("af_content_id", GooglePaySDK.af_content_id);
            adxBundle.putString("af_currency", GooglePaySDK.af_currency);
            adxBundle.putString("af_order_id", GooglePaySDK.af_order_id);
            FacebookAppEvent_method.invoke(clazz.newInstance(), new Object[]{adxBundle});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void payLedouSdkError(final PluginResultHandler cb) {
        if (cb != null) {
            cb.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
        }
    }

    /**
     * Each call uses up one counter value: 0 sends now, and 1 to 5 wait 30 s, 1, 3, 5 and 10
     * minutes. For example, a failed first request gives value 1 and a retry after 30 s; after
     * five failed retries value 6 reaches the else branch, which stores the order.
     */
    public void notifyServerRequest() {

        attempt = retryCounter.getAndIncrement();

        if (attempt <= 5) {
            switch (attempt) {
                case 0:
                    Log.d(logTag, "第一次请求");
                    retryHandler.sendEmptyMessage(attempt);
                    break;
                case 1:
                    Log.d(logTag, "补单->30s");
                    retryHandler.sendEmptyMessageDelayed(attempt, 30 * 1000);
                    break;
                case 2:
                    Log.d(logTag, "补单->1分钟");
                    retryHandler.sendEmptyMessageDelayed(attempt, 1 * 60 * 1000);
                    break;
                case 3:
                    Log.d(logTag, "补单->3分钟");
                    retryHandler.sendEmptyMessageDelayed(attempt, 3 * 60 * 1000);
                    break;
                case 4:
                    Log.d(logTag, "补单->5分钟");
                    retryHandler.sendEmptyMessageDelayed(attempt, 5 * 60 * 1000);
                    break;
                case 5:
                    Log.d(logTag, "补单->10分钟");
                    retryHandler.sendEmptyMessageDelayed(attempt, 10 * 60 * 1000);
                    break;
                default:
                    break;
            }
        } else {
            Log.e(logTag, "LostTask 唉本次补单五次，最后还是失败了！");

            // Nothing more is scheduled after this point; the order survives only as this row. Any
            // later call lands here again and only re-checks the table.
            if (!HasOrderID((String) orderParams.get("orderId"))) {
                Log.d(logTag, "订单在数据库中不存在。存进数据库");
                insertOrderId(playerId, orderTime, orderParams);
            }

        }
    }


    // 插入
    public synchronized void insertOrderId(String playerId, long orderidtime, HashMap<String, Object> orderParams) {
        // Needs String values under the keys below and a Long under purchaseTime; a value of
        // another type throws ClassCastException here.
        ContentValues dataValues = new ContentValues();

        dataValues.put(DataModel.playerIdColumn, playerId);
        dataValues.put(DataModel.orderIdTimeColumn, orderidtime);
        dataValues.put(DataModel.packageNameColumn, (String) orderParams.get("packageName"));
        dataValues.put(DataModel.productIdColumn, (String) orderParams.get("productId"));
        dataValues.put(DataModel.tokenColumn, (String) orderParams.get("token"));
        dataValues.put(DataModel.orderIdColumn, (String) orderParams.get("orderId"));
        dataValues.put(DataModel.subscridColumn, (String) orderParams.get("subscrid"));
        dataValues.put(DataModel.purchaseTimeColumn, (Long) orderParams.get("purchaseTime"));
        dataValues.put(DataModel.signColumn, (String) orderParams.get("sign"));

        dataOperator.insertData(dataValues);


    }

    // 查询是否存在
    public synchronized boolean HasOrderID(String orderID) {
        // Matches the orderId column through a bound argument. moveToFirst is true when at least
        // one row matches, and the cursor is closed before returning.
        Cursor resultCursor = dataOperator.queryData(null, DataModel.orderIdColumn + "=?", new String[]{orderID}, null);
        boolean hasData = resultCursor.moveToFirst();
        resultCursor.close();

        return hasData;
    }

    /**
     * Removes every row with this orderId, so any duplicates inserted earlier are removed
     * together.
     */
    public synchronized void deleteOrderId(String orderID) {
        // 转义单引号，防止拼接进 SQL 的订单号破坏语句
        String escaped = orderID == null ? null : orderID.replace("'", "''");
        String del = "orderId" + " = '" + escaped + "'";
        dataOperator.deleteData(del, null);
    }


}
