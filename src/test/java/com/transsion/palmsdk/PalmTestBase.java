package com.transsion.palmsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.transsion.athenacust.AthenaCust;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.auth.TokenRefresher;
import com.transsion.palmsdk.data.PalmAuthResult;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.AccountServer;
import standin.PalmApp;

/**
 * Each test gets a fresh account server, a new application and an SDK that is not started yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PalmTestBase {
    protected Application app;
    protected AccountServer server;
    protected PalmApp palmApp;

    @Before
    public void setUpBase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The SDK keeps process-wide singletons; a test starts from none.
        clear(PalmID.class, "sInstance");
        clear(PalmID.class, "sContext");
        clear(TokenRefresher.class, "sInstance");
        clear(PalmAuthManager.class, "sInstance");
        clear(LocalBroadcastManager.class, "mInstance");
        AthenaCust.SUBMITTED.clear();
        server = AccountServer.start();
    }

    @After
    public void tearDownBase() {
        server.stop();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected PalmApp installPalmApp() {
        palmApp = PalmApp.install(app, server, "1.0.2.05");
        return palmApp;
    }

    protected static PalmAuthParam param() {
        PalmAuthParam param = new PalmAuthParam();
        param.setAppid("test-app");
        param.setScopes("profile");
        return param;
    }

    /** Starts the SDK and waits until its start task has run, up to the cloud config it caches last. */
    protected PalmDefaultImpl start(PalmAuthParam param) {
        PalmDefaultImpl palmID = (PalmDefaultImpl) PalmID.init(app, param);
        await(() -> event("sdk_init") != null && app.getSharedPreferences("palm_config", Context.MODE_PRIVATE).contains("cloudClientConfigs"));
        return palmID;
    }

    /** Starts the SDK again, as a new process of the host app would. */
    protected PalmDefaultImpl restart(PalmAuthParam param) throws Exception {
        clear(PalmID.class, "sInstance");
        AthenaCust.SUBMITTED.clear();
        return start(param);
    }

    /** Starts the SDK with the palm app installed and signs in through it. */
    protected PalmDefaultImpl signedIn() {
        installPalmApp();
        PalmDefaultImpl palmID = start(param());
        Answer<Object> answer = new Answer<>();
        palmID.authorize(app, answer);
        assertTrue(answer.await().result instanceof PalmAuthResult);
        return palmID;
    }

    protected static AthenaCust event(String name) {
        synchronized (AthenaCust.SUBMITTED) {
            for (AthenaCust event : AthenaCust.SUBMITTED) {
                if (event.name.equals(name)) {
                    return event;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets pending background work and posted callbacks run, for calls that must answer nothing. */
    protected static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The answer of one call: result, failure code and message, or cancel. */
    protected static class Answer<T> implements PalmID.IPalmApiListener<T>, PalmID.IPalmAuthListener {
        public volatile boolean done;
        public volatile Object result;
        public volatile int code;
        public volatile String message;
        public volatile boolean cancelled;

        @Override
        public void onSuccess(T value) {
            result = value;
            done = true;
        }

        @Override
        public void onSuccess(PalmAuthResult value) {
            result = value;
            done = true;
        }

        @Override
        public void onCancel() {
            cancelled = true;
            done = true;
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            code = errorCode;
            message = errorMessage;
            done = true;
        }

        public Answer<T> await() {
            PalmTestBase.await(() -> done);
            return this;
        }
    }
}
