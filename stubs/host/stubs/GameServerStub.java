/*
 * Stand-in for the game server: a small HTTP server on 127.0.0.1:18765 (the example manifest's
 * FN_CGI_PREFIX) that answers the SDK's /box/... posts from what they carry, and keeps every
 * request (path and form fields) for a run to read. See README, "Stand-ins".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GameServerStub {

    public static final int PORT = 18765;
    private static final List<String> BANNED_WORDS = Arrays.asList("cheat", "scam", "hack");

    public static class Request {
        public final String path;
        public final Map<String, String> fields;

        Request(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return path + " " + fields;
        }
    }

    private static HttpServer server;
    private static final List<Request> requests = new ArrayList<>();
    /** fn_device_id by device (guid, else drmid); a device is new until it has one. */
    private static final Map<String, String> devices = new HashMap<>();
    /** fn_uid by device and login type. */
    private static final Map<String, String> users = new HashMap<>();

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/box/", GameServerStub::handle);
        server.start();
    }

    /** Every request received so far, oldest first. */
    public static List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void clear() {
        synchronized (requests) {
            requests.clear();
        }
    }

    /**
     * Waits up to 20 s for a request to path whose fields hold the given key/value pairs, and
     * returns it; null if none came.
     */
    public static Request await(String path, String... keyValues) throws InterruptedException {
        // Counted in waits: Robolectric's clock, which System.currentTimeMillis reads here, stands
        // still.
        synchronized (requests) {
            for (int waits = 0; waits <= 200; waits++) {
                for (Request r : requests) {
                    if (r.path.equals(path) && matches(r.fields, keyValues)) {
                        return r;
                    }
                }
                requests.wait(100);
            }
            return null;
        }
    }

    private static boolean matches(Map<String, String> fields, String... keyValues) {
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (!keyValues[i + 1].equals(fields.get(keyValues[i]))) {
                return false;
            }
        }
        return true;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] body;
        try {
            body = answer(path.substring("/box".length()), fields).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        // Kept once answered: the SDK may still be reading the answer when a run sees it.
        synchronized (requests) {
            requests.add(new Request(path, fields));
            requests.notifyAll();
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static synchronized JSONObject answer(String path, Map<String, String> fields) throws JSONException {
        JSONObject json = new JSONObject().put("ret", 0);
        String device = fields.containsKey("guid") ? fields.get("guid") : fields.get("drmid");
        switch (path) {
            case "/app/account": {
                boolean isNew = !devices.containsKey(device);
                if (isNew) {
                    devices.put(device, "fnd-" + UUID.randomUUID());
                }
                json.put("data", new JSONObject()
                        .put("is_new", isNew)
                        .put("fn_device_id", devices.get(device))
                        .put("account_token", "tok-" + UUID.randomUUID())
                        .put("is_reported_openid", false)
                        .put("privacy_checked", true)
                        .put("adjust_info", new JSONObject().put("purchase", "adj-purchase").put("register", "adj-register"))
                        .put("cs_gh_id", "gh_cs").put("forum_gh_id", "gh_forum")
                        .put("qq_group_num", "10000").put("qq_group_url", "http://127.0.0.1/qq")
                        .put("mandatory_update_version", "1.0.0").put("update_url", "http://127.0.0.1/update")
                        .put("release_note", "").put("push_title", "").put("push_text", "")
                        .put("app_forum_switch", false)
                        .put("is_real_named", false).put("need_real_name", true).put("can_login", true)
                        .put("cutdown", 3600).put("fcm", 1).put("minor_level", 0));
                break;
            }
            case "/app/login": {
                String type = fields.get("login_type");
                String key = device + "/" + type;
                boolean isNewUser = !users.containsKey(key);
                if (isNewUser) {
                    users.put(key, String.valueOf(100000 + users.size()));
                }
                String uid = users.get(key);
                JSONObject data = new JSONObject()
                        .put("fn_uid", uid).put("login_type", Integer.parseInt(type)).put("is_new_user", isNewUser)
                        .put("fn_deviceid", devices.getOrDefault(device, ""))
                        .put("nickname", "player" + uid).put("headimgurl", "").put("channel_id", String.valueOf(fields.get("ads")))
                        .put("plat_deviceid", device).put("plat_id", "fn").put("openid", "").put("union_id", "").put("mini_openid", "")
                        .put("login_at", System.currentTimeMillis() / 1000).put("is_new", isNewUser)
                        .put("is_bind_tel", "4".equals(type)).put("is_bind_wx", "2".equals(type))
                        .put("is_real_named", false).put("register_ttl", 86400);
                if ("4".equals(type)) {
                    data.put("refresh_token", "rt-" + UUID.randomUUID()).put("refresh_token_expired_at", System.currentTimeMillis() / 1000 + 30 * 86400);
                }
                json.put("data", data);
                break;
            }
            case "/app/msgSecCheck": {
                String content = String.valueOf(fields.get("content")).toLowerCase();
                for (String word : BANNED_WORDS) {
                    if (content.contains(word)) {
                        json.put("ret", 87014);
                    }
                }
                break;
            }
            case "/app/vcode":
                if (fields.get("phone") == null || fields.get("phone").isEmpty()) {
                    json.put("ret", 40001);
                }
                break;
            case "/rfm/list":
                json.put("data", new JSONArray().put(new JSONObject()
                        .put("role_id", fields.get("role_id")).put("lvl", fields.get("lvl"))));
                break;
            default:
                break;
        }
        return json;
    }
}
