/*
 * Handles the pay-verify reply by dismissing the factory's loading dialog, reading the reply as a
 * JSON array of strings, and picking the enabled pay plugins whose labels appear in it. The
 * matching plugins go to the handler as an OK result. A parse failure or a failed request goes to
 * it as an ERROR result with the error text.
 */
package com.dornero.android.joint.multi;

import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.IPay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

final class PayMethodListCallback implements ResponseCallback{
	final PayFactory payFactory; final PluginResultHandler handler;

	 PayMethodListCallback(PayFactory payFactory, PluginResultHandler handler) {
		 this.payFactory = payFactory;
		 this.handler = handler;
	 }
	 @Override
	 public final void onSuccess(Object value) {
		 // Dismissed before parsing so the dialog closes on both success and parse failure.
		 if(payFactory.progressDialog!=null)
		 payFactory.progressDialog.dismiss();
		 Log.d(payFactory.tag,"获取网络支付方式结果："+(String)value);
		 List<String> list = new ArrayList<String>();
			try {
				// The value is cast to String; a reply of ["a","b"] yields the list [a, b].
				JSONArray ja = new JSONArray((String)value);
				
				for (int i=0; i<ja.length(); i++){
					list.add(ja.getString(i));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				handler.onHandlePluginResult(new PluginResult(Status.ERROR, e1.toString()));
				// Returning here keeps an OK result from following the error.
				return;
			}
			
         ArrayList<IPay> prep = new ArrayList<IPay>();
         // Server order wins: entries ["b","a"] put plugin b before a, and an entry repeated in
         // the reply adds its plugin twice.
         for (int i=0; i<list.size(); i++){
        	 if (payFactory.plugins != null && !payFactory.plugins.isEmpty()){
        		 for (int j=0; j<payFactory.plugins.size(); j++){
        			 Plugin p = (Plugin)payFactory.plugins.get(j);
        			 // Matching uses the plugin label, not the method id that PayFactory uses as
        			 // its map key.
        			 if (p.isEnabled() && list.get(i).equals(p.getLabel())){
        				 Log.d(payFactory.tag, "支付："+p.getLabel());
        				 prep.add((IPay)p);
        			 }
        		 }
        	 }
         }
         
         // Reported as OK even when no entry matched and prep is empty.
         PluginResult result = new PluginResult(Status.OK,
					prep);
				handler.onHandlePluginResult(result);
	 }
	 @Override
	 public final void onFail(ServerError err) {
		 if(payFactory.progressDialog!=null)
		 payFactory.progressDialog.dismiss();
		 
			if (SkynetConfig.DEBUG_VERSION) {
				Log.e(payFactory.tag, "获取网络支付方式错误："+err.toString());
			}
			PluginResult result = new PluginResult(Status.ERROR, err
					.toString());
			handler.onHandlePluginResult(result);
	 }
	
	 }
