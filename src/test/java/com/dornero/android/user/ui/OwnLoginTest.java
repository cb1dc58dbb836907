/*
 * Tests the own-account login through the SDK's public calls on an app started by TestApp.start,
 * against the server whose tables the tests seed and read. start() gives each test fresh SDK state
 * and installs a login listener that notes each result in heard and each login Bundle in logins.
 * open() resets the login throttle, opens the dialog and agrees to the consent dialog when it is
 * shown, so one test can open the dialog many times. The static helpers act on dialog views by id
 * or by shown text, and LoginUiTest reuses them. Checks compare toasts with UserPlugin strings or
 * server messages, and read server tables for what was stored.
 */
package com.dornero.android.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornero.android.Skynet;
import com.dornero.android.TestApp;
import com.dornero.android.joint.multi.MultiUserManager;
import com.dornero.android.user.impl.UserPlugin;
import com.dornero.android.user.uidispose.AutoLoginDialog;
import com.dornero.android.user.util.AccountManager;
import com.dornero.server.PlatformServer;
import com.s1.lib.plugin.PluginResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.minovia.yld.R;

/** Jobs C3-C7: the own-account login ("ledou") through Skynet.openLoginView on the started app. */
@RunWith(RobolectricTestRunner.class)
public class OwnLoginTest {
    /**
     * The tests compare its toString, for example "[loggedIn]" after one login, so the order of
     * entries matters.
     */
    final List<String> heard = new ArrayList<String>();
    final List<Bundle> logins = new ArrayList<Bundle>();
    Activity activity;
    PlatformServer server;
    UserPlugin user;

    @Before
    public void start() throws Exception {
        // TestApp.start has already run Skynet.initialize, so each test begins with the SDK
        // initialized and a new server holding only the consumer secret.
        activity = TestApp.start();
        server = TestApp.server;
        user = UserPlugin.getInstance();
        // launch cleared Skynet's mLoginListener, so this is the only listener.
        Skynet.setLoginListener(TestApp.loginListener(heard, logins));
    }

    /** openLoginView with the own label; the consent is agreed to when it is asked. */
    LoginDialog open() throws Exception {
        // Zeroing lastLoginTime restarts the throttle window; without it, a second openLoginView
        // soon after an earlier login call in the same test would fall inside that window.
        TestApp.resetThrottle("lastLoginTime");
        Skynet.openLoginView(activity, "zone 3", "ledou");
        TestApp.idle();
        // The consent dialog only appears until it has been agreed to, so later opens go straight
        // to the login dialog; the cast throws if neither dialog was shown.
        if (ShadowDialog.getLatestDialog() instanceof PrivateRightDialog) {
            click(ShadowDialog.getLatestDialog(), R.id.dgc_private_right_ok);
        }
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idles after the click so posted work runs; tests call performClick directly instead when the
     * toast they check is shown by the click itself, such as local input checks.
     */
    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        TestApp.idle();
    }

    static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The first text view in that view showing that text, or null. */
    static View find(View view, String text) {
        // Depth-first: the view itself is matched first, then each child in order, stopping at the
        // first match; a view that is neither a matching TextView nor a ViewGroup gives null.
        View found = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** Taps the text view showing that text (the links without an id). */
    static void clickText(View view, String text) {
        // Throws NullPointerException when no text view shows that text.
        find(view, text).performClick();
        TestApp.idle();
    }

    /** Waits for the auto-login question and answers it; the game hears the login. */
    void answerAutoLogin(boolean remember) throws Exception {
        // The count is taken first so the wait below ends on the login this answer leads to, even
        // when heard already holds earlier logins.
        int before = heard.size();
        // The question only shows after the server accepts the login, so it is polled for; await
        // gets a non-null value only once the latest dialog is an AutoLoginAskDialog.
        Dialog ask = TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof AutoLoginAskDialog ? ShadowDialog.getLatestDialog() : null);
        click(ask, remember ? R.id.dgc_auto_login_ask_ok : R.id.dgc_auto_login_ask_cancel);
        TestApp.await(() -> heard.size() > before);
    }

    /**
     * The tests take the first value of the server's SMS code table.
     */
    Object[] codes() {
        return server.table("sms_codes").values().toArray();
    }

