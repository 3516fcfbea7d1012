/*
 * Drives a signed-in PalmDefaultImpl through its token paths. These are a direct refresh, a
 * refresh through the palm app's auth service with a given refresh token, and reads of login state
 * and remaining lifetime. They also cover state shared with an instance set to another process,
 * and the refresh triggered by the TIME_TICK broadcast. Every test starts from signedIn(), and
 * asynchronous answers are read through Answer.await().
 */
package com.transsion.palmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Looper;

import com.transsion.palmsdk.auth.PalmTokenSession;
import com.transsion.palmsdk.data.PalmAuthResult;
import com.transsion.palmsdk.data.PalmTokenInfo;

import org.json.JSONObject;
import org.junit.Test;

import standin.PalmApp;

/** Refreshing the token, the token state, and the background refresh. */
public class TokenTest extends PalmTestBase {

    @Test
    public void refreshTokenStoresAndAnswersANewToken() {
        PalmDefaultImpl palmID = signedIn();
        String old = palmID.getToken();
        Answer<String> refreshed = new Answer<>();
        palmID.refreshToken(refreshed);
        // await() waits for the callback; the new token must differ from the old one and be the
        // token the SDK now returns.
        String token = (String) refreshed.await().result;
        assertNotEquals(old, token);
        assertEquals(token, palmID.getToken());
        assertTrue(palmID.isLoggedIn());
    }

    @Test
    public void palmAppRefreshAnswersTokenInfoAndAnUnknownRefreshTokenClearsTheSession() throws Exception {
        PalmDefaultImpl palmID = signedIn();
        // The refresh token is read from the JSON the SDK keeps under config in palm_store, so the
        // palm-app path refreshes the same grant the SDK holds.
        String refresh = new JSONObject(app.getSharedPreferences("palm_store", Context.MODE_PRIVATE).getString("config", ""))
                .getString("refreshToken");
        Answer<PalmTokenInfo> viaPalmApp = new Answer<>();
        // Passing a refresh token sends the refresh through the palm app, which answers a full
        // token info; its access token has the three dot-separated parts the server issues and
        // differs from the SDK's current token.
        palmID.refreshToken(refresh, viaPalmApp);
        String access = ((PalmTokenInfo) viaPalmApp.await().result).access_token;
        assertTrue(access.split("\\.").length == 3 && !access.equals(palmID.getToken()));
        Answer<String> unknown = new Answer<>();
        // The server removes a refresh token when it is used, so the palm-app refresh above has
        // spent the stored one; this plain refresh gets 40055 and the session must be cleared.
        palmID.refreshToken(unknown);
        assertEquals(40055, unknown.await().code);
        assertFalse(palmID.isLoggedIn());

        // The palm app's service dies before it answers: a failure, and the connection is let go.
        ComponentName cn = new ComponentName("tech.palm.id", "tech.palm.id.AuthService");
        // The palm app's intent now binds to a plain Binder that does not implement the auth
        // service, so the request gets no answer and only the disconnect can end it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PalmApp.ACTION).setPackage("tech.palm.id"), cn, new Binder());
        Answer<PalmTokenInfo> died = new Answer<>();
        palmID.refreshToken(refresh, died);
        // Running the main looper delivers the bind, so the session appears among the bound
        // connections.
        shadowOf(Looper.getMainLooper()).idle();
        ServiceConnection session = shadowOf(app).getBoundServiceConnections().stream()
                .filter(c -> c instanceof PalmTokenSession).findFirst().get();
        // Simulates the service dying before it answers; the SDK must fail with 40102 and unbind
        // this session.
        session.onServiceDisconnected(cn);
        assertEquals(40102, died.await().code);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(session));
    }

    @Test
    public void tokenStateAndExpiryCountFromTheLastRefresh() {
        PalmDefaultImpl palmID = signedIn();
        assertTrue(palmID.isLoggedIn());
        assertTrue(palmID.getToken().length() > 20);
        long left = palmID.getTokenExpiredTs();
        // A fresh sign-in leaves about 7,200,000 ms (the server's default 7200 s lifetime); the
        // lower bound allows ten seconds for the test to run.
        assertTrue(left > 7_190_000 && left <= 7_200_000);
        SharedPreferences prefs = app.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        // Putting the refresh time one hour back must cut the remaining time to about 3,600,000
        // ms, so the expiry counts from key_refresh_time in AccountPrefs.
        prefs.edit().putLong("key_refresh_time", System.currentTimeMillis() - 3_600_000).commit();
        left = palmID.getTokenExpiredTs();
        assertTrue(left > 3_590_000 && left <= 3_600_000);
    }

    @Test
    public void anotherProcessAnswersAndSignsInThroughTheProvider() {
        PalmDefaultImpl main = signedIn();
        PalmAuthParam param = param();
        // A second instance with another process name must see the main instance's token, login
        // state and profile.
        param.setAppProcess("other.process");
        PalmDefaultImpl other = new PalmDefaultImpl(app, param);
        assertEquals(main.getToken(), other.getToken());
        assertTrue(other.isLoggedIn());
        assertEquals("Ann", other.getProfile().nickname);
        Answer<Boolean> logout = new Answer<>();
        // Logging out in the main instance must show up in the other one, and signing in from the
        // other one must show up in the main one.
        main.logout(logout);
        assertEquals(true, logout.await().result);
        assertFalse(other.isLoggedIn());
        Answer<Object> signIn = new Answer<>();
        other.authorize(app, signIn);
        String token = ((PalmAuthResult) signIn.await().result).getAccessToken();
        assertEquals(token, main.getToken());
        assertTrue(main.isLoggedIn());
    }

    @Test
    public void timeTickRefreshesOnlyATokenWithUnder30MinutesLeft() {
        // A 1200 s lifetime leaves 20 minutes, under the 30-minute threshold, so the first tick
        // must refresh. The new token gets 7200 s, so the second tick must not.
        server.accessLifetime = 1200;
        PalmDefaultImpl palmID = signedIn();
        String due = palmID.getToken();
        server.accessLifetime = 7200;
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        await(() -> !due.equals(palmID.getToken()));
        String fresh = palmID.getToken();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        settle();
        assertEquals(fresh, palmID.getToken());
        // Exactly one GET /client/token shows that the second tick sent no refresh.
        assertEquals(1, server.requests.stream().filter("GET /client/token"::equals).count());
    }
}
