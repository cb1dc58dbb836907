/*
 * Runs one checkout on a half-transparent screen that stays on. onCreate reads the payment map
 * from the launching intent, takes the handler that SdkPluginFriday left in its static field, and
 * hands the purchase to HfPlatform.buy. The outcome comes back through onActivityResult, which
 * maps the result code to OK, ERROR or CANCEL, sets hasOnActivityResult and finishes. onRestart
 * posts a later check to the decor view. If no result has arrived by then, that check reports
 * CANCEL and finishes.
 */
package com.talvetro.friday;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hiiir.friday.platform.HfPayInfo;
import com.hiiir.friday.platform.HfPayRes;
import com.hiiir.friday.platform.HfPlatform;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

public class FridayActivity extends Activity{
	private final String TAG = this.getClass().getSimpleName();
	@SuppressWarnings("unchecked")
	private HashMap<String, Object> map;
	/**
	 * Copied from the static SdkPluginFriday.paymentCallback at creation, so it is the handler
	 * passed to the most recent pay call on that plugin.
	 */
	private PluginResultHandler paymentHandler; 
	private HfPlatform platform;
	/**
	 * Set once onActivityResult runs. The posted check in onRestart reads it to decide whether it
	 * still has to report a cancel and finish.
	 */
	private boolean hasOnActivityResult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty View is used as content, and the window alpha of 0.5 set below makes the whole
		// window half transparent while the checkout runs.
		View view = new View(this);
		setContentView(view);
		Log.e(TAG, "onCreate");
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		lp.alpha = 0.5f;
		window.setAttributes(lp);
		// Yields null when the extra is absent, and pay() handles that case first.
		map = (HashMap<String, Object>) getIntent().getSerializableExtra("payment");
		paymentHandler = SdkPluginFriday.paymentCallback;
		// Called directly from onCreate, so every creation of this activity starts a checkout.
		pay();
	}
	
	private void pay(){
		if (map == null) {
			Log.e(TAG, "Friday的map为空");
			paymentHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "map is null"));
		} else  if(paymentHandler == null){
			Log.e(TAG, "Friday的paymentHandler为空");
			// 沒有回調可以通知，直接關閉
			finish();
		}else {
			platform = HfPlatform.getInstance();
			String productName = (String) map.get("productName");
			// A different boxed type under "price" fails this cast with ClassCastException.
			// Widening to double keeps the float's binary value, e.g. 0.99f becomes
			// 0.9900000095367432.
			float strPrice = ((Float) map.get("price")).floatValue();
			double price = Double.valueOf(strPrice);
			String poductId = (String) map.get("poductId");
			// The order id is what gets sent as the customer id below.
			String extraInfo = (String) map.get("orderId");
			if (SkynetConfig.DEBUG_VERSION) {
				StringBuilder sb = new StringBuilder();
				sb.append("productName:");
				sb.append(productName);
				sb.append(";strPrice:");
				sb.append(strPrice);
				sb.append(";price:");
				sb.append(price);
				sb.append(";poductId:");
				sb.append(poductId);
				sb.append(";extraInfo:");
				sb.append(extraInfo);
				Log.i(TAG, sb.toString());
			}
			HfPayInfo hfpayInfo=new HfPayInfo();//建立付款相關資料物件
			hfpayInfo.setProductName(productName);//設置商品名稱 
			hfpayInfo.setProductPrice(price);//設置商品價格
			hfpayInfo.setProductId(poductId);//設置商品ID
			hfpayInfo.setCustId(extraInfo);//設置客戶資訊      
			// The result is expected back in onActivityResult, and only request code 10001 is
			// treated as this checkout's reply.
			platform.buy(hfpayInfo, this);//呼叫結帳畫面
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (SkynetConfig.DEBUG_VERSION) {
			StringBuilder sb = new StringBuilder();
			sb.append("onActivityResult ");
			sb.append(requestCode);
			sb.append("  ");
			sb.append(resultCode);
			Log.i(TAG, sb.toString());
		}
		// Set before any branch, so the deferred check in onRestart skips its cancel report
		// whichever result arrived.
		hasOnActivityResult = true;
		if (requestCode == 10001) {
			if (resultCode == RESULT_OK) {
				StringBuilder sb1 = new StringBuilder();
				sb1.append("購買完成\n\n");
				// The returned HfPayRes only feeds the debug log text; the handler gets a bare OK
				// either way.
				if (data != null&&(data.getParcelableExtra("order_result") != null)) {
					HfPayRes payRes=(HfPayRes)data.getParcelableExtra("order_result");
					sb1.append("sn = ").append(payRes.getSn());
					sb1.append(",\n\nproductId = ").append(payRes.getProductId());
					sb1.append("amount = ").append(payRes.getAmount());
					sb1.append("custId = ").append(payRes.getCustId());
				}
				//此Callback回傳狀態
				paymentHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
				if (SkynetConfig.DEBUG_VERSION ) {
					Log.i(TAG, sb1.toString());
				}
			}else if (resultCode == -10001) {
				// A result code of -10001 is reported as ERROR, and every other non-OK code,
				// including RESULT_CANCELED, falls to the CANCEL branch.
				StringBuilder sb2 = new StringBuilder();
				sb2.append("付款失敗");
				if (data != null&&(data.getParcelableExtra("order_result") != null)) {
					HfPayRes payRes=(HfPayRes)data.getParcelableExtra("order_result");
					sb2.append("sn = ").append(payRes.getSn());
					sb2.append(",\n\nproductId = ").append(payRes.getProductId());
					sb2.append("amount = ").append(payRes.getAmount());
					sb2.append("custId = ").append(payRes.getCustId());
				}
				//此Callback回傳狀態
				paymentHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
				if (SkynetConfig.DEBUG_VERSION ) {
					Log.i(TAG, sb2.toString());
				}
			}else
			{
				//此Callback回傳狀態
				paymentHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
				String sb2 = "支付取消...";
				if (SkynetConfig.DEBUG_VERSION ) {
					Log.i(TAG, sb2.toString());
				}
			}
		}else {
			// 不詳支付結果
			paymentHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
			// A reply with a foreign request code still gets an ERROR report, so the caller
			// receives a result on this path too.
			Log.e(TAG, "Friday支付的结果不是我请求的");
		}
		// Each path above makes one handler call before the activity closes.
		finish();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart()");
		// onActivityResult may come after onRestart and onStart, so the check waits until they are done
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				// 为了避免重复finish，只有没收到onActivityResult的时候才执行finish()
				if (hasOnActivityResult == false) {
					Log.i(TAG, "friday支付，没有收到onActivityResult，在onRestart中finish");
					paymentHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
					finish();
				}else {
					Log.i(TAG, "friday支付，有收到onActivityResult，在onRestart中不作处理");
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Plain pass-through, so keys get the default Activity handling.
		return super.onKeyDown( keyCode, event );
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG,"onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG,"onStop");
	}

}
