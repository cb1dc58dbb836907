/*
 * Tests the bind-phone panel and the recovery by security question, each set up into a plain
 * Dialog that the test owns and shows. Each test seeds an account on the test server and may sign
 * it in by putting a token both in the server's oauth_tokens table and in the client cache. It
 * then types into and clicks the panel's views by resource id and reads toasts, widget state and
 * the server's tables. The bind panel gets a callback and a pending PluginResult, and the tests
 * check that the result is handed on once, after a bind or on back, and not after a failure.
 */
package com.dornero.android.user.uidispose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dornero.android.TestApp;
import com.dornero.android.user.impl.UserPlugin;
import com.dornero.server.PlatformServer;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.minovia.yld.R;

/** Jobs C8 and C9: the bind-phone panel and the recovery by security question, in a Dialog their caller gives. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
    /**
     * Collects what the bind panel hands to its callback; its string form is compared with the
     * pending result in brackets.
     */
    final List<PluginResult> handedOn = new ArrayList<PluginResult>();
    /**
     * The result the panel holds until it is done.
     */
    final PluginResult pending = new PluginResult(PluginResult.Status.OK, "the login");
    Activity activity;
    PlatformServer server;
    UserPlugin user;
    Dialog dialog;

    @Before
    public void start() throws Exception {
        activity = TestApp.start();
        server = TestApp.server;
        user = UserPlugin.getInstance();
        // A bare Dialog for a panel to fill; the panel's setup or init runs before show.
        dialog = new Dialog(activity);
    }

    /** An account of the server, its question set or not; with a token it is the one signed in. */
    Map<String, Object> account(String name, String question, String token) {
        // Every account here has the same answer, 台北; a null question leaves none set.
        Map<String, Object> account = TestApp.account(name, "secret1", null, question, "台北");
        if (token != null) {
            // The token maps to the account's player on the server and is also stored as the
            // client's access token, so the panel's requests act for that account.
            server.table("oauth_tokens").put(token, account.get("player"));
            SkynetCache.get().put("access_token", token);
        }
        return account;
    }

    BindPhonePanel bindPanel() {
        BindPhonePanel panel = new BindPhonePanel();
        // The panel fills the dialog in setup, so show comes after; the callback appends each
        // result handed on.
        panel.setup(activity, null, dialog, "", r -> handedOn.add(r), pending);
        dialog.show();
        return panel;
    }

    void click(int id) {
        dialog.findViewById(id).performClick();
        // Idles the main looper after the click; where the next check is TestApp.toast, the tests
        // call performClick directly instead.
        TestApp.idle();
    }

    void type(int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void bindPhoneSendsTheCodeToTheCountrysNumberBindsItAndHandsThePendingResultOn() throws Exception {
        Map<String, Object> amy = account("amy", null, "amy-token");
        bindPanel();
        // An empty number is refused before any request is made.
        click(R.id.dgc_bp_yz);
        assertEquals(user.getString("dgc_phone_num_is_empty"), ShadowToast.getTextOfLatestToast());
        ((Spinner) dialog.findViewById(R.id.dgc_binding_phone_spinner)).setSelection(1); // 香港
        TestApp.idle();
        // With the second region picked, the local number is sent with that region's prefix, as
        // the sms_codes key on the next line shows.
        type(R.id.dgc_phone_register_phoneNubber, "61234567");
        click(R.id.dgc_bp_yz);
        // await returns the code once the server has stored it.
        String code = (String) TestApp.await(() -> server.table("sms_codes").get("bindPhone 85261234567"));
        TestApp.await(() -> dialog.findViewById(R.id.dgc_bp_code_layout).getVisibility() == View.VISIBLE);
        // While a code is pending, the get-code button is not clickable.
        assertFalse(dialog.findViewById(R.id.dgc_bp_yz).isClickable());
        click(R.id.dgc_bp_bind);
        assertEquals(user.getString("dgc_input_access_code"), ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that cannot equal the real one.
        type(R.id.dgc_bp_code, "000000".equals(code) ? "111111" : "000000");
        dialog.findViewById(R.id.dgc_bp_bind).performClick();
        assertEquals("驗證碼錯誤", TestApp.toast());
        type(R.id.dgc_bp_code, code);
        dialog.findViewById(R.id.dgc_bp_bind).performClick();
        assertEquals(string(R.string.dgc_string_bind_phone_success), TestApp.toast());
        // Handed on exactly once, then the dialog is closed and the number is stored with its
        // prefix.
        assertEquals("[" + pending + "]", handedOn.toString());
        assertFalse(dialog.isShowing());
        assertEquals("85261234567", amy.get("mobile"));
    }

    @Test
    public void bindPhoneShowsTheServersRefusalOrItsOwnTextWithoutOneAndBackHandsTheResultOnUnbound() throws Exception {
        // The number already on amy's account makes the server refuse it with its own message, and
        // the button stays clickable.
        account("amy", null, "amy-token").put("mobile", "0911000111");
        bindPanel();
        type(R.id.dgc_phone_register_phoneNubber, "0911000111");
        dialog.findViewById(R.id.dgc_bp_yz).performClick();
        assertEquals("此手機號碼已註冊", TestApp.toast());
        assertTrue(dialog.findViewById(R.id.dgc_bp_yz).isClickable());
        type(R.id.dgc_phone_register_phoneNubber, "0922000222");
        click(R.id.dgc_bp_yz);
        TestApp.await(() -> dialog.findViewById(R.id.dgc_bp_code_layout).getVisibility() == View.VISIBLE);
        server.stop(); // no answer: err_code -1
        type(R.id.dgc_bp_code, "123456");
        dialog.findViewById(R.id.dgc_bp_bind).performClick();
        // With no server text to show, the panel falls back to its own fail string.
        assertEquals(string(R.string.dgc_string_bind_phone_fail), TestApp.toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the code may be asked for again
        // The loading view is hidden again after the failure.
        assertEquals(View.GONE, dialog.findViewById(R.id.dgc_bp_loading).getVisibility());
        dialog.findViewById(R.id.dgc_bp_yz).performClick();
        // Asking for a code with the server down shows the get-code error, and the button stays
        // usable.
        assertEquals(string(R.string.dgc_get_code_error), TestApp.toast());
        assertTrue(dialog.findViewById(R.id.dgc_bp_yz).isClickable());
        // No failure so far has handed anything on.
        assertTrue(handedOn.isEmpty());
        // Back hands the pending result on and closes the dialog, though nothing was bound.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("[" + pending + "]", handedOn.toString());
        assertFalse(dialog.isShowing());
    }

    RetrievePasswordOtherUI retrievePanel() {
        RetrievePasswordOtherUI ui = new RetrievePasswordOtherUI();
        ui.init(activity, user.getResourceManager(), dialog);
        dialog.show();
        // 100 ms of looper time lets the panel's posted setup run before the tests type into it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ui;
    }

    @Test
    public void recoveryBySecurityQuestionPicksTheQuestionSetInTheSettingsChecksTheAnswerAndShowsTheNewPassword() throws Exception {
        String question = user.getString("dgc_mb_question4"); // as SettingSafeDialog offers it
        Map<String, Object> amy = account("amy", question, null);
        RetrievePasswordOtherUI ui = retrievePanel();
        type(R.id.dgc_rpop_user, "amy");
        click(R.id.dgc_rpop_qes); // the field opens the list too
        assertTrue(ui.popupWindow.isShowing());
        ListView list = (ListView) ui.popupWindow.getContentView();
        // populateItems creates the list's item views so the item click can land; item 3 is the
        // fourth preset, matching dgc_mb_question4.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(3);
        assertEquals(question, ((TextView) dialog.findViewById(R.id.dgc_rpop_qes)).getText().toString());
        assertFalse(ui.popupWindow.isShowing());
        type(R.id.dgc_rpop_da, "高雄");
        // A wrong answer gets the server's refusal text.
        dialog.findViewById(R.id.dgc_rpop_qd1).performClick();
        assertEquals("密保答案錯誤", TestApp.toast());
        type(R.id.dgc_rpop_da, "台北");
        click(R.id.dgc_rpop_qd1);
        // Waits until the newest dialog is an AlertDialog and returns it.
        AlertDialog result = TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        // The message is formatted with the name and the new password the server stored, which is
        // six digits.
        assertEquals(activity.getString(R.string.dgc_retrieve_password_success, "amy", amy.get("password")), shadowOf(result).getMessage());
        assertTrue(((String) amy.get("password")).matches("[0-9]{6}"));
        // The positive button also closes the panel's dialog.
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void recoveryChecksItsInputAndTheAccountsProtectInfo() throws Exception {
        account("cid", null, null);
        retrievePanel();
        // Each row gives the user, the question and the expected toast; the checks go user,
        // question, answer, all before any request.
        String[][] checks = { { "", "", "char_modify_user" }, { "cid", "", "dgc_input_safe_question" }, { "cid", "q?", "dgc_input_safe_answer" } };
        for (String[] check : checks) {
            type(R.id.dgc_rpop_user, check[0]);
            type(R.id.dgc_rpop_qes, check[1]);
            click(R.id.dgc_rpop_qd1);
            assertEquals(user.getString(check[2]), ShadowToast.getTextOfLatestToast());
        }
        // With every field filled, cid has no question set, so the no-question text is shown.
        type(R.id.dgc_rpop_da, "a");
        dialog.findViewById(R.id.dgc_rpop_qd1).performClick();
        assertEquals(string(R.string.dgc_no_security_question), TestApp.toast());
        type(R.id.dgc_rpop_user, "dan");
        dialog.findViewById(R.id.dgc_rpop_qd1).performClick();
        // An unknown account gets the server's refusal text.
        assertEquals("此帳號不存在", TestApp.toast());
        assertNull(server.table("accounts").get("dan"));
        // Neither case reached the security_question endpoint.
        assertEquals(0, server.count("accounts/security_question"));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
    }
}
