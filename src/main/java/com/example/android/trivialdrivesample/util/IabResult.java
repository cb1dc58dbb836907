/*
 * Wraps a billing response code with a readable message built from IabHelper's description of that
 * code.
 */
package com.example.android.trivialdrivesample.util;

//封装一个简单的类。从底层IAB服务器返回的类
public class IabResult {
	
    //返回num码
	int response;
    //返回信息
	String message;
	
    //单一的高级构造
	public IabResult(int response, String message) {
		this.response = response;
		// A null or whitespace-only message is replaced by the description; otherwise the result
		// is message + " (response: " + description + ")".
		if (message == null || message.trim().length() == 0) {
			this.message = IabHelper.getResponseDesc(response);
		} else {
			this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}
	
    //返回支付结果码
	public final int getResponse() { return response; }
	public final String getMessage() { return message; }
	/**
	 * Only code 0 counts as success.
	 */
	public final boolean isSuccess() { return response == 0;}
	public final boolean isFailure() { return !isSuccess(); }
	@Override
	public String toString() { return "IabResult: " + message; }
}
