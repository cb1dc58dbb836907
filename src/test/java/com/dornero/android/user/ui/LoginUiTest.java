/*
 * Drives the login dialog through OwnLoginTest's setup to check three things: the WeChat login
 * that a server service switch turns on, the auto-login dialog when a stored password is refused,
 * and the WeChat login with no network. An OwnLoginTest instance supplies the started app, the
 * server, the login listener and its heard list. Each test opens the dialog through it and reads
 * the SDK cache that the switch request fills. The switch is asked for once per run, so reopen
 * clears the two cache keys that record it before opening the dialog again.
 */
package com.dornero.android.user.ui;

import static com.dornero.android.user.ui.OwnLoginTest.click;
import static com.dornero.android.user.ui.OwnLoginTest.find;
import static com.dornero.android.user.ui.OwnLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.dornero.android.Skynet;
import com.dornero.android.TestApp;
import com.dornero.android.user.uidispose.AutoLoginDialog;
import com.dornero.server.PlatformServer;
import com.s1.lib.internal.SkynetCache;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.minovia.yld.R;
import tw.com.minovia.yld.wxapi.WXEntryActivity;

/**
 * Jobs C10 and C11: the login dialog's WeChat login behind the service switch; the auto-login dialog's
 * refusal (its granted login is OwnLoginTest's remembered account).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginUiTest {
    final OwnLoginTest own = new OwnLoginTest();
    SkynetCache cache;
    PlatformServer server;

    @Before
    public void start() throws Exception {
        own.start();
        server = own.server;
        // Read only after own.start(), because TestApp.launch nulls SkynetCache's singleton field
        // first.
        cache = SkynetCache.get();
    }

    /** The open login dialog's WeChat button; its row is what the switch shows. */
    View wechat(Dialog login) {
        // find walks the whole decor view tree for the text view showing the WeChat login label;
        // it returns null when none shows it, and row would then throw.
        return find(login.getWindow().getDecorView(), own.activity.getString(R.string.dgc_wechat_login));
    }

    /**
     * The parent's visibility is read because the switch shows or hides the whole row; tests
     * compare it with View.VISIBLE or View.GONE.
     */
    int row(Dialog login) {
        return ((View) wechat(login).getParent()).getVisibility();
    }

    /** The login dialog opened again in a new run of the app: the switch is asked again. */
    LoginDialog reopen(LoginDialog login) throws Exception {
        login.dismiss();
        // Clearing both keys makes the next open ask the server again; with them kept, the first
        // answer is reused, as the single check_business call in the first test shows.
        cache.put("is_service_switch_has_request", null);
        cache.put("wx_loginenable", null);
        return own.open();
    }

    @Test
    public void theServiceSwitchShowsTheWechatLoginWhichLogsInForTheSameListener() throws Exception {
        // Both switch values are seeded before the first open; the email reaches the cache through
        // the same request.
        server.table("service_switch").put("wx_login", "true");
        server.table("service_switch").put("email", "help@game.example");
        LoginDialog first = own.open();
        // The switch answer arrives asynchronously, so await polls until the row turns visible.
        TestApp.await(() -> row(first) == View.VISIBLE);
        assertEquals("help@game.example", cache.get("email"));
        first.dismiss();
        LoginDialog login = own.open(); // asked once a run
        assertEquals(View.VISIBLE, row(login));
        // Two opens but one check_business call: the answer is kept for the rest of the run.
        assertEquals(1, server.count("check_business"));
        // The WeChat path is given an app id and secret in the SDK cache, and the WeChat package
        // is made visible to the package manager before the click.
        Skynet.setSkynetCache("WECHAT_APP_ID", "wx0a1b2c");
        Skynet.setSkynetCache("WECHAT_APP_SECRET", "wx-secret");
        TestApp.install("com.tencent.mm");
        wechat(login).performClick();
        TestApp.idle();
        // The click closes the login dialog; the latest dialog is then the confirmation shown over
        // the activity, answered with its positive button.
        assertFalse(login.isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // Robolectric only records started intents, so the intent the activity asked for is built
        // into WXEntryActivity by hand; its setup carries the login on.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(own.activity).getNextStartedActivity()).setup();
        // The listener is the one OwnLoginTest.start installed, so the WeChat login reports to the
        // same listener as the own-account login.
        TestApp.await(() -> !own.heard.isEmpty());
        assertEquals("[loggedIn]", own.heard.toString());
        assertEquals(1, server.table("wechat_tokens").size());
    }

    @Test
    public void theWechatLoginStaysHiddenWhenTheSwitchIsOffOrFails() throws Exception {
        // No service_switch values are seeded here, so the answer turns the switch off and the
        // cache records "false".
        LoginDialog off = own.open();
        TestApp.await(() -> "false".equals(cache.get("wx_loginenable")));
        assertEquals(View.GONE, row(off));
        assertEquals(true, cache.get("is_service_switch_has_request"));
        cache.put("email", "help@game.example");
        // With the server stopped, the reopened dialog's request fails: the row stays gone, the
        // email cached above becomes "", and the requested mark stays null so a later open asks
        // again.
        server.stop();
        LoginDialog failed = reopen(off);
        TestApp.await(() -> "false".equals(cache.get("wx_loginenable")));
        assertEquals(View.GONE, row(failed));
        assertEquals("", cache.get("email"));
        assertNull(cache.get("is_service_switch_has_request"));
    }

    @Test
    public void aRefusedAutoLoginClosesTheAutoLoginDialogHandsNothingOnAndLeavesTheLoginDialog() throws Exception {
        // account returns the same map it stores on the server, so changing it below changes what
        // the server checks.
        Map<String, Object> amy = TestApp.account("amy", "secret1", null, null, null);
        LoginDialog login = own.open();
        type(login, 272, "amy");
        type(login, 273, "secret1");
        click(login, 531);
        // Answering true remembers the account, so the next open offers the stored password.
        own.answerAutoLogin(true);
        amy.put("password", "secret2"); // changed on another device
        LoginDialog again = own.open();
        // The stored password no longer matches; the AutoLoginDialog is showing while the request
        // runs.
        again.findViewById(531).performClick(); // the stored password
        Dialog auto = ShadowDialog.getLatestDialog();
        assertTrue(auto instanceof AutoLoginDialog);
        assertTrue(auto.isShowing());
        // toast() waits for the server's refusal; after it, the auto-login dialog is closed and
        // the login dialog stays open for another try.
        assertEquals("密碼錯誤", TestApp.toast());
        assertFalse(auto.isShowing());
        assertTrue(again.isShowing());
        assertEquals("[loggedIn]", own.heard.toString()); // the first login only
    }

    @Test
    public void theWechatLoginWithNoNetworkEndsTheLogin() throws Exception {
        server.table("service_switch").put("wx_login", "true");
        LoginDialog login = own.open();
        TestApp.await(() -> row(login) == View.VISIBLE);
        // With no active network the click fails without idling, so the toast is already there;
        // the listener then hears code 1.
        shadowOf((ConnectivityManager) own.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        wechat(login).performClick();
        assertEquals("無網絡連接", ShadowToast.getTextOfLatestToast());
        // The lambda returns null while heard is empty, which keeps await polling.
        assertEquals("[code 1]", TestApp.await(() -> own.heard.isEmpty() ? null : own.heard.toString())); // this dialog's failed login
    }
}
