/*
 * Checks the upload of the cached report file through ReportFileLoader, and the click, key and
 * cancel listeners used on the SDK's dialogs. dialog() shows an AlertDialog with an OK button and
 * a cancel listener that logs "cancel". click() presses OK and idles the main looper so that
 * dismissals and posted work have finished. heard records every onError call, every cancel and the
 * forwarded "cancelled" in order, and the listeners are checked against that one sequence.
 */
package com.tencent.midas.oversea.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.tencent.midas.oversea.network.http.APNetworkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job H9: Midas' cached report upload, and the listeners of its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MidasCommTest {
    final List<String> heard = new ArrayList<String>();
    /**
     * Each listener under test that reports an error calls this, so each onError shows up once in
     * heard.
     */
    final APUICommonMethod.OnError onError = () -> heard.add("onError");
    final APBaseActivity activity = Robolectric.buildActivity(APBaseActivity.class).setup().get();

    /**
     * The cancel listener is set after show(), and a listener under test may replace it, as the
     * progress dialog below does.
     */
    AlertDialog dialog(DialogInterface.OnClickListener button) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setPositiveButton("OK", button).show();
        dialog.setOnCancelListener(d -> heard.add("cancel"));
        return dialog;
    }

    void click(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cachedReportsAreUploadedUpTo501LinesThenTheFileIsDeleted() {
        APDataReportCache cache = new APDataReportCache(activity);
        // SENT is static and shared by every test, so it is emptied before anything is counted.
        APDataReportCache.SENT.clear();
        new ReportFileLoader(cache).run(); // no file: nothing to send
        // 502 identical lines are written to the cache file by dataNativeCacheList, one more than
        // the loader will send.
        cache.setDataList(new ArrayList<String>(Collections.nCopies(502, "sdk.pay|0")));
        cache.dataNativeCacheList();
        int id = APDataReportManager.getInstance().dataId;
        new ReportFileLoader(cache).run();
        // Only 501 of the 502 lines are sent, and the file is deleted afterwards.
        assertEquals(501, APDataReportCache.SENT.size());
        assertFalse(cache.reportFile.exists());
        // The whole upload advances dataId by one, not once per line.
        assertEquals(id + 1, APDataReportManager.getInstance().dataId);
    }

    @Test
    public void dialogButtonsAndKeysDismissAndCallOnErrorAndACancelStopsTheRequest() {
        AlertDialog error = dialog(new ErrorClickListener(onError));
        // The error click listener dismisses the dialog and calls onError once.
        click(error);
        assertFalse(error.isShowing());
        for (DialogInterface.OnKeyListener keys : new DialogInterface.OnKeyListener[] { new ErrorKeyListener(onError),
                new ErrorKeyDismissListener(onError) }) {
            AlertDialog dialog = dialog(null);
            // Both key listeners return false for a back-key press, dismiss their dialog and call
            // onError, adding two more entries.
            assertFalse(keys.onKey(dialog, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertFalse(dialog.isShowing());
        }
        click(dialog(new SettingsClickListener(activity)));
        AlertDialog settings = dialog(new SettingsErrorClickListener(activity, onError));
        click(settings);
        assertFalse(settings.isShowing());
        // In order: the error click, the two key listeners, "cancel" from the dialog of the plain
        // settings click, then the settings-error click.
        assertEquals("[onError, onError, onError, cancel, onError]", heard.toString());
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Each of the two settings listeners started one ACTION_SETTINGS activity, so two are
        // queued.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The dialog is stored in the static messageDialog field, and the listener is expected to
        // dismiss that dialog on click.
        APUICommonMethod.messageDialog = dialog(new MessageDialogClickListener(activity));
        AlertDialog message = (AlertDialog) APUICommonMethod.messageDialog;
        click(message);
        assertFalse(message.isShowing());

        int cancelled = APNetworkManager.getInstance().cancelled;
        AlertDialog progress = dialog(null);
        // Replaces the logging cancel listener: cancelling should bump the network manager's
        // cancelled counter and then forward to the wrapped listener.
        progress.setOnCancelListener(new CancelRequestListener(d -> heard.add("cancelled")));
        progress.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cancelled + 1, APNetworkManager.getInstance().cancelled);
        // heard already held five entries, so the forwarded cancel is at index 5.
        assertEquals("cancelled", heard.get(5));
    }
}
