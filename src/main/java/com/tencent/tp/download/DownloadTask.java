/*
 * Downloads one file in the background and reports the outcome to a Callback on the UI thread.
 * doInBackground first sets resultCode to success, then downloadFile fetches a remote base.ini to
 * learn the expected size and streams fileUrl into a local path, overwriting resultCode on
 * failure. onPostExecute maps resultCode to exactly one callback method. onProgressUpdate passes
 * the package-visible progressDone and progressTotal fields to the callback.
 */
package com.tencent.tp.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

import com.s1.lib.config.SkynetConfig;
import com.tencent.tp.TpLog;
import com.tencent.tp.util.FileUtils;
import com.tencent.tp.util.HttpDownloader;
import com.tencent.tp.util.IniParser;
import com.tencent.tp.util.ProgressListener;

public class DownloadTask extends AsyncTask<Void, Void, Void> {
	public interface Callback {

		void onSuccess();

		void onUnknownError(int code);

		void onProgress(int done, int size);

		void onNetworkError();

		void onFileError();
	}

	/**
	 * Negative codes are failures; any code not matched in onPostExecute, such as -99, reaches
	 * onUnknownError with its value.
	 */
	private static final int STATUS_FILE_ERROR = -1;
	private static final int STATUS_NETWORK_ERROR = -2;
	private static final int STATUS_EXCEPTION = -99;
	private static final int STATUS_SUCCESS = 0;

	int progressDone;
	int progressTotal;

	private int resultCode;
	private Context context;
	private Callback callback;
	private String fileUrl;
	private ProgressListener progressListener = new TaskProgressListener(this);

	public DownloadTask(Context context, Callback callback, String fileUrl) {
		this.context = context;
		this.callback = callback;
		this.fileUrl = fileUrl;
	}

	/**
	 * Returns the [info] size value from the remote base.ini, or 0 when the download, the parse,
	 * the key or the number conversion fails, since every exception is swallowed.
	 */
	private int fetchRemoteSize() {
		int result = 0;
		try {
			// 获取配置信息
			String configFile = FileUtils.readFile(context, "base.ini");
			String configUrl = new URL(new URL(SkynetConfig.SKYNET_FEED_URL), "/gamesafe/mobile/app/android/") + "base.ini";
			HttpDownloader.download(configUrl, configFile, 0, null);

			IniParser iniParser = new IniParser(context, configFile, true);
			// The local copy is deleted once the parser is built; only the parsed values are used
			// afterwards.
			FileUtils.delete(configFile);

			// 获取信息
			String size = iniParser.getValue("info", "size");
			if (size != null) {
				result = Integer.parseInt(size);
			}
		} catch (Exception e) {

		}
		return result;
	}

	private void downloadFile() {
		// A size of 0 is passed on to the download when the config could not be read.
		int fileSize = fetchRemoteSize();
		String url = fileUrl;
		String fileName = FileUtils.getFileName(url);
		String localFile = null;
		try {

            // The returned path is used as the download's local destination.
            localFile = FileUtils.readFile(context, fileName);
		} catch (IOException e) {
			TpLog.log(e.toString());
			// Returning here skips the download; onPostExecute then reports onFileError.
			resultCode = STATUS_FILE_ERROR;
			return;
		}

		try {
			HttpDownloader.download(url, localFile, fileSize, progressListener);
		} catch (ClientProtocolException e) {
			TpLog.log(e.toString());
			resultCode = STATUS_NETWORK_ERROR;
		} catch (IOException e) {
			TpLog.log(e.toString());
			resultCode = STATUS_NETWORK_ERROR;
		} catch (InterruptedException e) {
			resultCode = STATUS_NETWORK_ERROR;
		} catch (Exception e) {

			// Every download failure, including interruption and unexpected exceptions, is
			// reported as a network error.
			resultCode = STATUS_NETWORK_ERROR;
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Set before the work, so any path that does not overwrite it is reported as success.
			resultCode = STATUS_SUCCESS;
			downloadFile();
		} catch (Exception e) {
			TpLog.log(e.toString());
			// Only exceptions escaping downloadFile's own catches land here, giving -99 and
			// onUnknownError.
			resultCode = STATUS_EXCEPTION;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the main thread after doInBackground; with a null callback the result is
		// dropped.
		if (callback != null) {
			if (resultCode == STATUS_SUCCESS) {
				callback.onSuccess();
			} else if (resultCode == STATUS_FILE_ERROR) {
				callback.onFileError();
			} else if (resultCode == STATUS_NETWORK_ERROR) {
				callback.onNetworkError();
			} else {
				callback.onUnknownError(resultCode);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if (callback != null) {
			callback.onProgress(progressDone, progressTotal);
		}
	}
}
