/*
 * Asks the user to confirm a purchase and reports the answer to a PluginResultHandler. The
 * constructor inflates the layout and builds the message from three string resources placed around
 * the currency, price and product name. The OK button reports Status.OK. The cancel button and the
 * back key report Status.CANCEL, and each path then closes the dialog.
 */
package com.dornero.android.user.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.resource.ResourceUtil;

/**
 * 显示支付询问页面对话框.
 */
public class PaymentAskDialog extends Dialog implements View.OnClickListener {
	private String TAG = getClass().getSimpleName();
	private Context context;
	private Button btnCancel;
	private Button btnOk;
	private TextView tvContent;
	private PluginResultHandler listener;
	private String productName;
	private float price;
	private String currency;

	public PaymentAskDialog(Context context, PluginResultHandler listener,
	                        String currency, float price, String productName) {
		super(context, ResourceUtil.getResId(context.getPackageName(), "style",
				"DGC_Pay_Dialog"));
		this.context = context;
		this.listener = listener;
		this.currency = currency;
		this.price = price;
		this.productName = productName;
		initView();
	}

	private void initView() {
		this.setContentView(ResourceUtil.getResId(context.getPackageName(), "layout",
				"dgc_payment_ask_dialog"));
		setCanceledOnTouchOutside(false);

		btnCancel = (Button) findViewById(ResourceUtil.getResId(context.getPackageName(),
				"id", "dgc_payment_ask_cancel"));
		btnOk = (Button) findViewById(ResourceUtil.getResId(context.getPackageName(),
				"id", "dgc_payment_ask_ok"));

		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);

		tvContent = (TextView) findViewById(ResourceUtil.getResId(context
				.getPackageName(), "id", "dgc_payment_ask_content"));
		String text1 = context.getString(ResourceUtil.getResId(context.getPackageName(),
				"string", "dgc_payment_ask_content1"));
		String text2 = context.getString(ResourceUtil.getResId(context.getPackageName(),
				"string", "dgc_payment_ask_content2"));
		String text3 = context.getString(ResourceUtil.getResId(context.getPackageName(),
				"string", "dgc_payment_ask_content3"));

		// price is a float, so concatenation prints it in Java float form: currency "USD" with
		// price 0.99f gives "USD 0.99", while 6f gives "USD 6.0".
		tvContent.setText(text1 + currency + " " + price
				+ text2 + productName + text3);

	}

	@Override
	public void onClick(View view) {

		if (view.getId() == ResourceUtil.getResId(context.getPackageName(), "id",
				"dgc_payment_ask_cancel")) {

			Log.i(TAG, "点击不同意...");
			listener.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
			// Both buttons close with dismiss(), which does not call the overridden cancel(), so
			// each close reports only one result.
			super.dismiss();

		} else if (view.getId() == ResourceUtil.getResId(context
				.getPackageName(), "id", "dgc_payment_ask_ok")) {

			Log.i(TAG, "点击同意...");
			listener.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
			super.dismiss();
		}
	}

	/**
	 * Reached through the back key, since touching outside is disabled; it closes the dialog first
	 * and then reports CANCEL.
	 */
	@Override
	public void cancel() {
		super.cancel();
		listener.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
	}

}
