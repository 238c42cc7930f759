/*
 * Stand-in: the relay server (auth server and the base URLs it hands out), which can't be had
 * here. HTTP on 127.0.0.1 and a free port, JSON both ways, the paths of RelayConstants.API. It
 * accepts only the tokens that the account stand-in had it issue, gives each account a user id
 * and base URLs at its own address, activates devices (a new did, kept with its registration id),
 * deactivates them, and answers cloud prepare for an activated device only.
 */
package standin;

import com.sec.android.sCloudRelayData.common.RelayConstants.API;
import com.sec.android.sCloudRelayData.common.RelayConstants.Key;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class RelayServerStandIn implements HttpHandler {

    // the server's own error codes
    public static final int INVALID_TOKEN = 4001;
    public static final int UNKNOWN_DEVICE = 4002;
    public static final int BAD_REQUEST = 4000;

    private final HttpServer server;
    private final Map<String, String> accountByToken = new ConcurrentHashMap<>();
    private final Map<String, String> userIdByAccount = new ConcurrentHashMap<>();
    private final Map<String, String> userIdByDid = new ConcurrentHashMap<>();
    private final Map<String, String> regIdByDid = new ConcurrentHashMap<>();

    public RelayServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A new token for the account: what the account stand-in hands the app. */
    public String issueToken(String account) {
        String token = UUID.randomUUID().toString();
        accountByToken.put(token, account);
        return token;
    }

    /** Every token issued so far stops being valid, as when they expire. */
    public void revokeTokens() {
        accountByToken.clear();
    }

    /** The registration id an activated device was activated with, or null. */
    public String registrationOf(String did) {
        return regIdByDid.get(did);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            Map<String, String> in = "POST".equals(exchange.getRequestMethod())
                    ? body(exchange) : query(exchange.getRequestURI().getRawQuery());
            String userId = userOf(in.get(Key.ACCESS_TOKEN));
            if (path.endsWith(API.VALIDATION) || path.endsWith(API.GET_USER_INFO)
                    || path.endsWith(API.ACTIVATE) || path.endsWith(API.CLOUD_PREPARE)) {
                if (userId == null) {
                    status = 401;
                    answer.put("rcode", INVALID_TOKEN);
                } else if (path.endsWith(API.GET_USER_INFO)) {
                    answer.put(Key.USER_ID, userId);
                    answer.put(Key.BASE_URL, url() + "/eu");
                    answer.put(Key.BASE_URL2, url() + "/eu1");
                } else if (path.endsWith(API.ACTIVATE)) {
                    String regId = in.get(Key.REG_ID);
                    if (!userId.equals(in.get(Key.USER_ID)) || regId == null || regId.isEmpty()) {
                        status = 400;
                        answer.put("rcode", BAD_REQUEST);
                    } else {
                        String did = UUID.randomUUID().toString().substring(0, 16);
                        userIdByDid.put(did, userId);
                        regIdByDid.put(did, regId);
                        answer.put(Key.DEVICEID, did);
                    }
                } else if (path.endsWith(API.CLOUD_PREPARE) && !userId.equals(userIdByDid.get(in.get(Key.DEVICEID)))) {
                    status = 404;
                    answer.put("rcode", UNKNOWN_DEVICE);
                }
            } else if (path.endsWith(API.DEACTIVATE)) {
                String did = in.get(Key.DEVICEID);
                if (did == null || in.get(Key.USER_ID) == null || !in.get(Key.USER_ID).equals(userIdByDid.get(did))) {
                    status = 404;
                    answer.put("rcode", UNKNOWN_DEVICE);
                } else {
                    userIdByDid.remove(did);
                    regIdByDid.remove(did);
                }
            } else {
                status = 404;
                answer.put("rcode", BAD_REQUEST);
            }
        } catch (Exception e) {
            status = 400;
            answer = new JSONObject(Map.of("rcode", BAD_REQUEST));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String userOf(String token) {
        String account = token == null ? null : accountByToken.get(token);
        if (account == null) {
            return null;
        }
        return userIdByAccount.computeIfAbsent(account, a -> "u" + Integer.toHexString(a.hashCode()));
    }

    private static Map<String, String> body(HttpExchange exchange) throws Exception {
        JSONObject json = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, String> in = new ConcurrentHashMap<>();
        for (String key : iterable(json)) {
            if (!json.isNull(key)) {
                in.put(key, json.getString(key));
            }
        }
        return in;
    }

    private static Iterable<String> iterable(JSONObject json) {
        return json::keys;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> in = new ConcurrentHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    in.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return in;
    }
}
