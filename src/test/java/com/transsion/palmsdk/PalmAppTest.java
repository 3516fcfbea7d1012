/*
 * Tests how the SDK works with the installed palm app: listening to its status, the OS login
 * state, the palm app screens it opens, status and token sessions built directly, and the
 * broadcast receiver. Status records each status answer as text so that tests can compare whole
 * lists. Most tests begin with signedIn, so the palm app is installed and a session exists before
 * the checks.
 */
package com.transsion.palmsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.transsion.palmsdk.auth.PalmStatusReceiver;
import com.transsion.palmsdk.auth.PalmStatusSession;
import com.transsion.palmsdk.auth.PalmTokenSession;
import com.transsion.palmsdk.data.PalmTokenInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import standin.PalmApp;

/** Palm app status, OS login, palm app screens, sessions and the receiver. */
public class PalmAppTest extends PalmTestBase {

    /** Records status answers as "in:openId" and "out:status". */
    private static class Status implements PalmID.IPalmStatusListener {
        final List<String> heard = new CopyOnWriteArrayList<>();

        @Override
        public void onSignIn(int status, String openId) {
            heard.add("in:" + openId);
        }

        @Override
        public void onSignOut(int status) {
            heard.add("out:" + status);
        }
    }

    /**
     * This waits only for the first answer. The exact list comparisons that follow assume one
     * answer per listen call.
     */
    private Status listen(PalmID id) {
        Status s = new Status();
        id.listenPalmAppStatus(s);
        await(() -> !s.heard.isEmpty());
        return s;
    }

    @Test
    public void listenPalmAppStatus() {
        PalmDefaultImpl id = signedIn();
        assertEquals(List.of("in:" + server.openId("test-app")), listen(id).heard);

        // When the palm app's service cannot be bound, the listener hears -109. Unlike a palm app
        // sign-out, this leaves the SDK session in place.
        shadowOf(app).declareActionUnbindable(PalmApp.ACTION);
        assertEquals(List.of("out:-109"), listen(id).heard);
        assertTrue(id.isLoggedIn());
    }

    @Test
    public void aPalmAppSignOutClearsTheSessionAndOtherProcessesHearNothing() {
        PalmDefaultImpl id = signedIn();
        // A sign-out inside the palm app arrives as -102 and clears the local session and token.
        palmApp.signOut();
        assertEquals(List.of("out:-102"), listen(id).heard);
        assertFalse(id.isLoggedIn());
        assertTrue(id.getToken().isEmpty());

        PalmAuthParam p = param();
        p.setAppProcess("other.process");
        Status s = new Status();
        // An SDK for another process hears nothing at all. settle gives pending work time to run
        // before the test asserts that silence.
        new PalmDefaultImpl(app, p).listenPalmAppStatus(s);
        settle();
        assertTrue(s.heard.isEmpty());
    }

    @Test
    public void aStartWithBindTransIdFollowsThePalmApp() throws Exception {
        signedIn();
        PalmAuthParam p = param();
        p.setBindTransID(true);
        // The request log is cleared so that only the restart's requests count. With nothing
        // changed, a restart with bindTransID fetches no profile.
        server.requests.clear();
        restart(p);
        settle();
        assertFalse(server.requests.contains("GET /openapi/user/get-profile"));

        // After the server's nickname changes, a further restart does fetch the profile and ends
        // up with "Bob" while staying signed in.
        server.nickName = "Bob";
        PalmDefaultImpl again = restart(p);
        await(() -> server.requests.contains("GET /openapi/user/get-profile"));
        await(() -> "Bob".equals(again.getProfile().nickname));
        assertTrue(again.isLoggedIn());

        // With the palm app signed out, a restart with bindTransID ends the session and empties
        // the token.
        palmApp.signedIn = false;
        PalmDefaultImpl third = restart(p);
        await(() -> !third.isLoggedIn());
        assertTrue(third.getToken().isEmpty());
    }

    @Test
    public void isOSLoggedInFollowsThePalmApp() {
        PalmID id = start(param());
        // The SDK here was started without signing in, so isOSLoggedIn follows only whether the
        // palm app is installed and signed in.
        assertFalse(id.isOSLoggedIn());
        PalmApp palm = installPalmApp();
        assertTrue(id.isOSLoggedIn());
        palmApp.signOut();
        assertFalse(id.isOSLoggedIn());
        palm.signIn();
        assertTrue(id.isOSLoggedIn());
    }

