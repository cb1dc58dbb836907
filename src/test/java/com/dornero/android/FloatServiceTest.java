/*
 * Tests the floating button that Skynet.showFloatView lays over the activity's content view, the
 * online-service page its menu action opens, and the activation-code dialog, all under Robolectric
 * with the activity and server from TestApp. The show helper calls showFloatView, lets the main
 * looper run and then finds the single FloatLayerView. The tapAction helper opens the icon's menu
 * and clicks its first item. The idleFor helper moves the paused main looper's clock forward so
 * timed hides and snaps can be checked at given moments. The activation helper answers the dialog
 * and returns the first listener call recorded in heard.
 */
package com.dornero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.dornero.android.floatlayer.widget.FloatLayerView;
import com.dornero.android.service.OnlineServiceActivity;
import com.dornero.server.PlatformServer;
import com.s1.lib.internal.SkynetCache;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.minovia.yld.R;

/** Jobs D7-D9: the float button, the online-service screen and the activation code, through Skynet's API. */
@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {
    /**
     * Receives each ActivationListener call as "fail <msg>" or "succeed <msg>". JUnit builds a new
     * instance for every test, so this list starts empty each time, and activation() reads only
     * its first entry.
     */
    final List<String> heard = new ArrayList<String>();
    Activity activity;

    @Before
    public void start() throws Exception {
        activity = TestApp.start();
    }

    /** Skynet.showFloatView as the game calls it; the float layer over the activity's content. */
    FloatLayerView show() {
        Skynet.showFloatView(activity);
        // Runs the queued main-thread work first, so the layer added by showFloatView is in the
        // view tree when layer() searches it.
        TestApp.idle();
        return layer();
    }

    /**
     * Looks only at the direct children of android.R.id.content. It returns null when no
     * FloatLayerView is there and fails when there are two, so a show that stacked a second layer
     * is caught.
     */
    FloatLayerView layer() {
        FloatLayerView found = null;
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatLayerView) {
                // A second match arrives with found already set, and this assertion fails.
                assertNull("one float layer", found);
                found = (FloatLayerView) content.getChildAt(i);
            }
        }
        return found;
    }

    /** The icon is the layer's first child; the menu beside it holds the action, then collapse. */
    static View menuItem(FloatLayerView layer, int i) {
        // Child 1 of the layer is the menu group; index 0 is its action and index 1 its collapse
        // item.
        return ((ViewGroup) layer.getChildAt(1)).getChildAt(i);
    }

    static void idleFor(long ms) {
        // Robolectric's main looper is paused, so this moves its clock by ms and runs only the
        // posts that fall due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the icon, then the menu's action. */
    static void tapAction(FloatLayerView layer) {
        layer.getChildAt(0).performClick();
        // Checks that the icon click really expanded the menu, so a tap that fails to open it
        // breaks here rather than at a later assertion.
        assertEquals(View.VISIBLE, layer.getChildAt(1).getVisibility());
        menuItem(layer, 0).performClick();
        TestApp.idle();
    }

    @Test
    public void floatButtonIsShownOnceAndDismissed() {
        show();
        // The second call must reuse the first layer, because layer() fails on two; a freshly
        // shown menu starts GONE.
        FloatLayerView layer = show();
        assertEquals(View.GONE, layer.getChildAt(1).getVisibility());
        Skynet.dismissFloatView(activity);
        // The dismiss is only checked after idling, because its removal is expected to go through
        // the main looper like the show.
        TestApp.idle();
        assertNull(layer());
    }

    @Test
    public void actionOpensTheServicePageOfTheLoggedInPlayer() throws Exception {
        // Logs in first so that Skynet has a user id for the page's URL.
        TestApp.facebookLogin(activity);
        tapAction(show());
        // The action only asks Android to start the activity, so the test takes that intent and
        // builds OnlineServiceActivity itself; setup() runs it through onCreate to onResume.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OnlineServiceActivity.class.getName(), started.getComponent().getClassName());
        WebView page = (WebView) ((ViewGroup) Robolectric.buildActivity(OnlineServiceActivity.class, started).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(TestApp.server.url() + "sns/onlineService?userid=" + SkynetCache.get().get("userid"),
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void afterALogoutNoPlayerIsLeftAndTheActionAsksToLogInFirst() throws Exception {
        TestApp.facebookLogin(activity);
        // Logging out must clear the user id, so the later tap takes the login-hint path and not
        // the page.
        Skynet.logout(activity);
        assertNull(Skynet.getUserId());
        tapAction(show());
        assertEquals(activity.getString(R.string.dgc_float_login_hint), ShadowToast.getTextOfLatestToast());
        // Nothing was started, because the toast path returns before any intent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void collapseHidesTheButtonHalfBehindItsSideAfter3s() {
        FloatLayerView layer = show();
        View icon = layer.getChildAt(0);
        icon.performClick();
        // Item 1 is collapse; clicking it hides the menu right away.
        menuItem(layer, 1).performClick();
        assertEquals(View.GONE, layer.getChildAt(1).getVisibility());
        // At 2900 ms the icon is still whole at the left edge. At 3100 ms its left is minus half
        // its width, so the hide fires between those two moments: a 100 px icon ends at -50.
        idleFor(2900);
        assertEquals(0, icon.getLeft());
        idleFor(200);
        assertEquals(-icon.getWidth() / 2, icon.getLeft());
        // A click on the half-hidden icon brings it back to left 0.
        icon.performClick();
        assertEquals("open again, whole", 0, icon.getLeft());
    }

    @Test
    public void aDraggedButtonSnapsToTheNearerSideThenHides() {
        FloatLayerView layer = show();
        View icon = layer.getChildAt(0);
        int size = icon.getWidth();
        int width = layer.getWidth();
        // The touches are in the icon's own coordinates: down at (10, size+10), then a move of
        // width/2+20 across and 40 down. With a 100 px icon in a 1000 px layer, the release at x
        // 530 lies past the middle.
        touch(icon, MotionEvent.ACTION_DOWN, 10, size + 10);
        touch(icon, MotionEvent.ACTION_MOVE, width / 2 + 30, size + 50);
        touch(icon, MotionEvent.ACTION_UP, width / 2 + 30, size + 50);
        // Because the move happened between down and up, the up does not count as a click and the
        // menu stays hidden.
        assertEquals("a drag is no tap", View.GONE, layer.getChildAt(1).getVisibility());
        idleFor(500);
        // After 500 ms the icon has snapped to the nearer right side, so its left is width - size
        // (900 in the example), and its top follows the 40 px drag.
        assertEquals(width - size, icon.getLeft());
        assertEquals(size + 40, icon.getTop());
        idleFor(3000);
        // Three seconds later it hides half past the right edge: 1000 - 50 = 950.
        assertEquals(width - size / 2, icon.getLeft());
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event time and down time are both set to the current uptime and the meta state is 0;
        // dispatching to the icon sends the event to whatever touch handling the layer attached to
        // it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Skynet.showActivationView; answer the screen with that code, or cancel it (null). */
    String activation(String code) throws Exception {
        Skynet.showActivationView(activity, new Skynet.ActivationListener() {
            @Override
            public void onFail(String msg) {
                heard.add("fail " + msg);
            }

            @Override
            public void onSucceed(String msg) {
                heard.add("succeed " + msg);
            }
        });
        // The activation screen is taken as the latest dialog that Robolectric saw shown.
        AlertDialog screen = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null code means cancel, done with the negative button; any other code is typed into
        // android.R.id.edit and confirmed.
        if (code == null) {
            screen.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        } else {
            ((EditText) screen.findViewById(android.R.id.edit)).setText(code);
            screen.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // The supplier yields null while heard is empty, so the wait ends at the first listener
        // call, which is returned.
        return TestApp.await(() -> heard.isEmpty() ? null : heard.get(0));
    }

    @Test
    public void theServerRefusesAnActivationCode() throws Exception {
        List<String> checked = new ArrayList<String>();
        // Records every code the server receives and answers each one with a 403 error carrying
        // the message "refused".
        TestApp.server.route("sns/activation", r -> {
            checked.add(r.param("code"));
            return PlatformServer.Answer.error(403, 403, "refused");
        });
        // The listener hears only a fixed "showActivationView error", while the server's own
        // message reaches the player as a toast.
        assertEquals("fail showActivationView error", activation("BETA-2024"));
        assertEquals("[BETA-2024]", checked.toString());
        assertEquals("refused", ShadowToast.getTextOfLatestToast()); // the server's message
    }

    @Test
    public void cancelledActivationIsHeardAsSucceedWithTheCancelText() throws Exception {
        // Cancelling is reported through onSucceed with "showActivationView cancel", and the
        // server is never asked.
        assertEquals("succeed showActivationView cancel", activation(null));
        assertEquals(0, TestApp.server.count("sns/activation"));
    }
}
