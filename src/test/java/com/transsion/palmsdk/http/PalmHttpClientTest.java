/*
 * Calls PalmHttpClient's public methods against the server. It gets an auth code for another app
 * with a valid and a bad bearer token, trades the code for tokens and refreshes them, calls the
 * open API by GET and by POST, fetches the cloud config and builds full URLs. Call joins Answer
 * with PalmHttpCallback so each asynchronous result can be awaited.
 */
package com.transsion.palmsdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.PalmTestBase;
import com.transsion.palmsdk.data.PalmTokenInfo;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;

/** PalmHttpClient's public calls against the account server. */
public class PalmHttpClientTest extends PalmTestBase {
    private final PalmHttpClient client = PalmHttpClient.getInstance();

    @Test
    public void authCodesComeFromTheRedirectAndTradeForTokens() throws Exception {
        // issueTokens registers the access token on the server directly, so the client is
        // exercised without any sign-in.
        String token = new JSONObject(server.issueTokens("x")).getString("access_token");
        Map<String, Object> form = Map.of("client_id", "other-app", "state", "s1");
        Call<String> get = new Call<>(), confirm = new Call<>(), badGet = new Call<>(), badConfirm = new Call<>();
        client.getAuthCode(Map.of("Authorization", "Bearer " + token), form, get);
        client.getAuthCodeConfirm(Map.of("Authorization", "Bearer " + token), form, confirm);
        client.getAuthCode(Map.of("Authorization", "Bearer bad"), form, badGet);
        client.getAuthCodeConfirm(Map.of("Authorization", "Bearer bad"), form, badConfirm);
        // The server answers with a 302 to a callback URL; the client's result is JSON holding the
        // code, state and open_id taken from that redirect.
        JSONObject code = new JSONObject((String) get.await().result);
        assertEquals("s1", code.getString("state"));
        assertEquals(server.openId("other-app"), code.getString("open_id"));
        assertEquals("s1", new JSONObject((String) confirm.await().result).getString("state"));
        assertTrue(server.requests.contains("POST /oauth/authorize_confirm"));
        for (Call<String> bad : List.of(badGet, badConfirm)) {
            // For an unknown bearer token the redirect carries errorCode=40055 and
            // error_description "token invalid", which the client reports as the failure code and
            // message.
            assertEquals(40055, bad.await().code);
            assertEquals("token invalid", bad.message);
        }

        Call<String> access = new Call<>();
        // The auth code can be used once, because the server removes it when it issues tokens for
        // it.
        client.getAccessToken(Map.of("grant_type", "authorization_code", "code", code.getString("code")), access);
        String refresh = new JSONObject((String) access.await().result).getString("refresh_token");
        Call<PalmTokenInfo> refreshed = new Call<>(), reused = new Call<>();
        client.refreshToken(Map.of("grant_type", "refresh_token", "refresh_token", refresh), refreshed);
        assertTrue(((PalmTokenInfo) refreshed.await().result).access_token.length() > 20);
        // The server dropped this refresh token on its first use, so the second refresh is refused
        // with 40055.
        client.refreshToken(Map.of("grant_type", "refresh_token", "refresh_token", refresh), reused);
        assertEquals(40055, reused.await().code);
        assertEquals("token expired", reused.message);
    }

    @Test
    public void openApiConfigAndUrls() throws Exception {
        String token = new JSONObject(server.issueTokens("x")).getString("access_token");
        Call<String> get = new Call<>(), post = new Call<>();
        // A null form gives a GET and a form gives a POST, as the logged requests confirm; the
        // server echoes back the caller's open id and the form.
        client.callOpenApi("/openapi/a", Map.of("Authorization", "Bearer " + token), null, get);
        client.callOpenApi("/openapi/b", Map.of("Authorization", "Bearer " + token), Map.of("k", "v"), post);
        assertEquals(server.openId("x"), new JSONObject((String) get.await().result).getString("openId"));
        assertEquals("v", new JSONObject((String) post.await().result).getJSONObject("params").getString("k"));
        assertTrue(server.requests.contains("GET /openapi/a") && server.requests.contains("POST /openapi/b"));
        // getPalmAppConfig returns the response body directly instead of through a callback.
        assertTrue(client.getPalmAppConfig(Map.of(), Map.of("sdkVersion", "1")).contains("cloudClientConfigs"));

        String base = System.getProperty("gslb.https://account.example");
        // The base URL comes from the gslb property the server sets, and the space in the value is
        // form-encoded as +.
        assertEquals(base + "/p?k=a+b", client.getFullUrl("/p", Map.of("k", "a b")));
        int mode = PalmConstants.SERVER_MODE;
        try {
            // SERVER_MODE 1 selects the dev host; the finally block restores the static so later
            // tests run in the mode they expect.
            PalmConstants.SERVER_MODE = 1;
            assertEquals("https://dev-account.example/p", client.getFullUrl("/p", null));
        } finally {
            PalmConstants.SERVER_MODE = mode;
        }
    }

    /**
     * One object serves as both the awaitable Answer and the client's callback type.
     */
    private static class Call<T> extends Answer<T> implements PalmHttpCallback<T> {
    }
}