    @Test
    public void palmAppScreens() {
        installPalmApp();
        PalmID id = start(param());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both screens are explicit activities in the tech.palm.id package, checked by their full
        // class names.
        id.openPalmCenter(activity, "t");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("tech.palm.id", started.getComponent().getPackageName());
        assertEquals("com.transsion.xuanniao.account.center.view.UserCenterActivity", started.getComponent().getClassName());
        id.openUserProfile(activity, "t");
        assertEquals("com.transsion.xuanniao.account.center.view.PersonInfoActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A null activity starts nothing and logs "invalid arguments" once per call, which gives
        // the count of 2.
        id.openPalmCenter(null, "t");
        id.openUserProfile(null, "t");
        assertEquals(2, ShadowLog.getLogsForTag("PalmSDK").stream().filter(l -> "invalid arguments".equals(l.msg)).count());
        // With this palm app, neither phone binding call starts an activity, from the activity or
        // from the application.
        id.openBindingPhone(activity, "t");
        id.showBindPhoneDialog(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sessionsBuiltByHandAnswerTheirListeners() throws Exception {
        PalmApp palm = installPalmApp();
        Intent intent = new Intent(PalmApp.ACTION).setPackage("tech.palm.id");
        Bundle param = new Bundle();
        param.putParcelable("auth_param", param());
        Status s = new Status();
        // create returns true when the session starts, and each session answers once. A second
        // session after the palm app signs out adds the "out:-102" entry.
        assertTrue(new PalmStatusSession(app, intent, param, s).create());
        await(() -> s.heard.size() == 1);
        palm.signedIn = false;
        new PalmStatusSession(app, intent, param, s).create();
        await(() -> s.heard.size() == 2);
        assertEquals(List.of("in:" + server.openId("test-app"), "out:-102"), s.heard);

        // The server issues the refresh token directly. The session trades it through the palm app
        // for a new pair: a three-part access token and a different refresh token.
        String refresh = new JSONObject(server.issueTokens("test-app")).getString("refresh_token");
        Answer<PalmTokenInfo> token = new Answer<>();
        assertTrue(new PalmTokenSession(app, intent, refresh, param, token).create());
        PalmTokenInfo info = (PalmTokenInfo) token.await().result;
        assertEquals(3, info.access_token.split("\\.").length);
        assertNotEquals(refresh, info.refresh_token);
        token = new Answer<>();
        // Sending the refresh token that was already used fails with 40055.
        new PalmTokenSession(app, intent, refresh, param, token).create();
        assertEquals(40055, token.await().code);
    }

    @Test
    public void aRegisteredStatusReceiverAnswersItsListeners() {
        PalmDefaultImpl id = signedIn();
        PalmStatusReceiver receiver = new PalmStatusReceiver();
        List<String> tokens = new CopyOnWriteArrayList<>();
        receiver.setTokenListener(new PalmID.IPalmApiListener<PalmTokenInfo>() {
            @Override
            public void onSuccess(PalmTokenInfo result) {
                tokens.add(result.access_token);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                tokens.add("failed " + errorCode);
            }
        });
        Status s = new Status();
        receiver.setStatusListener(s);
        // The receiver is registered here by hand for both actions, without going through the SDK.
        IntentFilter filter = new IntentFilter("intent.action.REFRESH_TOKEN");
        filter.addAction("intent.action.PALM_ID_CHANGE");
        app.registerReceiver(receiver, filter);
        app.sendBroadcast(new Intent("intent.action.REFRESH_TOKEN"));
        app.sendBroadcast(new Intent("intent.action.REFRESH_TOKEN"));
        settle();
        // After two refresh broadcasts, tokens holds a single entry, equal to the SDK's current
        // token.
        assertEquals(List.of(id.getToken()), tokens);

        app.sendBroadcast(new Intent("intent.action.PALM_ID_CHANGE"));
        await(() -> s.heard.size() == 1);
        Answer<Boolean> out = new Answer<>();
        id.logout(out);
        out.await();
        // Each PALM_ID_CHANGE brings one status answer. Sent after the logout, the second one
        // reports -102.
        app.sendBroadcast(new Intent("intent.action.PALM_ID_CHANGE"));
        await(() -> s.heard.size() == 2);
        assertEquals(List.of("in:" + server.openId("test-app"), "out:-102"), s.heard);
    }
}
