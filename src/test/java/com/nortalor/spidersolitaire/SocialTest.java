/*
 * Tests sharing from the game: images and text sent to WhatsApp or through the phone's chooser,
 * deep links and dynamic links carrying a game id, and Facebook login, friends, invites, life
 * requests and link shares. Each test resets the Facebook account through FacebookStandIn,
 * launches AppActivity and lets looper time pass with tick. Results are read from the chooser the
 * activity started, the SAMPLE and analytics log tags, toasts, game() calls and the links
 * FacebookStandIn records as shared.
 */
package com.nortalor.spidersolitaire;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.facebook.FacebookStandIn;
import com.nortalor.common.MyConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SocialTest extends AppTestBase {

    /**
     * Base deep link; a non-zero game id is appended as id%3D followed by the id.
     */
    private static final String LINK = "http://www.cardgames-studio.example/spidersolitaire?";

    @Before
    public void noFacebookAccount() {
        // Runs before each test so accounts, requests and shared links from another test do not
        // carry over.
        FacebookStandIn.reset();
    }

    /** Lets time pass: the promotion icon's frames hold other main looper messages back until then. */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static AppActivity start(String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class);
        // With data the launch mimics a tapped link: a VIEW intent carrying the URI.
        if (data != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
        }
        AppActivity activity = launch(intent);
        tick();
        return activity;
    }

    private static void install(AppActivity activity, SharingHelper.SHARE_WITH app) {
        PackageInfo info = new PackageInfo();
        // Installs the package the enum value names so the share checks find the app.
        info.packageName = app.getAppName();
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The intent inside the chooser the activity started last. */
    private static Intent shared(AppActivity activity) {
        // Takes the next started activity, so each call consumes one share; it must be a chooser
        // wrapping a SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // True when any item under the tag contains the text.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static String image() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4×4 PNG in the cache dir serves as the screenshot to share.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void sharesGoToWhatsAppAndThePhonesApps() throws Exception {
        AppActivity activity = start(null);
        install(activity, SharingHelper.SHARE_WITH.WHATS_APP);
        install(activity, SharingHelper.SHARE_WITH.FACEBOOK);
        String image = image();

        // Shares the image to WhatsApp; the stream must be the provider URI for the fixed
        // leaderboard file, and reading one byte proves it opens.
        Share.shareImageWhatsApp(image, 3, MyConstants.LEADERBOARD_SHARE, "Top score");
        Intent send = shared(activity);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("Top score\n" + MyConstants.SHARE_LINK_WHATSAPP, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.nortalor.spidersolitaire.provider/external_files/spider_solitaire_leaderboard.jpg",
                stream.toString());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertTrue(in.read() >= 0);
        }
        assertEquals(3, AppActivity.numberOfPostImage);

        // A WhatsApp message share carries only the message as text.
        Share.shareMessageAndSubjectWithWhatsapp("Subject", "Message", "");
        send = shared(activity);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("Message", send.getStringExtra(Intent.EXTRA_TEXT));

        Share.genericShareWithSubjectAndMessage("Subject", "Message", "");
        send = shared(activity);
        // The generic share names no package and carries subject and message.
        assertNull(send.getPackage());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Message", send.getStringExtra(Intent.EXTRA_TEXT));

        // The picture goes through the media store; other shares carry the generic link.
        Share.shareGameLinkWithPhoneApps(image, 0, 1, "Play");
        send = shared(activity);
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
        assertEquals("Play\n" + MyConstants.SHARE_LINK_GENERIC, send.getStringExtra(Intent.EXTRA_TEXT));
        // Without an image the share is plain text with a fixed subject and no link appended.
        Share.shareGameLinkWithPhoneApps("", 0, 60001, "Play");
        send = shared(activity);
        assertEquals("text/plain", send.getType());
        assertEquals("Try Spider Solitaire by Example Games!", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play", send.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(Share.isFacebookAppAvailableInPhone());
    }

    @Test
    public void withoutTheAppsNothingIsShared() throws Exception {
        AppActivity activity = start(null);
        // With neither WhatsApp nor Facebook installed each share shows a toast and starts no
        // activity.
        Share.shareImageWhatsApp(image(), 1, MyConstants.SCORE_SHARE, "Score");
        Share.shareMessageAndSubjectWithWhatsapp("Subject", "Message", "");
        assertEquals("Please Install Whatsapp", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(Share.isFacebookAppAvailableInPhone());
        assertEquals("Please install Facebook App", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepLinksCarryTheGameId() throws Exception {
        // The encoded id%3D42 in the launch link is logged as game id 42.
        start("http://www.cardgames-studio.example/spidersolitaire?id%3D42");
        assertTrue(logged("SAMPLE", "game id is :42"));

        String[] shortLink = new String[1];
        // The long link's link parameter is LINK plus id%3D7; the short link comes back later,
        // asynchronously, from the server's /s/ path.
        String longLink = DeepLink.buildDeepLink(7, "Join me", "", link -> shortLink[0] = link);
        assertEquals(LINK + "id%3D7", Uri.parse(longLink).getQueryParameter("link"));
        waitFor(() -> shortLink[0] != null);
        assertTrue(shortLink[0].startsWith(servers.url("/s/")));
        assertTrue(servers.received.toString().contains(longLink));
    }

    @Test
    public void gameIdZero() {
        // LINK without an id gives game id 0, and building with 0 returns LINK unchanged.
        start(LINK);
        assertTrue(logged("SAMPLE", "game id is :0"));
        String longLink = DeepLink.buildDeepLink(0, "", "", link -> { });
        assertEquals(LINK, Uri.parse(longLink).getQueryParameter("link"));
        // No launch link: no game id.
        ShadowLog.clear();
        start(null);
        assertFalse(logged("SAMPLE", "game id"));
    }

    @Test
    public void dynamicLinksAreSharedToFacebookWhatsAppOrThePhonesApps() throws Exception {
        FacebookStandIn.setAccount("99", "Ann Lee", "ann@example.org");
        AppActivity activity = start(null);
        install(activity, SharingHelper.SHARE_WITH.WHATS_APP);
        FacebookCallHandler.getSharedInstance().onClickLogin("");
        tick();

        // Tag 1015 shares the shortened link to Facebook.
        DeepLink.shareDynaminLink(1015, 7, "Subject", "Join me", "");
        waitFor(() -> !FacebookStandIn.shared().isEmpty());
        String shortLink = FacebookStandIn.shared().get(0);
        assertTrue(shortLink.startsWith(servers.url("/s/")));

        // Tag 1016 targets WhatsApp and 1017 the chooser with no package; both reuse the short
        // link, after the message and a space and newline.
        for (int tag : new int[]{1016, 1017}) {
            DeepLink.shareDynaminLink(tag, 7, "Subject", "Join me", "");
            // Waits because the chooser starts only once the link is shortened.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent send = shared(activity);
            assertEquals(tag == 1016 ? "com.whatsapp" : null, send.getPackage());
            assertEquals("Join me \n" + shortLink, send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void facebookLoginFriendsInvitesRequestsAndLinkShare() {
        // The account has friends 11 and 22.
        FacebookStandIn.setAccount("99", "Ann Lee", "ann@example.org", "11", "22");
        start(null);
        FacebookCallHandler facebook = FacebookCallHandler.getSharedInstance();

        facebook.onClickLogin("");
        tick();
        // The login callback starts with the user id and carries the first name.
        assertTrue(game().get(0), game().get(0).startsWith("loginCallback(99, ") && game().get(0).contains(", Ann, "));

        facebook.getUserFacebookData(1);
        tick();
        // Friends data lists the friend ids, then the user's own, and the friend count, 2.
        assertTrue(game().contains("getUserFbFriendsDataCallBack(99, ann@example.org, Ann, 11,22,99, 2)"));
        facebook.getUserFacebookData(1); // answered from the friends already fetched
        tick();
        assertEquals(2, game().stream().filter(c -> c.equals("getUserFbFriendsDataCallBack(99, ann@example.org, Ann, 11,22,99, 2)")).count());

        facebook.onClickAppInviteButton("");
        // With the user signed in the invite leaves no pending action.
        assertEquals(FacebookCallHandler.PendingAction.NONE, facebook.getPendingAction());

        facebook.lifeRequestForFbFreinds("");
        // A life request sends the friends' ids to the game.
        assertTrue(game().contains("getShareGameObject(11,22)"));

        // typeOfShareString becomes the analytics action of the share.
        AppActivity.typeOfShareString = "level";
        facebook.sharingGameLinkOnFaceBook("1", 100, 0, "");
        assertEquals(MyConstants.SHARE_LINK_FB, FacebookStandIn.shared().get(0));
        assertTrue(logged("analytics", "category=Facebook, action=level, label=Success"));
        assertTrue(game().contains("callToCocos2dxOnFBGameLinkShareSuccess()"));
    }

    @Test
    public void lifeRequestsInTheLaunchLinkAreDeleted() {
        FacebookStandIn.setAccount("99", "Ann Lee", "ann@example.org");
        FacebookStandIn.addAppRequest("12");
        FacebookStandIn.addAppRequest("34");
        start(null);
        FacebookCallHandler.getSharedInstance().onClickLogin("");
        tick();
        // Launching with request_ids removes both listed app requests.
        start("https://apps.example/spidersolitaire?request_ids=12,34");
        assertTrue(FacebookStandIn.appRequests().isEmpty());
    }

    @Test
    public void cancelledLoginNoFriendsAndNoSignIn() {
        start(null);
        FacebookCallHandler facebook = FacebookCallHandler.getSharedInstance();
        // A link share with nobody signed in fails: analytics only.
        facebook.sharingGameLinkOnFaceBook("1", 100, 0, "");
        assertTrue(logged("analytics", "label=Failed"));
        // No account: the login is cancelled, with a toast only while an action waits.
        facebook.onClickLogin("");
        assertNull(ShadowToast.getLatestToast());
        facebook.setPendingAction(FacebookCallHandler.PendingAction.INVITE_FRIENDS);
        facebook.onClickLogin("");
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        // A cancelled login makes no game call.
        assertTrue(game().isEmpty());

        // An account without friends: empty friends data and no game request.
        FacebookStandIn.setAccount("99", "Ann Lee", "ann@example.org");
        facebook.onClickLogin("");
        tick();
        facebook.getUserFacebookData(1);
        tick();
        // An account without friends gives an empty id list and count 0.
        assertTrue(game().contains("getUserFbFriendsDataCallBack(99, ann@example.org, Ann, , 0)"));
        facebook.lifeRequestForFbFreinds("");
        assertFalse(game().toString().contains("getShareGameObject"));
    }
}
