/*
 * Shares either text or a single image to the Line app through a SEND intent aimed at its
 * chat-selection activity, and reports OK or ERROR to the caller's PluginResultHandler. share
 * checks the network, checks that Line is installed, and requires exactly one of Text or ImageUrl.
 * Text is shared at once, while an image is downloaded and saved to the external cache by an
 * ImageDownloadTask on a background thread. That task and its helpers post what-codes to
 * messageHandler on the main looper, which shows error toasts or calls sharePictrue with the saved
 * path.
 */
package com.talvetro.plugin.line;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.IShare;
import com.s1.lib.utils.DeviceUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LineShareSDK extends Plugin implements IShare {

	private PluginResultHandler resultHandler;
	String logTag = this.getClass().getSimpleName();
	/**
	 * What-codes consumed by LineShareHandler. ImageDownloadTask posts 2 as a literal rather than
	 * through this constant.
	 */
	private static final int MSG_NETWORK_ERROR = 0;
	private static final int MSG_NO_SD_CARD = 1;
	private static final int MSG_SHARE_PICTURE = 2;
	/**
	 * Static, so the last external cache path is shared across instances. Only savePictrue writes
	 * it.
	 */
	private static String cacheDirPath;
	private String text;
	String imageUrl;

	Context context;

	@Override
	protected void onInitialize(Context appContext) {
		Log.d(logTag, "onInitialize");
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void share(Context context, Map<String, Object> param,
			PluginResultHandler resultHandler) {
		Log.d(logTag, "share");
		// Both are kept in fields because the image path reports its result later from the main
		// thread. A later share call overwrites them.
		this.resultHandler = resultHandler;
		this.context = context;
		// With no network it returns after a toast and an ERROR result.
		if (!DeviceUtils.isNetworkAvailable(this.context)) {
			Log.d(logTag, "not  net");
			Toast.makeText(this.context, "無網絡連接", Toast.LENGTH_SHORT).show();
			if (this.resultHandler != null) {
				this.resultHandler
						.onHandlePluginResult(new PluginResult(
								PluginResult.Status.ERROR));
			}
			return;
		} else {
			// A missing key yields null, which TextUtils.isEmpty treats as empty.
			text = (String) param.get("Text");
			imageUrl = (String) param.get("ImageUrl");
			Log.d(logTag, "mText = " + text + "\r\n" + "mImageUrl = " + imageUrl);
			if (!isAvilible(context, "jp.naver.line.android")) {
				Toast.makeText(context, "手機沒有安裝Line，請先安裝", Toast.LENGTH_LONG)
						.show();
				if (this.resultHandler != null) {
					this.resultHandler
							.onHandlePluginResult(new PluginResult(
									PluginResult.Status.ERROR));
				}
				return;
			} else {
				if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(imageUrl)) {
					Toast.makeText(this.context, "文字和圖片只能單獨分享",
							Toast.LENGTH_SHORT).show();
					if (this.resultHandler != null) {
						this.resultHandler
								.onHandlePluginResult(new PluginResult(
										PluginResult.Status.ERROR));
					}
					return;
				}
				// If both are empty, there is nothing to share.
				if (TextUtils.isEmpty(text) && TextUtils.isEmpty(imageUrl)) {
					if (this.resultHandler != null) {
						this.resultHandler
								.onHandlePluginResult(new PluginResult(
										PluginResult.Status.ERROR));
					}
					return;
				}
				if (!TextUtils.isEmpty(text) && TextUtils.isEmpty(imageUrl)) {
					// 分享文字
					Log.d(logTag, "只传入文字");
					shareText(text);
				}
				// No result is reported on this path until sharePictrue runs. When the download
				// fails, the handler first shows the network toast. It then gets
				// sharePictrue(null), where new File(null) throws NullPointerException, so ERROR
				// is still reported.
				if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(imageUrl)) {
					// 分享圖片
					Log.d(logTag, "只传入图片");
					new Thread(imageTask).start();
				}
			}
		}
	}

	private void shareText(String content) {
		try {
			ComponentName cn = new ComponentName("jp.naver.line.android",
					"jp.naver.line.android.activity.selectchat.SelectChatActivity");
			Intent lineIntent = new Intent();
			lineIntent.setAction("android.intent.action.SEND");
			lineIntent.setType("text/plain");
			lineIntent.putExtra("android.intent.extra.TEXT", content);
			lineIntent.setComponent(cn);
			// OK is reported once the chooser starts, not when the user finishes sharing.
			context.startActivity(Intent.createChooser(lineIntent, ""));
			if (this.resultHandler != null) {
				this.resultHandler.onHandlePluginResult(new PluginResult(
						PluginResult.Status.OK));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (this.resultHandler != null) {
				this.resultHandler.onHandlePluginResult(new PluginResult(
						PluginResult.Status.ERROR, e.getMessage()));
			}
		}
	}

	final void sharePictrue(String pictruePath) {
		Log.i(logTag, "开始分享图片");
		try {
			Log.i(logTag, "调用line分享");
			ComponentName cn = new ComponentName("jp.naver.line.android",
					"jp.naver.line.android.activity.selectchat.SelectChatActivity");
			Intent lineIntent = new Intent();
			lineIntent.setAction("android.intent.action.SEND");
			lineIntent
					.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(pictruePath)));
			lineIntent.setType("image/jpeg");
			lineIntent.setComponent(cn);
			context.startActivity(Intent.createChooser(lineIntent, ""));
			Log.i(logTag, "调用line分享成功");
			if (this.resultHandler != null) {
				this.resultHandler.onHandlePluginResult(new PluginResult(
						PluginResult.Status.OK));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (this.resultHandler != null) {
				this.resultHandler.onHandlePluginResult(new PluginResult(
						PluginResult.Status.ERROR, e.getMessage()));
			}
		}
	}

	@SuppressLint("NewApi")
	public String savePictrue(Bitmap bitmap) {
		String filePath = null;
		try {
			// Any failure here, such as no external cache dir, is reported as MSG_NO_SD_CARD and
			// returns null.
			cacheDirPath = context.getExternalCacheDir().getPath();
			Log.d(logTag, cacheDirPath);
			// The file name is the current millisecond count plus ".jpg".
			String filename = System.currentTimeMillis() + ".jpg";
			File file = new File(cacheDirPath, filename);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			try {
				// Quality 100 is the maximum JPEG quality. The finally block closes the stream
				// even if compress or flush throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			filePath = file.getAbsolutePath();
		} catch (Exception e) {
			Log.d(logTag, "图片保存路径异常");
			Message msg = Message.obtain();
			msg.what = MSG_NO_SD_CARD;
			messageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		// Null when saving failed, after MSG_NO_SD_CARD has been posted.
		return filePath;
	}

	final Bitmap getImageBitmap(String ImageUrl) {
		Bitmap bitmap = null;
		Log.d(logTag, "path=" + ImageUrl + "\r\n" + "start down pictrue iostream");
		// A null URL returns null without posting any message.
		if (ImageUrl == null) {
			return bitmap;
		} else {
			try {
				URL url = new URL(ImageUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);
				// The read timeout is 5000 ms. When it expires, an exception is thrown, which
				// posts MSG_NETWORK_ERROR below.
				conn.setReadTimeout(5000);
				conn.setRequestMethod("GET");
				// Any status other than 200 leaves bitmap null and posts no message. decodeStream
				// can also return null for data it cannot decode.
				if (conn.getResponseCode() == 200) {
					Log.d(logTag, "连接成功");
					InputStream inputStream = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
				}
				conn.disconnect();
			} catch (Exception e) {
				Log.d(logTag, "网络连接异常");
				Message msg = Message.obtain();
				msg.what = MSG_NETWORK_ERROR;
				messageHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Collects every installed package name with flag 0, meaning no extra package details, then
	 * checks membership by exact name.
	 */
	private boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager
				.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

	/**
	 * @function 在新线程中执行，从网络下载图片并保存，然后通知主线程分享
	 */
	private Runnable imageTask = new ImageDownloadTask(this);

	/**
	 * Bound to the main looper so that toasts and startActivity in handleMessage run on the UI
	 * thread, whichever thread posts the message.
	 */
	Handler messageHandler = new LineShareHandler(this,
			Looper.getMainLooper());
}