    @Test
    public void ownAccountLoginAsksConsentOnceShowsTheServersMessageAndEndsInOnUserLoggedIn() throws Exception {
        TestApp.account("amy", "secret1", null, null, null);
        // Called directly rather than through open() so the consent dialog can be checked before
        // it is agreed to.
        Skynet.openLoginView(activity, "zone 3", "ledou");
        TestApp.idle();
        PrivateRightDialog consent = (PrivateRightDialog) ShadowDialog.getLatestDialog();
        WebView terms = (WebView) consent.findViewById(R.id.dgc_login_web);
        // The terms load into the WebView asynchronously; await ends once any data has been
        // loaded.
        TestApp.await(() -> shadowOf(terms).getLastLoadData());
        assertTrue(shadowOf(terms).getLastLoadData().data.contains("頻道 23"));
        click(consent, R.id.dgc_private_right_ok);
        LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
        assertFalse(login instanceof LoginDialogLandscape);
        type(login, 272, "amy");
        type(login, 273, "secret2");
        // The server refuses the wrong password, and TestApp.toast resets earlier toasts and then
        // waits for that answer.
        login.findViewById(531).performClick();
        assertEquals("密碼錯誤", TestApp.toast());
        type(login, 273, "secret1");
        click(login, 531);
        answerAutoLogin(false);
        assertEquals("[loggedIn]", heard.toString());
        Bundle ids = logins.get(0);
        // The Bundle carries the game id and a session id; the sessions table maps that id to
        // "20001", which is the first player id account() hands out (20001 plus zero existing
        // players).
        assertEquals(server.table("games").get("game_key"), ids.getString("game_id"));
        assertEquals("20001", server.table("sessions").get(ids.getString("session_id")));
        assertTrue(Skynet.LoginStatus(activity));
        assertEquals("20001", Skynet.getUserId());
        assertFalse(login.isShowing());
        assertTrue(user.isAuthorized());

        // Name filled in and password empty: the account was saved, but auto-login was declined.
        login = open(); // no consent the second time; the account is offered
        assertEquals("amy", text(login, 272));
        assertEquals("", text(login, 273));
        // One serviceprovision request over both opens shows the consent terms were fetched only
        // once.
        assertEquals(1, server.count("sns/serviceprovision"));
        Skynet.logout(activity);
        assertFalse(user.isAuthorized());
    }

    @Test
    @Config(qualifiers = "w470dp-h320dp-land-mdpi")
    public void inLandscapeTheLandscapeFormLogsInWithItsBarBelowTheButtons() throws Exception {
        TestApp.account("amy", "secret1", null, null, null);
        LoginDialog login = open();
        assertTrue(login instanceof LoginDialogLandscape);
        // View 530, which opens password recovery in the portrait form, is absent from the
        // landscape form.
        assertNull(login.findViewById(530));
        type(login, 272, "amy");
        type(login, 273, "secret1");
        View button = login.findViewById(531);
        int[] at = new int[2], bar = new int[2];
        button.getLocationInWindow(at);
        login.findViewById(181).getLocationInWindow(bar);
        // View 181 must lie wholly below the button and still inside the decor view.
        assertTrue(bar[1] >= at[1] + button.getHeight());
        assertTrue(bar[1] + login.findViewById(181).getHeight() <= login.getWindow().getDecorView().getHeight());
        // A real touch down and up at the button's centre, 50 ms apart, fails if another view
        // covers the button, which performClick would not show.
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        login.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        login.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.idle();
        answerAutoLogin(false);
        assertEquals("[loggedIn]", heard.toString());
    }

    @Test
    public void consentDeclinedOrFailedToLoadEndsTheLoginWithItsHint() throws Exception {
        // With the server stopped, the terms fail to load and the consent dialog shows the bundled
        // error page.
        server.stop();
        final List<PluginResult> results = new ArrayList<PluginResult>();
        // Logging in through MultiUserManager gives a PluginResult for the refused consent, whose
        // status and message are checked below.
        MultiUserManager.getInstance().login(activity, "ledou", r -> results.add(r));
        TestApp.idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        WebView terms = (WebView) consent.findViewById(R.id.dgc_login_web);
        TestApp.await(() -> shadowOf(terms).getLastLoadedUrl());
        assertEquals("file:///android_asset/skynet/user/dgc_error.html", shadowOf(terms).getLastLoadedUrl());
        click(consent, R.id.dgc_private_right_cancel);
        assertEquals(PluginResult.Status.CANCEL, results.get(0).getStatus());
        assertEquals(activity.getString(R.string.dgc_private_right_cancel_hint), results.get(0).getMessage());

        Skynet.openLoginView(activity, "zone 3", "ledou");
        TestApp.idle();
        // cancel() is what Back does; the listener hears code 1.
        ShadowDialog.getLatestDialog().cancel(); // Back
        TestApp.idle();
        assertEquals("[code 1]", heard.toString());
    }

