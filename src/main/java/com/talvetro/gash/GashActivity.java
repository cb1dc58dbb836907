/*
 * Runs one payment through an external payment SDK. onCreate reads the order map from the intent
 * and the result handler from the SdkPluginGash singleton, then GetAuthCode posts the order to the
 * server. GashAuthCallback takes the returned token and starts the SDK screen for a result, which
 * comes back to onActivityResult. Each outcome goes to payLedouSdkSuccess, payLedouSdkError or
 * payLedouSdkCancel, which report to the handler when it is non-null and finish the activity. On
 * success, two reflective analytics calls read the order values that SdkPluginGash.pay stored in
 * its static fields.
 */
package com.talvetro.gash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dornero.android.joint.login.LoadingDialog;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class GashActivity extends Activity {

	 final String tag = this.getClass().getSimpleName();
	 /**
	  * Order map passed through SdkPluginGash.pay. GetAuthCode casts "orderId", "productName" and
	  * "currency" to String and "price" to Float, so any other stored type throws
	  * ClassCastException there.
	  */
	 HashMap<String, Object> payment;
     LoadingDialog loadingDialog;
     /**
      * Taken from the plugin singleton in onCreate, so it is the handler of the most recent pay
      * call. It may be null, which the payLedouSdk methods check.
      */
     PluginResultHandler payCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = new View(this); 
        setContentView(view);
        Log.e("GashActivity", "onCreate");
        payment = (HashMap<String, Object>) getIntent().getSerializableExtra("payment");
        payCallback = SdkPluginGash.getInstance().getPayCallback();
        loadingDialog = new LoadingDialog(this);
        // loadingDialog must exist before this call, because GetAuthCode shows it and
        // GashAuthCallback dismisses it.
        GetAuthCode();
	}

	/**
	 * Only resultCode 1 (Activity.RESULT_FIRST_USER) is read as an SDK result. RESULT_OK (-1) and
	 * RESULT_CANCELED (0) both fall to the cancel branch, and requestCode is not checked.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("gashsdk onActivityResult", "Start");
		if(resultCode==1)
		{			
			String message = data.getStringExtra("SDKRESULT");
			Log.i("cocos ActivityResult", "SDKRESULT = "+message);
		    try{
				// A reply that is not JSON, or has no RCODE, throws into the catch below, which
				// reports an error.
				JSONObject resultJsonObj = new JSONObject(message);
				String rcodeMessage = "rcode=" + resultJsonObj.getString("RCODE");
				if (SkynetConfig.DEBUG_VERSION) {
					Log.d(tag, rcodeMessage);
				}
				//0000 付款成功
				if("0000".equals(resultJsonObj.getString("RCODE"))){
					payLedouSdkSuccess(payCallback);
				} else {
					payLedouSdkError(payCallback);
				}
				
			}catch (Exception e){
				if (SkynetConfig.DEBUG_VERSION) {
					Log.e(tag, "gash支付返回数据有误");
				}
				payLedouSdkError(payCallback);
			}
			
		}else{
			payLedouSdkCancel(payCallback);
		}
		Log.d("gashsdk onActivityResult", "End");
   }
	
	/**
	 * The product name is URL-encoded as UTF-8 for both memo and productname, so "Gold Pack" is
	 * sent as "Gold+Pack". The reply arrives asynchronously in GashAuthCallback.
	 */
	public void GetAuthCode(){
		loadingDialog.show();
        HashMap<String, Object> argument = new HashMap<String, Object>();
        argument.put("orderid", (String) payment.get("orderId"));

        argument.put("order_type", "E");
        argument.put("useracctid", SkynetCache.get().get("userid"));

        try {
            argument.put("memo", URLEncoder.encode((String) payment.get("productName"), "UTF-8"));
            argument.put("productname", URLEncoder.encode((String) payment.get("productName"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        argument.put("amount", (Float)payment.get("price"));
        argument.put("currency", (String)payment.get("currency"));
        argument.put("paid", "");
        ServerRequest.request("Post", "gash_authglobalpay", argument, 4353, null, new GashAuthCallback(this));
    }
	
    /**
     * This is the only outcome that fires analytics, and only when a handler exists. finish runs
     * in every case.
     */
    public void payLedouSdkSuccess(PluginResultHandler payCallback){
    	if(payCallback!=null){
    		payCallback.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
    		appsFlyerSetExtraBundle();
    		FacebookAppEvent();
    	}
		finish();
	}
	
    public void payLedouSdkError(PluginResultHandler payCallback){
    	if(payCallback!=null){
    		payCallback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
    	}
		finish();
	}

	public void payLedouSdkCancel(PluginResultHandler payCallback){
		if(payCallback!=null){
			payCallback.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
		}
		finish();
	}

    /*传入appsflyerkey打点*/
    private void appsFlyerSetExtraBundle() {
        // The class is looked up by name, so nothing here refers to it at compile time. If it or
        // setExtraBundle(Bundle) is absent, the exception is printed and the payment result is
        // unaffected. A new instance is made through its no-argument constructor on each call.
        try{
            Class<?> classAF = Class.forName("com.talvetro.appsflyer.SdkPluginAppsFlyer");
            Method methodSetExtraBundle = classAF.getMethod("setExtraBundle", Bundle.class);
            Bundle AFSet = new Bundle();
            AFSet.putString("af_type", "pay");
            AFSet.putString("af_revenue", SdkPluginGash.af_revenue);
            AFSet.putString("af_content_id", SdkPluginGash.af_content_id);
            AFSet.putString("af_currency", SdkPluginGash.af_currency);
            methodSetExtraBundle.invoke(classAF.newInstance(), AFSet);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Follows the same reflective pattern, calling FacebookAppEvent(Bundle) with af_order_id added
     * to the bundle.
     */
    private void FacebookAppEvent() {
        try{
            Class<?> classAF = Class.forName("com.talvetro.casual.FaceBookAppEventSDK");
            Method methodSetExtraBundle = classAF.getMethod("FacebookAppEvent", Bundle.class);
            Bundle AFSet = new Bundle();
            AFSet.putString("af_type", "pay");
            AFSet.putString("af_revenue", SdkPluginGash.af_revenue);
            AFSet.putString("af_content_id", SdkPluginGash.af_content_id);
            AFSet.putString("af_currency", SdkPluginGash.af_currency);
            AFSet.putString("af_order_id", SdkPluginGash.af_order_id);

            methodSetExtraBundle.invoke(classAF.newInstance(), AFSet);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
