/*
 * Tests three calls that a signed-in SDK answers through listeners: the open API passthrough, the
 * login record and the last phone verify time. Each test waits on an Answer and then checks what
 * the account server received or sent back.
 */
package com.transsion.palmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The open API, the login record and the last verify time. */
public class ApiTest extends PalmTestBase {

    @Test
    public void callOpenApiAnswersTheServerBodyByGetOrPostWithParams() throws Exception {
        PalmDefaultImpl palmID = signedIn();
        Answer<String> get = new Answer<>();
        // The server echoes the path and the caller's openId in its body, so this one GET checks
        // both the routing and whose token was sent.
        palmID.callOpenApi("/openapi/user/points", palmID.getToken(), get);
        JSONObject body = new JSONObject((String) get.await().result);
        assertEquals("/openapi/user/points", body.getString("path"));
        assertEquals(server.openId("test-app"), body.getString("openId"));
        Answer<String> post = new Answer<>();
        // The value contains &, = and +, which form encoding must escape. Reading it back
        // unchanged from the echoed params shows it survived the round trip.
        palmID.callOpenApi("/openapi/user/points", palmID.getToken(), Map.of("season", "winter & spring=1+1"), post);
        assertEquals("winter & spring=1+1", new JSONObject((String) post.await().result).getJSONObject("params").getString("season"));
        assertTrue(server.requests.containsAll(List.of("GET /openapi/user/points", "POST /openapi/user/points")));
    }

    @Test
    public void callOpenApiFailsOnMissingArgumentsAndPassesServerErrors() {
        PalmDefaultImpl palmID = start(param());
        Answer<String> noPath = new Answer<>(), noToken = new Answer<>(), badToken = new Answer<>();
        // An empty path and a null token both fail with 40101. A token the server rejects instead
        // gives the server's own code and message.
        palmID.callOpenApi("", "token", noPath);
        palmID.callOpenApi("/openapi/user/points", null, noToken);
        palmID.callOpenApi("/openapi/user/points", "bad", badToken);
        assertEquals(40101, noPath.await().code);
        assertEquals(40101, noToken.await().code);
        assertEquals(401401, badToken.await().code);
        assertEquals("token invalid", badToken.message);
    }

    @Test
    public void getLoginRecordAnswersTheLoginType() {
        PalmDefaultImpl palmID = signedIn();
        Answer<PalmID.LoginRecord> record = new Answer<>();
        palmID.getLoginRecord(record);
        PalmID.LoginRecord result = (PalmID.LoginRecord) record.await().result;
        assertEquals("palm_id", result.loginType);
        assertTrue(result.loginTime > 0);
    }

    @Test
    public void getLastVerifyTimeAnswersTheServerTimeOrZero() {
        PalmDefaultImpl palmID = signedIn();
        server.lastPhoneVerify = 1765000000000L;
        Answer<Long> verified = new Answer<>(), missing = new Answer<>();
        palmID.getLastVerifyTime(verified);
        assertEquals(1765000000000L, verified.await().result);
        // A stored time of 0 still comes back as a successful answer of 0L, not as a failure.
        server.lastPhoneVerify = 0;
        palmID.getLastVerifyTime(missing);
        assertEquals(0L, missing.await().result);
    }
}