    @Test
    public void savedAccountsAreOfferedInTheDropListAndCanBeDeleted() throws Exception {
        TestApp.account("amy", "secret1", null, null, null);
        TestApp.account("bob", "secret2", null, null, null);
        // amy logs in, then bob, so both accounts are saved, and bob, the last, is filled in on
        // the next open.
        for (String name : new String[] { "amy", "bob" }) {
            LoginDialog login = open();
            type(login, 272, name);
            type(login, 273, name.equals("amy") ? "secret1" : "secret2");
            click(login, 531);
            answerAutoLogin(false);
        }
        LoginDialog login = open();
        assertEquals("bob", text(login, 272));
        click(login, 1040);
        assertTrue(login.popView.isShowing());
        ListView list = (ListView) login.popView.getContentView();
        // Robolectric does not lay out ListView items by itself, so populateItems must run before
        // the count and the item click.
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("amy", text(login, 272));
        assertFalse(login.popView.isShowing());
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick(); // delete bob
        assertEquals(1, list.getAdapter().getCount());
        Field store = AccountManager.class.getDeclaredField("instance");
        store.setAccessible(true);
        // Nulling the singleton makes getInstance load the accounts again, so the check reads what
        // was saved, not the list in memory.
        store.set(null, null); // read back from the device
        assertEquals("amy", AccountManager.getInstance().getAccounts().get(0).username);
        assertEquals(1, AccountManager.getInstance().getAccounts().size());
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick();
        // Deleting the last account hides the drop-list button.
        assertEquals(View.GONE, login.findViewById(1040).getVisibility());
    }

    @Test
    public void quickLoginRegistersTheGeneratedAccountAndChecksTheInput() throws Exception {
        LoginDialog login = open();
        // The empty name is checked locally, so the toast is there straight after performClick
        // without idling.
        login.findViewById(531).performClick();
        assertEquals(user.getString("char_modify_user"), ShadowToast.getTextOfLatestToast());
        type(login, 272, "amy");
        login.findViewById(531).performClick();
        assertEquals(user.getString("chat_login_failed_password_empty"), ShadowToast.getTextOfLatestToast());
        click(login, 532);
        String name = text(login, 784);
        // The quick-register page fills in a generated name: "D" followed by nine digits.
        assertTrue(name, name.matches("D[0-9]{9}"));
        String[][] checks = { { "", "char_modify_user" }, { "abc", "chat_register_password_invalid_1" },
                { "abc def", "chat_register_password_invalid_2" } };
        for (String[] check : checks) {
            // The empty-password case also empties the name, so it meets the name check; the other
            // cases keep the name and meet the password rules.
            type(login, 784, check[0].isEmpty() ? "" : name);
            type(login, 785, check[0]);
            login.findViewById(533).performClick();
            assertEquals(user.getString(check[1]), ShadowToast.getTextOfLatestToast());
        }
        type(login, 784, name);
        type(login, 785, "pass_12");
        click(login, 533);
        answerAutoLogin(false);
        assertEquals("[loggedIn]", heard.toString());
        // await polls until the server's adtrack table has a count under the registration key,
        // then expects exactly one.
        assertEquals(1, (int) TestApp.await(() -> server.table("adtrack").get("adtrack/regist game_key 10001")));

        login = open(); // the same name once more
        click(login, 532);
        // The generated name is not filled in on this visit, so typing it again is a deliberate
        // duplicate, which the server refuses.
        assertEquals("", text(login, 784));
        type(login, 784, name);
        type(login, 785, "pass_34");
        login.findViewById(533).performClick();
        assertEquals("此帳號已存在", TestApp.toast());
    }

    @Test
    public void registrationByPhoneSendsTheCodeAndLogsInWithIt() throws Exception {
        LoginDialog login = open();
        click(login, 532);
        clickText(login.getContentView(), user.getString("dgc_reg_by_phone"));
        login.findViewById(6).performClick();
        assertEquals(user.getString("dgc_phone_num_is_empty"), ShadowToast.getTextOfLatestToast());
        type(login, 7, "0912345678");
        click(login, 6);
        // View 10 appears only after the server answers; clicking view 8 then asks for the code
        // again, and the wait ends when that button is disabled, two getCode calls in all.
        TestApp.await(() -> login.findViewById(10));
        click(login, 8);
        TestApp.await(() -> !login.findViewById(8).isEnabled());
        assertEquals(2, server.count("accounts/getCode"));
        type(login, 11, "phone_pw");
        login.findViewById(10).performClick();
        assertEquals(user.getString("dgc_input_access_code"), ShadowToast.getTextOfLatestToast());
        // The code is read from the server's table, as a player would read it from the SMS.
        type(login, 12, (String) codes()[0]);
        click(login, 10);
        answerAutoLogin(false);
        assertEquals("[loggedIn]", heard.toString());
        assertEquals("0912345678", ((Map<?, ?>) server.table("accounts").get("0912345678")).get("mobile"));
    }

