/*
 * Exercises Skynet's share, game request and friend list entry points against the fake platform
 * server, with LINE and the Facebook app marked installed before each test. Each answer reaches
 * heard as "status message" through a SkynetCallBack. The share and invite helpers first clear the
 * matching throttle timestamp, so a call is not dropped for coming within 2 s of the one before.
 * Facebook screens are built as Robolectric activities from the intent the SDK started, then
 * answered by clicking their dialog, whose message is checked for the values the game passed. The
 * LINE path is checked through the chooser intent and toasts.
 */
package com.dornero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;

import com.dornero.server.PlatformServer;
import com.s1.lib.internal.SkynetCache;
import com.talvetro.casual.DskyFBInviteActivity;
import com.talvetro.casual.DskyFBShareActivity;
import com.talvetro.casual.DskyFBSharePhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs F1-F5: LINE and Facebook share, Facebook game request and the friend list, through Skynet's API. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * LINE's package name, used to mark it installed, to delete it again and to check the
     * component of the send intent.
     */
    static final String LINE = "jp.naver.line.android";
    final List<String> heard = new ArrayList<String>();
    Activity activity;
    PlatformServer server;

    @Before
    public void start() throws Exception {
        activity = TestApp.start();
        server = TestApp.server;
        // Both apps count as installed so the share paths that check for them go on; tests that
        // need an app gone delete its package.
        TestApp.install(LINE);
        TestApp.install("com.facebook.katana");
    }

    Skynet.SkynetCallBack callBack() {
        return TestApp.callBack(heard);
    }

    /**
     * Builds a map from alternating key and value arguments; keys must be Strings, and null values
     * are kept. Example: params("Text", "hi") gives {Text=hi}, and an odd count throws
     * ArrayIndexOutOfBoundsException when it reaches the last key.
     */
    static Map<String, Object> params(Object... pairs) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** The answer the game hears, once it came. */
    String answer(int before) throws Exception {
        // before is the number of answers heard so far, so this waits for the first new answer;
        // the lambda returns null until that answer exists.
        return TestApp.await(() -> heard.size() > before ? heard.get(before) : null);
    }

    /** Skynet.openShareView as the game calls it, more than 2 s after the share before. */
    String share(String label, Map<String, Object> params) throws Exception {
        // Clearing the stored lastShareTime puts this share outside the 2 s window of any earlier
        // share.
        TestApp.resetThrottle("lastShareTime");
        int before = heard.size();
        Skynet.openShareView(activity, label, params, callBack());
        TestApp.idle();
        // Returns the answer only if it came during idle; shares that answer later return null
        // here and are read with answer.
        return heard.size() > before ? heard.get(before) : null;
    }

    /** Facebook's dialog shows each of these values the game gave. */
    static void shows(String... values) {
        // The whole message is the assertion text, so a failure shows what the dialog said.
        String text = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        for (String value : values) {
            assertTrue(text, text.contains(value));
        }
    }

    /** The intent handed to LINE's chat picker through the chooser. */
    Intent lineIntent() {
        // Robolectric's getNextStartedActivity consumes the most recently started intent, so each
        // started intent can be read only once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent line = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, line.getAction());
        // The send intent must name LINE's chat selection activity, flattened as package/class.
        assertEquals(LINE + "/" + LINE + ".activity.selectchat.SelectChatActivity", line.getComponent().flattenToString());
        return line;
    }

    @Test
    public void lineSharesATextThroughItsChatPicker() throws Exception {
        // A text-only share answers at once with success and a null message; LINE gets a
        // text/plain intent that carries the game's text.
        assertEquals("success null", share("line_share", params("Text", "Join me in zone 3")));
        Intent line = lineIntent();
        assertEquals("text/plain", line.getType());
        assertEquals("Join me in zone 3", line.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void lineSharesAnImageItDownloadedAsAFileOfItsCache() throws Exception {
        // The image is downloaded from the fake server's picture endpoint, and the answer comes
        // later, so it is read with answer(0).
        share("line_share", params("ImageUrl", server.url() + "sns/picture?openid=op1"));
        assertEquals("success null", answer(0));
        assertEquals(1, server.count("sns/picture"));
        Intent line = lineIntent();
        assertEquals("image/jpeg", line.getType());
        Uri stream = line.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is saved as a non-empty file in the external cache directory and handed to
        // LINE as a file URI.
        assertEquals("file", stream.getScheme());
        File file = new File(stream.getPath());
        assertEquals(activity.getExternalCacheDir(), file.getParentFile());
        assertTrue(file.length() > 0);
    }

    @Test
    public void lineRefusesWhatItCannotShare() throws Exception {
        // A picture that fails to download answers fail, shows no toast and starts nothing.
        share("line_share", params("ImageUrl", server.url() + "no/such/picture"));
        assertEquals("fail null", answer(0));
        assertEquals(null, ShadowToast.getTextOfLatestToast()); // a missing picture is not "no SD card"
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Text and ImageUrl together are refused at once with a toast, before any download; an
        // empty map is refused as well.
        assertEquals("fail null", share("line_share", params("Text", "hi", "ImageUrl", server.url() + "sns/picture?openid=a")));
        assertEquals("文字和圖片只能單獨分享", ShadowToast.getTextOfLatestToast());
        assertEquals("fail null", share("line_share", params()));

        // With LINE removed, the share fails and a toast tells the user to install it.
        shadowOf(activity.getPackageManager()).deletePackage(LINE);
        assertEquals("fail null", share("line_share", params("Text", "hi")));
        assertEquals("手機沒有安裝Line，請先安裝", ShadowToast.getTextOfLatestToast());

        // With no active network the share fails, shows its own toast and sends no request.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("fail null", share("line_share", params("Text", "hi")));
        assertEquals("無網絡連接", ShadowToast.getTextOfLatestToast());
        // None of the refused cases reached the picture endpoint, not even the one that held an
        // ImageUrl.
        assertEquals(0, server.count("sns/picture"));
    }

    /**
     * Link-share parameters: a title, a description, the given link and a banner image URL.
     */
    Map<String, Object> link(String url) {
        return params("ContentTitle", "Zone 3 opens", "ContentDescription", "Come and play", "ContentUrl", url, "ImageUrl",
                "https://yld.example/banner.png");
    }

    @Test
    public void facebookSharesALinkOrIsCancelled() throws Exception {
        // answerFacebook sets up DskyFBShareActivity from the started intent and clicks the given
        // button; the positive button answers success, and the dialog shows all four values.
        share("facebook_share", link("https://yld.example/zone3"));
        TestApp.answerFacebook(activity, DskyFBShareActivity.class, AlertDialog.BUTTON_POSITIVE);
        shows("Zone 3 opens", "Come and play", "https://yld.example/zone3", "https://yld.example/banner.png");
        assertEquals("success null", answer(0));

        share("facebook_share", link("https://yld.example/zone3"));
        // The negative button answers cancel, as the second answer heard.
        TestApp.answerFacebook(activity, DskyFBShareActivity.class, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("cancel null", answer(1));
    }

    @Test
    public void facebookSharesABitmapThroughItsApp() throws Exception {
        // A photo share passes a Bitmap object, not a URL, as ImageUrl, and the share screen must
        // hold that very instance.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        share("facebook_share_photo", params("ImageUrl", photo));
        Activity screen = TestApp.answerFacebook(activity, DskyFBSharePhotoActivity.class, AlertDialog.BUTTON_POSITIVE);
        assertSame(photo, TestApp.field(screen, "imageBitmap")); // the bitmap it shares is the game's
        assertEquals("success null", answer(0));

        // A null ImageUrl still starts the screen, which answers fail with "mImageUrl is null"
        // once it is set up.
        share("facebook_share_photo", params("ImageUrl", null));
        Robolectric.buildActivity(DskyFBSharePhotoActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals("fail mImageUrl is null", answer(1));

        // Without the Facebook app, the photo share fails at once with its own message and a
        // toast.
        shadowOf(activity.getPackageManager()).deletePackage("com.facebook.katana");
        assertEquals("fail no facebookapp in phone", share("facebook_share_photo", params("ImageUrl", null)));
        assertEquals("手機沒有安裝facebook客戶端，無法分享圖片，請先安裝！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clears the request throttle, opens the invite screen from the started intent, types the
     * friend ids into the dialog's edit field, clicks the button and returns the next answer.
     */
    String invite(String message, String friends, int button) throws Exception {
        TestApp.resetThrottle("lastSendRequestTime");
        int before = heard.size();
        Skynet.openSendRequestView(activity, "facebook_invite", params("ContentTitle", "Help!", "ContentDescription", message), callBack());
        TestApp.idle();
        Robolectric.buildActivity(DskyFBInviteActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        shows("Help!", message);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(android.R.id.edit)).setText(friends);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        return answer(before);
    }

    @Test
    public void aGameRequestAnswersItsRecipients() throws Exception {
        // The positive button answers success with the typed ids as a list, so "1002, 1003"
        // becomes [1002, 1003]; the negative button answers fail with null.
        assertEquals("success [1002, 1003]", invite("Send me a life", "1002, 1003", AlertDialog.BUTTON_POSITIVE));
        assertEquals("fail null", invite("Send me a life", "1002", AlertDialog.BUTTON_NEGATIVE));
    }

    String friendList() throws Exception {
        int before = heard.size();
        Skynet.getFriendList(activity, "facebook_friendlist", callBack());
        return answer(before);
    }

    @Test
    public void theFriendListHoldsTheOtherFacebookPlayers() throws Exception {
        // Before a Facebook login the friend list fails with the plugin's not-logged-in message.
        assertEquals("fail plugin sdk has not login.", friendList());
        TestApp.facebookLogin(activity);
        // Three players exist; sns_players maps two Facebook tokens and one openid of another kind
        // to them, and only the two Facebook players come back as friends.
        for (String id : new String[] { "20001", "20002", "20003" }) {
            TestApp.player(id, "player " + id);
        }
        server.table("sns_players").put("fb:token-a", "20001");
        server.table("sns_players").put("fb:token-b", "20002");
        server.table("sns_players").put("wx:openid-c", "20003");

        String answer = friendList();
        assertTrue(answer, answer.startsWith("success "));
        // substring(8) skips the eight characters of "success " before the JSON is parsed.
        JSONArray friends = new JSONObject(answer.substring(8)).getJSONArray("friendlist");
        assertEquals(2, friends.length());
        for (int i = 0; i < 2; i++) {
            assertEquals("player 2000" + (i + 1), friends.getJSONObject(i).getString("username"));
        }
        // The first friend is another player, not the one logged in.
        assertTrue(!friends.getJSONObject(0).getString("openid").equals(SkynetCache.get().get("openid")));

        // With FB_TOKEN set to another player's token, or cleared, the list answers fail with
        // null; of the four calls, two reach sns/getFriendList.
        SkynetCache.get().put("FB_TOKEN", "token-a"); // another player's Facebook account
        assertEquals("fail null", friendList());
        SkynetCache.get().put("FB_TOKEN", null);
        assertEquals("fail null", friendList());
        assertEquals(2, server.count("sns/getFriendList"));
    }

    @Test
    public void unknownLabelsAnswerCode5() throws Exception {
        // isLogin is forced true, so what fails below is the label and not the login; each unknown
        // label answers fail 5, and the share does so at once.
        SkynetCache.get().put("isLogin", true);
        assertEquals("fail 5", share("twitter_share", params("Text", "hi")));
        Skynet.openSendRequestView(activity, "twitter_invite", params(), callBack());
        Skynet.getFriendList(activity, "twitter_friends", callBack());
        TestApp.idle();
        assertEquals("[fail 5, fail 5, fail 5]", heard.toString());
    }

    @Test
    public void aSecondShareOrRequestWithin2sIsDropped() throws Exception {
        // The second LINE share comes within 2 s of the first and is dropped; the request throttle
        // is cleared once, so the first invite starts its screen and the second is dropped.
        share("line_share", params("Text", "one"));
        Skynet.openShareView(activity, "line_share", params("Text", "two"), callBack());
        TestApp.resetThrottle("lastSendRequestTime");
        Skynet.openSendRequestView(activity, "facebook_invite", params("ContentDescription", "a life"), callBack());
        Skynet.openSendRequestView(activity, "facebook_invite", params("ContentDescription", "a life"), callBack());
        TestApp.idle();
        // The invite screen is never set up, so the first share's success is the only answer
        // heard.
        assertEquals("[success null]", heard.toString());
        // Intents are consumed newest first: the invite screen, then the chooser carrying "one",
        // then nothing.
        assertEquals(DskyFBInviteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("one", lineIntent().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** A game that gives no isFBAdv: Facebook's plugins load, and its login, share and request screens answer. */
    @Test
    public void facebookScreensAnswerWhenTheGameGivesNoFBAdv() throws Exception {
        // Clearing the skynet_cache preferences means nothing the first start stored there carries
        // into the second initialize.
        activity.getSharedPreferences("skynet_cache", 0).edit().clear().commit(); // a fresh install
        activity = TestApp.launch();
        SkynetSettings settings = TestApp.settings();
        // Without the isFBAdv key, initialize must still load the Facebook plugins, so the login,
        // the share and the invite all work.
        settings.getParams().remove("isFBAdv");
        Skynet.initialize(activity, settings);
        TestApp.facebookLogin(activity);
        share("facebook_share", link("https://yld.example/zone3"));
        TestApp.answerFacebook(activity, DskyFBShareActivity.class, AlertDialog.BUTTON_POSITIVE);
        assertEquals("success null", answer(0));
        assertEquals("success [1002]", invite("Send me a life", "1002", AlertDialog.BUTTON_POSITIVE));
    }
}
