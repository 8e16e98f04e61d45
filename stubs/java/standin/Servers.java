/*
 * Stand-in for the servers the game talks to, for this project's runs and tests, on 127.0.0.1:
 * the game server (the daily-challenge calls reach it by URL too), the notification server and the
 * short-links service. Plain Java; the start example and the tests point the settings at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class Servers {
    public static final String GAME = "/SpiderSolitaireVc/PlayerRecordClientInteraction";
    public static final String DAILY = "/SpiderSolitaireVc/DailyChallenge";
    public static final String NOTIFICATIONS = "/NotificationService/";
    public static final String SHORT_LINKS = "/v1/shortLinks";

    /** Every request received, as "path body" (the query for the notification server). */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** What the notification server answers for each call name (time, popup, notification). */
    public final Map<String, HashMap<String, String>> campaigns = new ConcurrentHashMap<>();
    private final HttpServer server;

    public Servers() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/SpiderSolitaireVc/", this::game);
        server.createContext(NOTIFICATIONS, this::notification);
        server.createContext(SHORT_LINKS, this::shortLinks);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A registration ({"json", "msd"}) is accepted when msd is the SHA-1 of json; any other JSON
     * request is answered with what the server read from it; a body that is no JSON object gets 400.
     */
    private void game(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        try {
            JSONObject request = new JSONObject(body);
            JSONObject reply = new JSONObject();
            if (request.has("msd")) {
                boolean valid = sha1(request.getString("json")).equals(request.getString("msd"));
                reply.put("errorCode", valid ? 0 : -1);
            } else {
                reply.put("errorCode", 0).put("path", exchange.getRequestURI().getPath()).put("request", request);
            }
            answer(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            answer(exchange, 400, ("{\"error\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers a Java-serialized HashMap<String, String>: the campaign for the call name, or none. */
    private void notification(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        received.add(exchange.getRequestURI().getPath() + " " + query);
        String callName = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("callName=")) {
                callName = URLDecoder.decode(pair.substring(9), "UTF-8");
            }
        }
        HashMap<String, String> map = campaigns.get(callName);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(map == null ? new HashMap<String, String>() : new HashMap<>(map));
        }
        answer(exchange, 200, bytes.toByteArray());
    }

    /** {"longDynamicLink": link} gets {"shortLink": ...} named after the link's SHA-1. */
    private void shortLinks(HttpExchange exchange) throws IOException {
        try {
            String link = new JSONObject(body(exchange)).getString("longDynamicLink");
            String reply = new JSONObject().put("shortLink", url("/s/" + sha1(link).substring(0, 10))).toString();
            answer(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            answer(exchange, 400, "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        received.add(exchange.getRequestURI().getPath() + " " + body);
        return body;
    }

    private static void answer(HttpExchange exchange, int status, byte[] reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