    @Test
    public void passwordRecoveryBySmsCodeChecksEachInputThenLogsInWithTheNewPassword() throws Exception {
        TestApp.account("amy", "secret1", "0911222333", null, null);
        LoginDialog login = open();
        click(login, 530);
        login.findViewById(10121).performClick();
        assertEquals(user.getString("char_modify_user"), ShadowToast.getTextOfLatestToast());
        // amy has a phone but no security question, so recovery goes straight to the SMS page and
        // the code is sent.
        type(login, 10119, "amy"); // only a phone is bound: its page, with the code sent
        click(login, 10121);
        TestApp.await(() -> codes().length > 0 && !login.findViewById(10106).isEnabled());
        String[][] checks = { { "", "new_pw1", "dgc_input_access_code" }, { "1", "", "chat_login_failed_password_empty" },
                { "1", "abc", "chat_register_password_invalid_1" }, { "1", "abc-def", "chat_register_password_invalid_2" } };
        // Each case is rejected locally, in this order: missing code, then empty password, then
        // the two password rules.
        for (String[] check : checks) {
            type(login, 10126, check[0]);
            type(login, 10130, check[1]);
            login.findViewById(10129).performClick();
            assertEquals(user.getString(check[2]), ShadowToast.getTextOfLatestToast());
        }
        type(login, 10126, (String) codes()[0]);
        type(login, 10130, "new_pw1");
        click(login, 10129);
        answerAutoLogin(false);
        // showedToast searches every toast shown since the last reset, so the success message
        // counts even if another toast follows it.
        assertTrue(ShadowToast.showedToast(user.getString("string_modify_pwd_success")));
        assertEquals("[loggedIn]", heard.toString());
        assertEquals("new_pw1", ((Map<?, ?>) server.table("accounts").get("amy")).get("password"));
    }

    @Test
    public void passwordRecoveryBySecurityQuestionOrNone() throws Exception {
        TestApp.account("bob", "secret2", null, "pet?", "cat");
        TestApp.account("cid", "secret3", null, null, null);
        LoginDialog login = open();
        click(login, 530);
        type(login, 10119, "cid");
        click(login, 10121);
        // cid has neither a phone nor a question; its page only offers the way back, which returns
        // the dialog to page type 1.
        clickText(TestApp.await(() -> login.findViewById(10123)), user.getString("chat_back"));
        assertEquals(1, login.mPageType);
        click(login, 530);
        type(login, 10119, "bob");
        click(login, 10121);
        TestApp.await(() -> login.findViewById(10128));
        // The answer field is reached through the panel, the parent of view 10128, rather than by
        // an id.
        FindBackPwdPanel panel = (FindBackPwdPanel) login.getContentView().findViewById(10128).getParent();
        type(login, 10127, "new_pw2");
        login.findViewById(10128).performClick();
        assertEquals(user.getString("dgc_input_safe_answer"), ShadowToast.getTextOfLatestToast());
        panel.answer_input.setText("dog");
        login.findViewById(10128).performClick();
        // The wrong answer is checked by the server, so toast() waits for its reply.
        assertEquals("密保答案錯誤", TestApp.toast());
        panel.answer_input.setText("cat");
        click(login, 10128);
        answerAutoLogin(false);
        assertEquals("[loggedIn]", heard.toString());
        assertEquals("new_pw2", ((Map<?, ?>) server.table("accounts").get("bob")).get("password"));
    }

    @Test
    public void aRememberedAccountLogsInWithItsStoredPassword() throws Exception {
        TestApp.account("amy", "secret1", null, null, null);
        LoginDialog login = open();
        type(login, 272, "amy");
        type(login, 273, "secret1");
        click(login, 531);
        answerAutoLogin(true);
        login = open();
        // A remembered account fills the password field with this fixed mask rather than the
        // password; the click then uses the stored password.
        assertEquals("!@#$%^", text(login, 273));
        click(login, 531);
        TestApp.await(() -> heard.size() == 2);
        assertEquals("[loggedIn, loggedIn]", heard.toString());
        // After the second login the remember question isn't asked; the latest dialog stays the
        // AutoLoginDialog, which is closed by now.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AutoLoginDialog); // shown while it ran; not asked again
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isShowing());
        // Two accounts/login calls, one for each login.
        assertEquals(2, server.count("accounts/login"));
    }
}
