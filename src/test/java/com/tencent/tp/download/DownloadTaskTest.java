/*
 * Runs DownloadTask against the test app's server. download() launches the activity, starts a task
 * for a file under DIR and waits until a callback sets result, while onProgress appends
 * "done/size". The tests cover a successful download into the app's files directory, a file the
 * server does not have, and an empty file name.
 */
package com.tencent.tp.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.dornero.android.TestApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job H11: DownloadTask takes the expected size from base.ini, then downloads the file, from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    /**
     * The server path under which both base.ini and the downloaded files are served.
     */
    static final String DIR = "gamesafe/mobile/app/android/";
    final List<String> progress = new ArrayList<String>();
    String result;
    Activity activity;

    String download(String fileName) throws Exception {
        activity = TestApp.launch();
        new DownloadTask(activity, new DownloadTask.Callback() {
            public void onSuccess() {
                result = "onSuccess";
            }

            public void onUnknownError(int code) {
                result = "onUnknownError " + code;
            }

            public void onProgress(int done, int size) {
                progress.add(done + "/" + size);
            }

            public void onNetworkError() {
                result = "onNetworkError";
            }

            public void onFileError() {
                result = "onFileError";
            }
        }, TestApp.server.url() + DIR + fileName).execute();
        // await returns once result is non-null, which is the first terminal callback.
        return TestApp.await(() -> result);
    }

    @Test
    public void downloadsTheFileOfTheSizeInBaseIniIntoTheAppsFiles() throws Exception {
        assertEquals("onSuccess", download("package.dat"));
        String served = (String) TestApp.server.table("gamesafe").get("package.dat");
        File local = new File(activity.getFilesDir(), "package.dat");
        // The saved file has the same bytes as the file the server serves.
        assertEquals(served, new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        int size = served.getBytes(StandardCharsets.UTF_8).length;
        // The last progress report is size/size, where size is counted in UTF-8 bytes.
        assertEquals(size + "/" + size, progress.get(progress.size() - 1));
        assertEquals(1, TestApp.server.count(DIR + "base.ini"));
        // base.ini is fetched exactly once and is not kept in the files directory.
        assertFalse(new File(activity.getFilesDir(), "base.ini").exists());
    }

    @Test
    public void aFileMissingOnTheServerIsANetworkError() throws Exception {
        // A file the server lacks ends in onNetworkError, not onFileError.
        assertEquals("onNetworkError", download("missing.dat"));
    }

    @Test
    public void noLocalPathIsAFileError() throws Exception {
        assertEquals("onFileError", download(""));
        // An empty name fails before any request, so nothing under DIR is counted.
        assertEquals(0, TestApp.server.count(DIR));
    }
}
