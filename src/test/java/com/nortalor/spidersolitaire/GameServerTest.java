/*
 * Tests, under Robolectric, how the app talks to its game servers: daily-challenge calls, game
 * requests with their time-out, and GCM and FCM token registration. Each test sends requests
 * through RequestHandler, AppActivity or RegistrationIntentService to HTTP servers on the loopback
 * address. It then waits with waitFor until the game calls recorded by game(), a preference flag,
 * a log count or the stored FCM token reach the expected state. game() keeps growing during a
 * test, so tests first note its size in from and compare only later entries.
 * ServerInteraction.serviceUrl is static and is repointed at silent or rejecting servers for
 * single cases.
 */
package com.nortalor.spidersolitaire;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.nortalor.common.MyConstants;
import com.nortalor.spidersolitaire.fcm.FCMService;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uses launch, game, waitFor, inRealTime and servers, which are not declared here and come through
 * AppTestBase.
 */
public class GameServerTest extends AppTestBase {

    /**
     * Launches AppActivity with a plain intent; the game calls that the launch itself makes are
     * why tests record game().size() after this.
     */
    private static void start() {
        launch(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class));
    }

    /**
     * Returns the game calls from index from to the current end, e.g. with 5 calls before sending
     * and 7 now, gameSince(5) holds the 2 new ones.
     */
    private static List<String> gameSince(int from) {
        return game().subList(from, game().size());
    }

    /** A 127.0.0.1 address where nothing listens. */
    private static String nowhere() throws Exception {
        // Port 0 lets the system pick a free port, and try-with-resources closes the socket before
        // the URL is used, so a connection to that port is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @Test
    public void dailyCallsReachTheGameUnderTheirNames() throws Exception {
        start();
        // Recorded after start so calls made by the launch are left out of the checks.
        int from = game().size();
        String url = servers.url(Servers.DAILY);
        // The unknown call name goes first; the two final counts show it made neither a server
        // request nor a game call.
        RequestHandler.sendRequestToServerForDaily("{\"call\":\"none\"}", "no_such_call", url);
        List<String> names = Arrays.asList(MyConstants.CALLNAME_REQUEST_DC_GAME_DATA, MyConstants.CALLNAME_DC_GAME_STATS,
                MyConstants.CALLNAME_UPDATE_DAILY_GAME_SCORE, MyConstants.CALLNAME_DC_GET_CALENDAR,
                MyConstants.CALLNAME_DC_GET_LEADERBOARD, MyConstants.CALLNAME_DC_GET_FB_LEADERBOARD,
                MyConstants.CALLNAME_DC_GET_USER_RANK, MyConstants.CALLNAME_DC_FETCH_DAILY_STATS);
        for (String name : names) {
            RequestHandler.sendRequestToServerForDaily("{\"call\":\"" + name + "\"}", name, url);
        }
        // Replies may arrive in any order, so the loop below checks membership and not list order.
        waitFor(() -> game().size() >= from + names.size());
        // Each expected call is the server's JSON reply, with its path and echoed request,
        // followed by the call name; the path's slashes arrive as \/.
        for (String name : names) {
            // The stand-in echoes the JSON it unzipped from the body.
            assertTrue(name, gameSince(from).contains("getResponseFromServerForDailyAndroid({\"errorCode\":0,\"path\":"
                    + "\"\\/SpiderSolitaireVc\\/DailyChallenge\",\"request\":{\"call\":\"" + name + "\"}}, " + name + ")"));
        }
        // The unknown name sent nothing.
        assertEquals(names.size(), servers.received.stream().filter(r -> r.startsWith(Servers.DAILY)).count());
        // Equal counts mean one game call per known name and nothing else, e.g. 8 names give
        // exactly 8 new calls.
        assertEquals(names.size(), gameSince(from).size());
    }

    @Test
    public void dailyServerErrorOrNoServerTellsTheGame() throws Exception {
        start();
        int from = game().size();
        // The game server answers 400 to a body that is no JSON object.
        RequestHandler.sendRequestToServerForDaily("[1]", MyConstants.CALLNAME_DC_GET_LEADERBOARD, servers.url(Servers.DAILY));
        // nowhere() yields a refused connection; like the 400 answer it must end in the daily
        // time-out call carrying the call name.
        RequestHandler.sendRequestToServerForDaily("{}", MyConstants.CALLNAME_DC_GET_USER_RANK, nowhere());
        waitFor(() -> game().size() >= from + 2);
        assertTrue(gameSince(from).containsAll(Arrays.asList(
                "serverIsNotResponseOnCurrentTimeForDailyAndroid(get_leaderboard)",
                "serverIsNotResponseOnCurrentTimeForDailyAndroid(get_user_rank)")));
    }

    @Test
    public void gameRequestReplyReachesTheGameAndEndsItsTimeOut() throws Exception {
        start();
        int from = game().size();
        // A game request under the name get_profile; its reply goes to getServerResponseString
        // rather than the daily callbacks.
        AppActivity.sendRequestToServer("{\"level\":3}", "get_profile");
        waitFor(() -> game().size() > from);
        // Past the time-out and the next frame (the traversal barrier holds posts until a frame).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppActivity.serverResponseTime + 100));
        // Exactly one entry proves the reply cancelled the time-out: idling past
        // serverResponseTime added no serverIsNotResponseOnCurrentTime call.
        assertEquals(Arrays.asList("getServerResponseString({\"errorCode\":0,\"path\":"
                + "\"\\/SpiderSolitaireVc\\/PlayerRecordClientInteraction\",\"request\":{\"level\":3}}, get_profile)"), gameSince(from));
    }

    @Test
    public void unansweredRequestsTimeOutUnderTheirOwnNames() throws Exception {
        start();
        int from = game().size();
        // Connections to it are made (backlog) but nothing ever answers.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Repoints the static service URL so the next requests hang on this socket's backlog.
            ServerInteraction.serviceUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            AppActivity.sendRequestToServer("{}", "first");
            AppActivity.sendRequestToServer("{}", "second");
            // The main looper moves in step with the real clock, as on a device, so the task's own time-out counts too.
            long sent = System.currentTimeMillis();
            // 100 ms before the deadline neither request has timed out yet.
            inRealTime(sent + AppActivity.serverResponseTime - 100);
            assertEquals(0, gameSince(from).size());
            // 200 ms past the deadline both have, each under its own name and in the order sent.
            inRealTime(sent + AppActivity.serverResponseTime + 200); // and a frame
            List<String> timeOuts = Arrays.asList("serverIsNotResponseOnCurrentTime(first)", "serverIsNotResponseOnCurrentTime(second)");
            assertEquals(timeOuts, gameSince(from));
            AppActivity.sendRequestToServer("{}", "register"); // has no time-out
            // Idling past serverResponseTime adds nothing, showing the register call is exempt
            // from the time-out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppActivity.serverResponseTime + 100));
            assertEquals(timeOuts, gameSince(from));
        }
        // Closing the socket ends the three requests (the cancelled two answer null).
        waitFor(() -> game().size() >= from + 5);
    }

    @Test
    public void gcmRegistrationIsSentWithItsChecksumAndTheAnswerRecorded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Gives the device an ANDROID_ID only when the app reads none, so the registration carries
        // a device id.
        if (AppActivity.getDeviceId_2() == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        }
        SharedPreferences details = app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        Intent intent = new Intent(app, RegistrationIntentService.class);
        // Calls onHandleIntent directly on a created service; the preference flag turns true once
        // the server accepts the registration.
        Robolectric.buildService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
        waitFor(() -> details.getBoolean(RegistrationIntentService.GCMID_REGISTER_ON_SERVER, false));

        // Asks InstanceID again with the same sender id and scope; the stored registration id must
        // equal that token.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(token, details.getString(RegistrationIntentService.PROPERTY_REG_ID, null));
        // Entries in servers.received are the path, a space, then the body; the first game-server
        // body starting with {"json" is the registration.
        String request = servers.received.stream().filter(r -> r.startsWith(Servers.GAME + " {\"json\"")).findFirst().get();
        // Skips the path and the space to parse the body alone.
        JSONObject sent = new JSONObject(request.substring(Servers.GAME.length() + 1));
        JSONObject json = new JSONObject(sent.getString("json"));
        assertEquals(MyConstants.CALL_NAME_UPDATE_GCM_ID, json.getString("callName"));
        assertEquals(token, json.getString("token"));
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), json.getString("deviceId"));
        // msd must be the lowercase hex SHA-1 of the UTF-8 json string exactly as sent: each of
        // the 20 digest bytes becomes two digits via %02x (e.g. 10 gives 0a), 40 characters in
        // all.
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(sent.getString("json").getBytes(StandardCharsets.UTF_8))) {
            sha1.append(String.format("%02x", b));
        }
        assertEquals(sha1.toString(), sent.getString("msd"));

        // A server that rejects the checksum answers errorCode -1.
        HttpServer rejecting = rejecting();
        try {
            // The flag is forced true right after the call; only the rejecting answer, handled
            // later on the main looper, turns it false.
            Robolectric.buildService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
            // The answer comes on the main looper: until then the flag stays as set here.
            details.edit().putBoolean(RegistrationIntentService.GCMID_REGISTER_ON_SERVER, true).apply();
            waitFor(() -> !details.getBoolean(RegistrationIntentService.GCMID_REGISTER_ON_SERVER, true));
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            rejecting.stop(0);
        }
    }

    /** A game server that answers errorCode -1. */
    private static HttpServer rejecting() throws Exception {
        // Binds a free loopback port; backlog 0 takes the system default.
        HttpServer rejecting = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path answers status 200 with the body {"errorCode":-1}; the length given matches
        // the bytes written, so the client reads the whole body.
        rejecting.createContext("/", exchange -> {
            byte[] reply = "{\"errorCode\":-1}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        rejecting.start();
        // Repoints game-server requests here; the caller must stop the server in a finally block.
        ServerInteraction.serviceUrl = "http://127.0.0.1:" + rejecting.getAddress().getPort() + "/";
        return rejecting;
    }

    @Test
    public void newFcmTokenIsSentAtStartAndClearedByTheAnswer() throws Exception {
        // Creating FCMService leaves a token where RequestHandler.getFCMToken reads it, which must
        // be non-empty before the activity starts.
        Robolectric.buildService(FCMService.class).create();
        String token = RequestHandler.getFCMToken();
        assertFalse(token.isEmpty());
        start();
        // Starting the activity sends the token, and an accepted answer empties it.
        waitFor(() -> RequestHandler.getFCMToken().isEmpty());
        // The sent request must carry the update-GCM-id call name together with that token.
        assertTrue(servers.received.stream().anyMatch(r -> r.contains(MyConstants.CALL_NAME_UPDATE_GCM_ID) && r.contains(token)));

        // A refused token stays, to be sent again at the next start.
        RequestHandler.setFCMToken(token);
        HttpServer rejecting = rejecting();
        try {
            // An answer adds an FCM log entry; counting entries first lets the wait detect that
            // answer before the token is checked.
            int answers = ShadowLog.getLogsForTag("FCM").size();
            RequestHandler.sendRegistrationToServer(token, RuntimeEnvironment.getApplication());
            waitFor(() -> ShadowLog.getLogsForTag("FCM").size() > answers);
            assertEquals(token, RequestHandler.getFCMToken());
        } finally {
            rejecting.stop(0);
        }
    }
}
