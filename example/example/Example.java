/*
 * Runs the SDK end to end under Robolectric. An AccountServer holding one user backs a PalmApp
 * install, and PalmID starts with an app id and scope. The test waits until the config fetch has
 * stored palm_update_time before signing in. Sign-in comes first because the token it leaves is
 * read and passed to callOpenApi, logout comes near the end, and the server is stopped last. Each
 * asynchronous call answers into an Answer, whose await runs the main looper so that callbacks
 * posted there fire while the test thread waits.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.data.PalmAuthResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.AccountServer;
import standin.PalmApp;

/**
 * The host app's part: starts the SDK against the account server and palm app stand-ins, signs in
 * through the palm app and prints what each call answers. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountServer server = AccountServer.start();
        server.nickName = "Ada";
        server.userName = "ada@example.org";
        server.lastPhoneVerify = 1765000000000L;
        // Installed before PalmID.init, so the palm app is already present when the SDK starts.
        PalmApp.install(app, server, "1.0.2.05");

        PalmAuthParam param = new PalmAuthParam();
        param.setAppid("demo-app");
        param.setScopes("profile");
        PalmID palmID = PalmID.init(app, param);
        palmID.addLoggedListener(logged -> System.out.println("logged listener: " + logged));
        // The start fetches the cloud config in the background.
        for (int i = 0; i < 1000 && !app.getSharedPreferences("palm_config", Context.MODE_PRIVATE).contains("palm_update_time"); i++) {
            // Up to 1000 rounds of 10 ms, about ten seconds; if palm_update_time never appears,
            // the test goes on anyway.
            Thread.sleep(10);
        }

        Answer<PalmAuthResult> signIn = new Answer<>();
        // Application is a Context, so this takes the Context overload of authorize rather than
        // the Activity one.
        palmID.authorize(app, signIn);
        // Null both on timeout and on failure; in the failure case the failure text is printed
        // instead.
        PalmAuthResult result = signIn.await(10000);
        System.out.println("authorize: " + (result != null ? "signed in as " + result.getNickName()
                + ", open id " + result.getOpenid() : signIn.failure));
        System.out.println("isLoggedIn: " + palmID.isLoggedIn());
        String token = palmID.getToken();
        System.out.println("token: " + token);
        System.out.println("token expires in ms: " + palmID.getTokenExpiredTs());
        PalmID.Profile profile = palmID.getProfile();
        System.out.println("profile: " + profile.nickname + " / " + profile.username);

        Answer<PalmID.LoginRecord> record = new Answer<>();
        palmID.getLoginRecord(record);
        PalmID.LoginRecord loginRecord = record.await(10000);
        System.out.println("login record: " + (loginRecord != null ? loginRecord.loginType + " at "
                + loginRecord.loginTime : record.failure));
        Answer<Long> verify = new Answer<>();
        palmID.getLastVerifyTime(verify);
        System.out.println("last verify time: " + verify.show());
        Answer<String> openApi = new Answer<>();
        // singletonMap gives a one-entry immutable map as the extra parameters.
        palmID.callOpenApi("/openapi/user/points", token, Collections.singletonMap("season", "winter"), openApi);
        System.out.println("open api: " + openApi.show());
        Answer<String> refreshed = new Answer<>();
        palmID.refreshToken(refreshed);
        System.out.println("refreshed token: " + refreshed.show());
        Answer<Boolean> logout = new Answer<>();
        palmID.logout(logout);
        System.out.println("logout: " + logout.show());
        System.out.println("isLoggedIn: " + palmID.isLoggedIn());
        server.stop();
    }

    /** Keeps the answer of one call: its result or its failure. */
    static class Answer<T> implements PalmID.IPalmApiListener<T>, PalmID.IPalmAuthListener {
        /**
         * The three fields are volatile because the callbacks may run on a thread other than the
         * one polling in await; each callback writes its value before setting done, so a reader
         * that sees done also sees that value.
         */
        volatile boolean done;
        volatile Object result;
        volatile String failure;

        @Override
        public void onSuccess(T value) {
            result = value;
            done = true;
        }

        /**
         * This overload serves IPalmAuthListener and the generic one serves IPalmApiListener; both
         * store into the shared Object result.
         */
        @Override
        public void onSuccess(PalmAuthResult value) {
            result = value;
            done = true;
        }

        @Override
        public void onCancel() {
            failure = "cancelled";
            done = true;
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            failure = "failed " + errorCode + " " + errorMessage;
            done = true;
        }

        /** Runs the main looper until the answer is there, for at most the given milliseconds. */
        @SuppressWarnings("unchecked")
        T await(long millis) throws InterruptedException {
            // waited counts 10 ms sleeps, not wall time, so 10000 ms gives at most 1000 rounds,
            // each idling the main looper first so posted callbacks run.
            for (long waited = 0; !done && waited < millis; waited += 10) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // One more idle after the loop runs a callback posted during the last sleep.
            shadowOf(Looper.getMainLooper()).idle();
            // Unchecked cast; null when only a failure or nothing arrived.
            return (T) result;
        }

        Object show() throws InterruptedException {
            T value = await(10000);
            // A failure takes precedence, a finished call without failure gives its value, and an
            // unfinished one gives "no answer".
            return failure != null ? failure : done ? value : "no answer";
        }
    }
}
