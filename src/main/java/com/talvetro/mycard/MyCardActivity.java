/*
 * Runs one payment through an external SDK in three steps. GetAuthCode posts the order and sets
 * sandboxMode, and MyCardAuthCallback then opens the SDK payment screen with the returned
 * AuthCode. On a paid result, onActivityResult calls TradeResult, which posts a signed
 * confirmation whose reply reaches MyCardPayCallback. Outcomes end in payLedouSdkSuccess,
 * payLedouSdkError or payLedouSdkCancel, which report to the handler taken from the
 * SdkPluginMyCard singleton and then finish the activity.
 */
package com.talvetro.mycard;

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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardActivity extends Activity {

	final String tag = this.getClass().getSimpleName();
    /**
     * GetAuthCode overwrites this value before the auth reply arrives, and MyCardAuthCallback
     * reads it to choose the SDK mode.
     */
    boolean sandboxMode = true;
    private HashMap<String, Object> payment;
    LoadingDialog loadingDialog;
    PluginResultHandler payCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = new View(this); 
        setContentView(view);
        Log.e("MyCardActivity", "onCreate");
        payment = (HashMap<String, Object>) getIntent().getSerializableExtra("payment");
        payCallback = SdkPluginMyCard.getInstance().getPayCallback();
        loadingDialog = new LoadingDialog(this);

        GetAuthCode();
	}

	/**
	 * Only requestCode 9999 is handled. A RESULT_OK reply counts as paid only when returnCode is
	 * "1" and payResult is "3", and it is then confirmed with the server before success is
	 * reported. Any other resultCode reports a cancel.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("mycardsdk onActivityResult", "Start");

       	if(requestCode == 9999){
       		if (Activity.RESULT_OK == resultCode) {
       			Log.e("mycardsdk onActivityResult", "Activity.RESULT_OK");
       			JSONObject fObject;
       			try {
					fObject = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
					if("1".equals(fObject.optString("returnCode")) 
							&& "3".equals(fObject.optString("payResult"))){
						//成功
						TradeResult();
					}else{
						//没有成功
						if (SkynetConfig.DEBUG_VERSION) {
							Log.e(tag, "SDK交易失敗，returnMsg：" + fObject.optString("returnMsg"));
						}
						payLedouSdkError(payCallback);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
       		} else {
            	if (SkynetConfig.DEBUG_VERSION) {
            		Log.e(tag, "取消交易!");
            	}
                payLedouSdkCancel(payCallback);
            }
       	}
		Log.e("mycardsdk onActivityResult", "End");
   }
	
    /**
     * Returns the lowercase hex SHA-256 of the string's default-charset bytes, 64 characters long,
     * or null if the algorithm is missing.
     */
    public String Encrypt(String strSrc) {  
        MessageDigest md = null;  
        String strDes = null;  

        byte[] bt = strSrc.getBytes();
        try {  
            md = MessageDigest.getInstance("SHA-256");
            md.update(bt);  
            strDes = bytes2Hex(md.digest()); // to HexString  
        } catch (NoSuchAlgorithmException e) {  
            return null;  
        }  
        if(strDes!=null)
        	Log.e("Encrypt",strDes);
        else
        	Log.e("Encrypt","NULL");
        return strDes;  
    }  
	
    /**
     * The mask maps a signed byte to 0..255 before formatting. Byte -1 gives "ff" rather than
     * "ffffffff", and byte 10 gives "a", which is padded to "0a".
     */
    public String bytes2Hex(byte[] bts) {  
        String des = "";  
        String tmp = null;  
        for (int i = 0; i < bts.length; i++) {  
            tmp = (Integer.toHexString(bts[i] & 0xFF));  
            if (tmp.length() == 1) {  
                des += "0";  
            }  
            des += tmp;  
        }  
        return des;  
    }
    
	/**
	 * Builds the authorization request from the order map and posts it. The reply goes to
	 * MyCardAuthCallback, which dismisses the dialog shown here.
	 */
	public void GetAuthCode(){
        loadingDialog.show();
        HashMap<String, Object> argument = new HashMap<String, Object>();
		argument.put("billno", (String)payment.get("orderId"));
		argument.put("tradetype", 1);
		argument.put("serverid", (String)payment.get("serverId"));
		argument.put("customerid", SkynetCache.get().get("userid"));
		argument.put("paymenttype", "");
		argument.put("itemcode", "");
        try {
            argument.put("productname", URLEncoder.encode((String) payment.get("productName"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
		argument.put("amount", (Float) payment.get("price"));
		argument.put("currency", (String)payment.get("currency"));
		// The cached value must be an Integer and is sent unchanged as sandboxmode. Only 0 turns
		// sandboxMode off, so 1 or 2 leaves it true. With nothing cached, 0 is sent and
		// sandboxMode is false.
		if(SkynetCache.get().get("mycard_environment")!=null){
			int environment = (Integer) SkynetCache.get().get("mycard_environment");
			if (SkynetConfig.DEBUG_VERSION) {
				Log.e(tag, ""+environment);
			}
			argument.put("sandboxmode", (Integer) SkynetCache.get().get("mycard_environment"));
			if((Integer)SkynetCache.get().get("mycard_environment") == 0){
				sandboxMode = false;
			}else{
				sandboxMode = true;
			}
		} else {
            argument.put("sandboxmode", 0);
            sandboxMode = false;
        }
		ServerRequest.request("Post", "authglobalpay", argument, 4353, null, new MyCardAuthCallback(this));
	}
	
	/**
	 * sign_code is the uppercase MD5 hex of appsecret followed by the order id. The server's reply
	 * goes to MyCardPayCallback.
	 */
	public void TradeResult(){
        HashMap<String, Object> trade = new HashMap<String, Object>();
		trade.put("CP_TxID", (String)payment.get("orderId"));
		String appsecret = "YOUR_SIGN_SECRET";
		String sign = MD5(appsecret + (String)payment.get("orderId"));
		if (SkynetConfig.DEBUG_VERSION) {
			Log.d(tag, "sign=" + sign);
		}
		trade.put("sign_code", sign);
		ServerRequest.request("Post", "zhiguanappcallbacks", trade, 4353, null, new MyCardPayCallback(this));
	}
	
    /**
     * Returns 32 uppercase hex characters, or null on any exception. >>> binds tighter than &, so
     * each byte gives its high nibble and then its low nibble, with the sign-extended bits masked
     * off. For example, byte 0xAB (-85) gives 'A' then 'B'.
     */
    public static final String MD5(final String s) {
        final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        try {
            byte[] btInput = s.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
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
        }
        return null;
    }
    
    /**
     * This is the only outcome that fires analytics, and only when a handler exists. finish always
     * runs.
     */
    public void payLedouSdkSuccess(PluginResultHandler payCallback){
    	if(payCallback!=null){
    		payCallback.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
    		appsFlyerSetExtraBundle();
    		FacebookAppEvent();
    	}
		finish();
	}

    /*传入appsflyerkey打点*/
    private void appsFlyerSetExtraBundle() {
        // The reflective lookup means a missing class or method is printed and ignored, without
        // affecting success reporting. The bundle values come from the static fields set by
        // SdkPluginMyCard.pay.
        try{
            Class<?> classAF = Class.forName("com.talvetro.appsflyer.SdkPluginAppsFlyer");
            Method methodSetExtraBundle = classAF.getMethod("setExtraBundle", Bundle.class);
            Bundle AFSet = new Bundle();
            AFSet.putString("af_type", "pay");
            AFSet.putString("af_revenue", SdkPluginMyCard.af_revenue);
            AFSet.putString("af_content_id", SdkPluginMyCard.af_content_id);
            AFSet.putString("af_currency", SdkPluginMyCard.af_currency);
            methodSetExtraBundle.invoke(classAF.newInstance(), AFSet);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Follows the same pattern, calling FacebookAppEvent(Bundle) with af_order_id added.
     */
    private void FacebookAppEvent() {
        try{
            Class<?> classAF = Class.forName("com.talvetro.casual.FaceBookAppEventSDK");
            Method methodSetExtraBundle = classAF.getMethod("FacebookAppEvent", Bundle.class);
            Bundle AFSet = new Bundle();
            AFSet.putString("af_type", "pay");
            AFSet.putString("af_revenue", SdkPluginMyCard.af_revenue);
            AFSet.putString("af_content_id", SdkPluginMyCard.af_content_id);
            AFSet.putString("af_currency", SdkPluginMyCard.af_currency);
            AFSet.putString("af_order_id", SdkPluginMyCard.af_order_id);

            methodSetExtraBundle.invoke(classAF.newInstance(), AFSet);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
	
    /**
     * Reached from onActivityResult and from both server callbacks.
     */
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
}
