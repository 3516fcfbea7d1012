package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the account server behind https://account.example: a plain loopback HTTP server
 * for one user, not the real service.
 */
public class AccountServer {
    private static final String KEY = "gslb.https://account.example";
    private static final String CALLBACK = "https://callback.example/?";

    public volatile String nickName = "Ann";
    public volatile String userName = "ann";
    public volatile String avatarUrl = "https://img.example/ann.png";
    public volatile long lastPhoneVerify;
    public volatile int accessLifetime = 7200;
    public volatile boolean palmConfig = true;
    /** When set, /oauth/authorize answers this page with 200 instead of the redirect. */
    public volatile String authorizePage;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** access token -> {client, exp}; refresh token -> client; auth code -> client. */
    private final Map<String, Object[]> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private volatile long lastIssue;
    private HttpServer http;

    public static AccountServer start() throws IOException {
        AccountServer s = new AccountServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        System.setProperty(KEY, "http://127.0.0.1:" + s.http.getAddress().getPort());
        return s;
    }

    public void stop() {
        http.stop(0);
        System.clearProperty(KEY);
    }

    public String openId(String clientId) {
        return "oid_" + Integer.toHexString((clientId + userName).hashCode());
    }

    public String issueTokens(String clientId) {
        lastIssue = System.currentTimeMillis();
        long iat = lastIssue / 1000, exp = iat + accessLifetime;
        String access = b64("{\"alg\":\"none\"}") + "."
                + b64(json("sub", userName, "cid", clientId, "iat", iat, "exp", exp)) + "." + random();
        String refresh = random();
        accessTokens.put(access, new Object[]{clientId, exp});
        refreshTokens.put(refresh, clientId);
        return json("access_token", access, "refresh_token", refresh, "open_id", openId(clientId),
                "expires_in", accessLifetime);
    }

    /** The old refresh token stops working; null when unknown. */
    public String refresh(String refreshToken) {
        String clientId = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        return clientId == null ? null : issueTokens(clientId);
    }

    public String profileJson(String clientId) {
        return json("nickName", nickName, "userName", userName, "avatarUrl", avatarUrl, "openId", openId(clientId));
    }

    private String clientOf(String authorization) {
        Object[] grant = authorization == null || !authorization.startsWith("Bearer ") ? null
                : accessTokens.get(authorization.substring(7));
        return grant != null && (long) grant[1] > System.currentTimeMillis() / 1000 ? (String) grant[0] : null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        requests.add(method + " " + path);
        boolean post = "POST".equals(method);
        Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
        if (post) {
            form.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String client = clientOf(ex.getRequestHeaders().getFirst("Authorization"));
        int status = 200;
        String body = null;
        try {
            if (path.equals("/client/token") && !post) {
                String grant = form.get("grant_type"), code = form.get("code");
                String codeClient = code == null ? null : codes.remove(code);
                body = "refresh_token".equals(grant) ? refresh(form.get("refresh_token"))
                        : "authorization_code".equals(grant) && codeClient != null ? issueTokens(codeClient) : null;
                if (body == null) {
                    status = 400;
                    body = json("code", 40055, "message", "invalid grant");
                }
            } else if (authorizePage != null && path.equals("/oauth/authorize")) {
                body = authorizePage;
            } else if (path.equals("/oauth/authorize") && !post || path.equals("/oauth/authorize_confirm") && post) {
                String target = form.get("client_id"), location = CALLBACK + "errorCode=40055&error_description=token%20invalid";
                if (client != null && target != null) {
                    String code = random();
                    codes.put(code, target);
                    location = CALLBACK + "code=" + code + "&state=" + URLEncoder.encode(form.getOrDefault("state", ""),
                            StandardCharsets.UTF_8) + "&open_id=" + openId(target);
                }
                ex.getResponseHeaders().set("Location", location);
                status = 302;
            } else if (path.equals("/app/cloud/config") && post) {
                JSONArray configs = new JSONArray().put(new JSONObject().put("type", 1)
                        .put("configMap", new JSONObject().put("server_time", System.currentTimeMillis())));
                if (palmConfig) {
                    configs.put(new JSONObject().put("type", 17).put("configMap", new JSONObject()
                            .put("tech.palm.id", "intent.action.PALM_ACCOUNT_AUTH")
                            .put("com.rlk.mi", "intent.action.PALM_ACCOUNT_AUTH")));
                }
                body = new JSONObject().put("cloudClientConfigs", configs).toString();
            } else if (path.equals("/sdk/verification/last-phone-verify") && !post) {
                status = 405;
            } else if (!path.startsWith("/openapi/") && !path.equals("/sdk/account/login-type")
                    && !path.equals("/sdk/verification/last-phone-verify")) {
                status = 404;
            } else if (client == null) {
                status = 401;
                body = json("code", 401401, "message", "token invalid");
            } else if (path.equals("/openapi/user/get-profile")) {
                body = profileJson(client);
            } else if (path.startsWith("/openapi/")) {
                body = json("path", path, "openId", openId(client), "params", new JSONObject(form));
            } else if (path.equals("/sdk/account/login-type")) {
                body = json("loginType", "palm_id", "loginTime", lastIssue);
            } else {
                body = lastPhoneVerify == 0 ? "{}" : json("lastVerifyTime", lastPhoneVerify);
            }
        } catch (JSONException e) {
            status = 500;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String json(Object... kv) {
        try {
            JSONObject obj = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) {
                obj.put((String) kv[i], kv[i + 1]);
            }
            return obj.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
