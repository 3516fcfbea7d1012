/*
 * Tests authorize in its forms: interactive sign-in through the palm app with its failures and
 * cancel, handing the result to an intent activity instead, silent sign-in, and authorizing
 * another app id. auth makes one authorize call and waits for its answer.
 */
package com.transsion.palmsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.transsion.palmsdk.data.PalmAuthResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

import standin.AccountServer;
import standin.PalmApp;

/** Sign-in through the palm app, silent sign-in, authorizing another app id. */
public class SignInTest extends PalmTestBase {

    private Answer<Object> auth(PalmID id, boolean silent) {
        Answer<Object> a = new Answer<>();
        id.authorize(app, silent, a);
        return a.await();
    }

    @Test
    public void signInThroughThePalmAppStoresTheSession() {
        installPalmApp();
        PalmDefaultImpl id = start(param());
        List<Boolean> logged = new CopyOnWriteArrayList<>();
        id.addLoggedListener(logged::add);
        // A sign-in stores the token, openId and profile. It tells logged listeners exactly once,
        // with true.
        PalmAuthResult r = (PalmAuthResult) auth(id, false).result;
        assertTrue(r.getAccessToken().length() > 20);
        assertEquals(r.getAccessToken(), id.getToken());
        assertEquals(server.openId("test-app"), r.getOpenid());
        assertTrue(id.isLoggedIn());
        assertEquals("Ann", id.getProfile().nickname);
        assertEquals("ann", id.getProfile().username);
        assertEquals(server.avatarUrl, id.getProfile().avatarUrl);
        assertEquals(List.of(true), logged);
    }

    @Test
    public void signInBranchesAndErrors() {
        PalmApp palm = installPalmApp();
        PalmDefaultImpl id = start(param());
        // failNext and cancelNext each affect only the next palm app answer. The code and message
        // pass through unchanged, and neither case signs in.
        palm.failNext(40110, "denied");
        Answer<Object> a = auth(id, false);
        assertEquals(40110, a.code);
        assertEquals("denied", a.message);
        palm.cancelNext();
        assertTrue(auth(id, false).cancelled);
        assertFalse(id.isLoggedIn());

        String token = ((PalmAuthResult) auth(id, false).result).getAccessToken();
        // Once signed in, authorize answers before the call returns, with the stored token and
        // nickname. The queued palm app failure does not reach this answer.
        palm.failNext(1, "palm app asked");
        a = new Answer<>();
        id.authorize(app, a);
        assertTrue(a.done);
        assertEquals(token, ((PalmAuthResult) a.result).getAccessToken());
        assertEquals("Ann", ((PalmAuthResult) a.result).getNickName());

        // With no network, authorize fails with 40103 even though a session exists.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        a = new Answer<>();
        id.authorize(app, a);
        assertEquals(40103, a.code);
    }

    @Test
    public void withAnIntentActivityTheSignInStartsItInstead() throws Exception {
        installPalmApp();
        PalmAuthParam p = param();
        // With an intent activity set, the token and user are sent to that activity as JSON
        // extras. The listener is never answered, and settle confirms nothing arrives later.
        p.setIntentActivity("some.Activity");
        PalmDefaultImpl id = start(p);
        Answer<Object> a = new Answer<>();
        id.authorize(app, a);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("some.Activity", started.getComponent().getClassName());
        JSONObject token = new JSONObject(started.getStringExtra("token_info"));
        assertEquals(id.getToken(), token.getString("access_token"));
        assertEquals(server.openId("test-app"), token.getString("open_id"));
        assertEquals("Ann", new JSONObject(started.getStringExtra("user_info")).getString("nickName"));
        settle();
        assertFalse(a.done);
    }

    @Test
    public void silentSignIn() {
        PalmApp palm = installPalmApp();
        PalmDefaultImpl id = start(param());
        // A silent sign-in fails with 40105 while the palm app is signed out, and succeeds once it
        // is signed in.
        palm.signedIn = false;
        assertEquals(40105, auth(id, true).code);
        palm.signedIn = true;
        assertTrue(auth(id, true).result instanceof PalmAuthResult);
        assertTrue(id.isLoggedIn());

        Answer<Boolean> out = new Answer<>();
        id.logout(out);
        out.await();
        assertEquals(30000, auth(id, true).code);
        PalmApp.install(app, server, "1.0.2.04");
        assertEquals(40102, auth(id, true).code);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void authorizeAnotherAppId() throws Exception {
        PalmAuthParam other = new PalmAuthParam();
        other.setAppid("other-app");
        other.setScopes("profile");
        installPalmApp();
        PalmDefaultImpl id = start(param());
        Answer<Object> a = new Answer<>();
        // Authorizing another app id fails with 40105 before this SDK signs in. After sign-in it
        // returns an auth code and that app's openId.
        id.authorize(other, a);
        assertEquals(40105, a.await().code);

        auth(id, false);
        a = new Answer<>();
        id.authorize(other, a);
        PalmAuthResult r = (PalmAuthResult) a.await().result;
        assertFalse(r.getAuthCode().isEmpty());
        assertEquals(server.openId("other-app"), r.getOpenid());
        // When the server's authorize page returns this HTML instead, the call fails with 40104.
        server.authorizePage = "<html>sign in</html>";
        a = new Answer<>();
        id.authorize(other, a);
        assertEquals(40104, a.await().code);

        // Against a freshly started server, the same call fails with 40055.
        server.stop();
        server = AccountServer.start();
        a = new Answer<>();
        id.authorize(other, a);
        assertEquals(40055, a.await().code);
    }
}
