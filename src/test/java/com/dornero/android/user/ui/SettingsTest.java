/*
 * Drives the account settings screen end to end under Robolectric against the test platform
 * server. Each test logs amy in through the own-account login dialog of a shared OwnLoginTest,
 * opens the dashboard, taps a settings row and works the dialog that row opens. logIn seeds the
 * account, signs in and returns the server's live account map. dashboard builds the screen that
 * Skynet.showDashboard started, row opens a dialog, confirm and check press its confirm button,
 * and closed waits for dismissal before giving focus back. Assertions read both the widgets and
 * the server's tables, so each change is checked in the UI and in the stored data.
 */
package com.dornero.android.user.ui;

import static com.dornero.android.user.ui.OwnLoginTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornero.android.Skynet;
import com.dornero.android.TestApp;
import com.dornero.android.user.util.AccountManager;
import com.dornero.server.PlatformServer;
import com.s1.lib.view.DropDownSpinner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.minovia.yld.R;

/** Jobs D1-D6: the account settings that Skynet.showDashboard opens, and their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Owns the activity, the user plugin and the server, so its start must run before any helper
     * here.
     */
    final OwnLoginTest login = new OwnLoginTest();
    PlatformServer server;
    /**
     * Set only by dashboard; row, closed and every check on the screen read it, so they need
     * dashboard called first.
     */
    ActivityController<SkynetSettingsActivity> screen;

    @Before
    public void start() throws Exception {
        // Starts the app and the test server, so the server reference can only be taken after this
        // call.
        login.start();
        server = login.server;
    }

    /** amy, with that phone and question, logs in with the own account; remember = auto-login on. */
    Map<String, Object> logIn(String mobile, String question, boolean remember) throws Exception {
        // The account is created on the server before the dialog opens, so the typed name and
        // password match it. A null mobile or question leaves that detail unset, which the phone
        // and question tests rely on.
        TestApp.account("amy", "secret1", mobile, question, "blue");
        LoginDialog dialog = login.open();
        OwnLoginTest.type(dialog, 272, "amy");
        OwnLoginTest.type(dialog, 273, "secret1");
        OwnLoginTest.click(dialog, 531);
        // The answer to the auto-login prompt goes to the device's account store, which
        // autoLoginIsTurnedOffFromItsRow reads back.
        login.answerAutoLogin(remember);
        // Returns the server's own map, so later reads see the server's changes, and a put on it
        // changes the stored account.
        return account();
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> account() {
        // The accounts table holds each account as a map keyed by user name, hence the unchecked
        // cast.
        return (Map<String, Object>) server.table("accounts").get("amy");
    }

    /** Skynet.showDashboard; the game hears it done; the screen it started is built. */
    SkynetSettingsActivity dashboard() throws Exception {
        // A list rather than a boolean because the lambda can only capture an effectively final
        // variable; the callback appends and the wait polls for a non-empty list.
        List<String> heard = new ArrayList<String>();
        Skynet.showDashboard(login.activity, () -> heard.add("done"));
        TestApp.await(() -> !heard.isEmpty());
        // Under Robolectric the started activity is not launched, so its recorded intent is taken
        // and built with setup, which runs create, start and resume so the views exist.
        screen = Robolectric.buildActivity(SkynetSettingsActivity.class, shadowOf(login.activity).getNextStartedActivity()).setup();
        return screen.get();
    }

    /** Taps the settings row with that label; the dialog it opens. */
    Dialog row(String key) {
        // The label is matched by its localized text from the user plugin; its parent is the
        // clickable row, so the click goes there.
        View label = find(screen.get().getWindow().getDecorView(), login.user.getString(key));
        ((View) label.getParent()).performClick();
        // Runs the click's posted work on the main looper so the dialog is showing before the
        // latest one is read.
        TestApp.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog's dismissal gives the screen its focus back. */
    void closed(Dialog dialog) throws Exception {
        // Waits on the dialog itself because dismissal can follow a server reply; the focus change
        // comes after, and the checks on the screen expect the change to show only then.
        TestApp.await(() -> !dialog.isShowing());
        screen.windowFocusChanged(true);
    }

    /**
     * Presses the button whose text is the localized confirm label.
     */
    void confirm(Dialog dialog) {
        find(dialog.getWindow().getDecorView(), login.user.getString("chat_btn_sure")).performClick();
    }

    /** After that input the confirm button says the message of that key, and nothing is sent. */
    void check(Dialog dialog, Runnable input, String key) {
        // The toast checked is the latest one, so each check relies on confirm showing a new
        // toast. The input stays in the fields, so a run of checks builds up the form step by
        // step.
        input.run();
        confirm(dialog);
        assertEquals(login.user.getString(key), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDashboardAsksForALoginThenShowsTheAccountsRowsNicknameAndSafety() throws Exception {
        // With no login yet, the dashboard shows the please-login toast and finishes at once.
        SkynetSettingsActivity settings = dashboard();
        assertEquals(login.user.getString("dgc_please_login"), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());

        // The second dashboard call takes the same path, now with a signed-in account.
        logIn("0911222333", null, false);
        settings = dashboard();
        assertFalse(settings.isFinishing());
        assertNull(settings.getActionBar()); // its own title bar only
        View root = settings.getWindow().getDecorView();
        for (String key : new String[] { "string_modify_name", "string_set_pwd", "string_bind_phone", "string_pwd_safe" }) {
            assertTrue(key, find(root, login.user.getString(key)).isShown());
        }
        // The recharge row exists but stays hidden.
        assertFalse(find(root, login.user.getString("string_ledou_recharge")).isShown());
        // 0911222333 is shown with its first three and last three digits kept and the middle four
        // starred.
        assertTrue(find(root, "091****333").isShown());
        assertTrue(find(root, "amy").isShown());
        assertTrue(find(root, "70分").isShown()); // own password 40 + phone 30
        settings.findViewById(20480).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theNicknameChangeShowsInTheInfoBar() throws Exception {
        logIn(null, null, false);
        dashboard();
        // The name dialog opens filled with the current nickname.
        SettingUserNameDialog dialog = (SettingUserNameDialog) row("string_modify_name");
        assertEquals("amy", dialog.name_input.getText().toString());
        // A name of only a space counts as empty and is refused with the please-input toast.
        dialog.name_input.setText(" ");
        confirm(dialog);
        assertEquals(login.user.getString("dgc_input_nickname"), ShadowToast.getTextOfLatestToast());
        dialog.name_input.setText("Amy Lin");
        confirm(dialog);
        closed(dialog);
        assertTrue(ShadowToast.showedToast(login.user.getString("string_modify_name_success")));
        // The nickname is stored on the player record that the account's player field points to,
        // not on the account.
        assertEquals("Amy Lin", ((Map<?, ?>) server.table("players").get(account().get("player"))).get("nickname"));
        assertTrue(find(screen.get().getWindow().getDecorView(), "Amy Lin").isShown());
    }

    @Test
    public void thePasswordChangeChecksItsInputAndTheOldPassword() throws Exception {
        // The put goes on the live server map, so it takes effect before the dialog is opened.
        logIn(null, null, false).put("system_password", "secret1"); // the server made amy's password
        dashboard();
        SettingPwdDialog dialog = (SettingPwdDialog) row("string_set_pwd");
        assertEquals("secret1", dialog.old_pwd_input.getText().toString()); // filled in with it
        // The checks run in order on the same fields: first the empty old password; then with
        // "nope" in it, the still empty new password; then new passwords of 3 and 13 characters
        // break the first rule, and one with a hyphen breaks the second.
        check(dialog, () -> dialog.old_pwd_input.setText(""), "dgc_input_old_pwd");
        check(dialog, () -> dialog.old_pwd_input.setText("nope"), "dgc_input_new_pwd");
        check(dialog, () -> dialog.new_pwd_input.setText("abc"), "chat_register_password_invalid_1");
        check(dialog, () -> dialog.new_pwd_input.setText("abcdefghijklm"), "chat_register_password_invalid_1");
        check(dialog, () -> dialog.new_pwd_input.setText("abc-def"), "chat_register_password_invalid_2");
        // new_pw1 passes every local check, so the request reaches the server, which refuses the
        // wrong old password with its own text.
        dialog.new_pwd_input.setText("new_pw1");
        confirm(dialog);
        assertEquals("舊密碼錯誤", TestApp.toast());
        dialog.old_pwd_input.setText("secret1");
        confirm(dialog);
        closed(dialog);
        assertTrue(ShadowToast.showedToast(login.user.getString("string_modify_pwd_success")));
        assertEquals("new_pw1", account().get("password"));
        // With no phone bound, the score is the own password's 40 alone.
        assertTrue(find(screen.get().getWindow().getDecorView(), "40分").isShown());
        assertEquals("", ((SettingPwdDialog) row("string_set_pwd")).old_pwd_input.getText().toString()); // the user's own now
    }

    @Test
    public void thePhoneIsBoundWithTheSmsCodeAfterTheCountdownAndShownMasked() throws Exception {
        Map<String, Object> account = logIn(null, null, false);
        dashboard();
        SettingPhoneDialog dialog = (SettingPhoneDialog) row("string_bind_phone");
        // Copies the current configuration and changes only its orientation.
        Configuration land = new Configuration(screen.get().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(land); // the open dialog takes the wider margins
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) ((View) TestApp.field(dialog, "mContent")).getLayoutParams();
        // 33.333332 dp, converted by the UI tool's toPx, is the landscape left margin.
        assertEquals(login.user.getUiTool().toPx(33.333332f), margins.leftMargin);
        dialog.firstAccessCodeBtn.performClick();
        assertEquals(login.user.getString("dgc_phone_num_is_empty"), ShadowToast.getTextOfLatestToast());
        dialog.phoneEditText.setText("12 345");
        dialog.firstAccessCodeBtn.performClick();
        // "12 345" is refused with the app's own resource string rather than one of the plugin's
        // strings.
        assertEquals(screen.get().getString(R.string.dgc_phone_num_is_empty1), ShadowToast.getTextOfLatestToast());
        dialog.phoneEditText.setText("0912345678");
        dialog.firstAccessCodeBtn.performClick();
        // accessCodeBtn can be null until the first request, hence the null check; a disabled
        // button marks the countdown as running.
        TestApp.await(() -> dialog.accessCodeBtn != null && !dialog.accessCodeBtn.isEnabled());
        // Advancing the main looper by 121 seconds of fake time runs the countdown to its end,
        // when the button is enabled again with its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(dialog.accessCodeBtn.isEnabled());
        assertEquals(login.user.getString("string_get_access_code"), dialog.accessCodeBtn.getText().toString());
        dialog.accessCodeBtn.performClick(); // sent again
        TestApp.await(() -> !dialog.accessCodeBtn.isEnabled());
        // One request from each button, two in all.
        assertEquals(2, server.count("accounts/getCode"));
        // The empty code is checked first; with a code typed, the missing password is next.
        check(dialog, () -> { }, "dgc_input_access_code");
        check(dialog, () -> dialog.accessCodeEditText.setText("000000"), "dgc_input_present_pwd");
        dialog.pwdEditText.setText("secret1");
        // 000000 passes the local checks but not the server, whose refusal text is shown.
        confirm(dialog);
        assertEquals("驗證碼錯誤", TestApp.toast());
        // The real code is read from the server's sms_codes table, keyed by purpose and number.
        dialog.accessCodeEditText.setText((String) server.table("sms_codes").get("bindPhone 0912345678"));
        confirm(dialog);
        assertEquals(login.user.getString("string_bind_phone_success"), TestApp.toast());
        // The dialog stays open after binding and shows the new number masked.
        assertTrue(find(dialog.getWindow().getDecorView(), "091****678").isShown());
        // account is the live map from logIn, so it reflects the bind.
        assertEquals("0912345678", account.get("mobile"));
        dialog.cancel();
        closed(dialog);
        assertTrue(find(screen.get().getWindow().getDecorView(), "091****678").isShown());
        assertNull(((SettingPhoneDialog) row("string_bind_phone")).phoneEditText); // opens bound
    }

    @Test
    public void theSecurityQuestionIsSetWithItsChecksThenShownReadOnly() throws Exception {
        Map<String, Object> account = logIn(null, null, false);
        dashboard();
        SettingSafeDialog dialog = (SettingSafeDialog) row("string_pwd_safe");
        DropDownSpinner spinner = dialog.spinner;
        // The popup is a private field, read through TestApp.field; its content list is what takes
        // the item clicks.
        PopupWindow popup = (PopupWindow) TestApp.field(spinner, "popup");
        ListView list = (ListView) popup.getContentView();
        // The spinner's third child is the text field that holds the question.
        TextView typed = (TextView) spinner.getChildAt(2);
        // With nothing picked yet, the question check fails first.
        check(dialog, () -> { }, "dgc_input_safe_question");
        spinner.performClick();
        assertTrue(popup.isShowing());
        // Item 2 is the plugin's third preset question, and a preset leaves the field unfocusable,
        // so it cannot be typed over.
        shadowOf(list).performItemClick(2);
        String question = login.user.getString("dgc_mb_question3");
        assertEquals(question, spinner.getSelectedText());
        assertFalse(typed.isFocusable());
        spinner.performClick();
        shadowOf(list).performItemClick(7); // the user's own question
        assertTrue(typed.isFocusable());
        // The custom entry starts empty, so the question check fails again.
        check(dialog, () -> { }, "dgc_input_safe_question");
        check(dialog, () -> typed.setText("abcde"), "dgc_input_question_length"); // 6-50 bytes
        // Four CJK characters pass where five ASCII letters failed, so the length is counted in
        // encoded bytes, not in characters.
        check(dialog, () -> typed.setText("我的貓叫"), "dgc_input_safe_answer");
        check(dialog, () -> dialog.answer_input.setText("tom"), "dgc_input_present_pwd");
        // question now holds the typed text for the checks against the server and the reopened
        // dialog.
        question = "我的貓叫";
        dialog.pwd_input.setText("secret1");
        confirm(dialog);
        // The wait ends once find returns the success text's view inside the dialog.
        TestApp.await(() -> find(dialog.getWindow().getDecorView(), login.user.getString("dgc_set_mb_success")));
        assertEquals(question, account.get("security_question"));
        assertEquals("tom", account.get("security_answer"));
        dialog.cancel();
        closed(dialog);
        // Reopened after setting, the dialog shows the question, the answer as six stars, and
        // neither a password field nor a confirm button.
        SettingSafeDialog again = (SettingSafeDialog) row("string_pwd_safe");
        assertEquals(question, again.spinner.getSelectedText());
        assertTrue(find(again.getWindow().getDecorView(), "******").isShown());
        assertNull(again.pwd_input);
        assertNull(find(again.getWindow().getDecorView(), login.user.getString("chat_btn_sure")));
    }

    @Test
    public void autoLoginIsTurnedOffFromItsRow() throws Exception {
        logIn(null, null, true);
        dashboard();
        // The auto-login row's label comes from the app's resources, not from the plugin's
        // strings.
        View label = find(screen.get().getWindow().getDecorView(), screen.get().getString(R.string.dgc_pop_auto_login));
        ((View) label.getParent()).performClick();
        TestApp.idle();
        SettingAutoLoginDialog dialog = (SettingAutoLoginDialog) ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertTrue(find(root, screen.get().getString(R.string.dgc_auto_login_status_yes)).isShown());
        // Pressing the button turns auto-login off, shows the success toast and closes the dialog.
        find(root, screen.get().getString(R.string.dgc_btn_auto_login)).performClick();
        assertEquals(screen.get().getString(R.string.dgc_auto_login_success), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // amy's entry in the device account store now has autoLogin off.
        assertFalse(AccountManager.getInstance().getAccount(null, "amy").autoLogin);
        // A fresh dialog reads the stored state: status no, with the button hidden.
        dialog = new SettingAutoLoginDialog(screen.get(), login.user);
        dialog.show();
        root = dialog.getWindow().getDecorView();
        assertTrue(find(root, screen.get().getString(R.string.dgc_auto_login_status_no)).isShown());
        assertFalse(find(root, screen.get().getString(R.string.dgc_btn_auto_login)).isShown());
    }

    @Test
    public void theQuestionAndThePhoneAreSetBeforeTheSecurityInfoCame() throws Exception {
        Map<String, Object> account = logIn(null, null, false); // no dashboard: no security info read yet
        // Built directly on the login activity, without the settings screen.
        SettingSafeDialog safe = new SettingSafeDialog(login.activity, login.user);
        safe.show();
        safe.spinner.performClick();
        // Item 2 picks the third preset question, as in the earlier test.
        shadowOf((ListView) ((PopupWindow) TestApp.field(safe.spinner, "popup")).getContentView()).performItemClick(2);
        safe.answer_input.setText("tom");
        safe.pwd_input.setText("secret1");
        confirm(safe);
        TestApp.await(() -> find(safe.getWindow().getDecorView(), login.user.getString("dgc_set_mb_success")));
        assertEquals("tom", account.get("security_answer"));
        safe.cancel();

        SettingPhoneDialog phone = new SettingPhoneDialog(login.activity, login.user);
        phone.show();
        TestApp.idle(); // the region list picks its first entry
        phone.phoneEditText.setText("0912345678");
        phone.firstAccessCodeBtn.performClick();
        TestApp.await(() -> phone.accessCodeBtn != null && !phone.accessCodeBtn.isEnabled());
        phone.accessCodeEditText.setText((String) server.table("sms_codes").get("bindPhone 0912345678"));
        phone.pwdEditText.setText("secret1");
        confirm(phone);
        assertEquals(login.user.getString("string_bind_phone_success"), TestApp.toast());
        // After binding, this dialog shows the bind-success text.
        assertTrue(find(phone.getWindow().getDecorView(), login.user.getString("dgc_bind_telphone_number_success")).isShown());
        assertEquals("0912345678", account.get("mobile"));
    }

    @Test
    public void anInfoBarFromALayoutShowsTheNicknameAndSafety() throws Exception {
        logIn("0911222333", null, false);
        dashboard();
        // Built with an empty attribute set, as a layout inflater would build it; setName and
        // setLevel then fill it.
        UserInfoBarView bar = new UserInfoBarView(screen.get(), Robolectric.buildAttributeSet().build());
        bar.setName("amy");
        bar.setLevel();
        assertTrue(find(bar, "amy") != null);
        // The level shows the same 70 as the dashboard in the first test.
        assertTrue(find(bar, "70分") != null);
    }
}
