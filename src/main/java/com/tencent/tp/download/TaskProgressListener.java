package com.tencent.tp.download;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tp.util.ProgressListener;

/** Hands a DownloadTask's download progress to its progressDone/progressTotal and onProgressUpdate, on the main thread. */
class TaskProgressListener implements ProgressListener {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final DownloadTask task;

	TaskProgressListener(DownloadTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(final int done, final int total) {
		main.post(new Runnable() {
			@Override
			public void run() {
				task.progressDone = done;
				task.progressTotal = total;
				task.onProgressUpdate();
			}
		});
	}
}
